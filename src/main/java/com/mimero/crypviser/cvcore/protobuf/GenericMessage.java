/*
 * Defines a Wire protocol-buffer envelope with twelve optional fields on tags 1 to 12: an int32
 * version, an int64 id and ten nested message payloads. The nested adapter turns instances into
 * bytes and back: it computes the size, writes present fields in tag order followed by retained
 * unknown fields, and reads through the Builder, whose setters decide which payload survives. The
 * Builder's setters for the ten payloads each clear the other nine, while the constructor refuses
 * more than one non-null among the payloads on tags 2 to 6. Three small enums map named constants
 * to fixed integer codes.
 */
package com.mimero.crypviser.cvcore.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class GenericMessage extends Message<GenericMessage, GenericMessage.Builder> {
  /**
   * Shared codec handed to the Message superclass by the full constructor; encoding, decoding,
   * sizing and redaction of this type all go through it.
   */
  public static final ProtoAdapter<GenericMessage> ADAPTER = new ProtoAdapter_GenericMessage();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_MESSAGE_ID = "";

  /**
   * Optional int32 on tag 1; null means absent, so it is neither encoded nor counted in the size.
   * It is not one of the payloads, so payload setters never touch it.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer versionProto;

  /**
   * Tags 2 to 11 carry the payloads. The builder setters keep at most one of them set, and the
   * constructor counts only the five on tags 2 to 6.
   */
  @WireField(
      tag = 2,
      adapter = "com.mimero.crypviser.cvcore.protobuf.csmpMsgCommitProto#ADAPTER"
  )
  public final csmpMsgCommitProto commitProto;

  @WireField(
      tag = 3,
      adapter = "com.mimero.crypviser.cvcore.protobuf.csmpMsgDh1Proto#ADAPTER"
  )
  public final csmpMsgDh1Proto msgDH1Proto;

  @WireField(
      tag = 4,
      adapter = "com.mimero.crypviser.cvcore.protobuf.csmpMsgDh2Proto#ADAPTER"
  )
  public final csmpMsgDh2Proto msgDH2Proto;

  @WireField(
      tag = 5,
      adapter = "com.mimero.crypviser.cvcore.protobuf.csmpMsgConfirmProto#ADAPTER"
  )
  public final csmpMsgConfirmProto macrProto;

  @WireField(
      tag = 6,
      adapter = "com.mimero.crypviser.cvcore.protobuf.csmpMsgEncrProto#ADAPTER"
  )
  public final csmpMsgEncrProto encrProto;

  @WireField(
      tag = 7,
      adapter = "com.mimero.crypviser.cvcore.protobuf.csmpMsgConnectionProto#ADAPTER"
  )
  public final csmpMsgConnectionProto csmpMsgConnection;

  /**
   * Tags 8 and 9 share the abcPubKeyProto type and adapter, so on the wire only the tag number
   * distinguishes the two fields.
   */
  @WireField(
      tag = 8,
      adapter = "com.mimero.crypviser.cvcore.protobuf.abcPubKeyProto#ADAPTER"
  )
  public final abcPubKeyProto abcRequestPK;

  @WireField(
      tag = 9,
      adapter = "com.mimero.crypviser.cvcore.protobuf.abcPubKeyProto#ADAPTER"
  )
  public final abcPubKeyProto abcResponcePK;

  @WireField(
      tag = 10,
      adapter = "com.mimero.crypviser.cvcore.protobuf.abcDHProto#ADAPTER"
  )
  public final abcDHProto abcConfirmPK;

  @WireField(
      tag = 11,
      adapter = "com.mimero.crypviser.cvcore.protobuf.abcEncProto#ADAPTER"
  )
  public final abcEncProto abcConfirmEnc;

  /**
   * Optional int64 on tag 12 that, like versionProto, sits beside any payload. It is written as a
   * plain varint, so a negative value takes ten bytes.
   */
  @WireField(
      tag = 12,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long id;

  /**
   * Form with no unknown fields; it delegates so the exclusivity check runs in one place.
   */
  public GenericMessage(Integer versionProto, csmpMsgCommitProto commitProto, csmpMsgDh1Proto msgDH1Proto, csmpMsgDh2Proto msgDH2Proto, csmpMsgConfirmProto macrProto, csmpMsgEncrProto encrProto, csmpMsgConnectionProto csmpMsgConnection, abcPubKeyProto abcRequestPK, abcPubKeyProto abcResponcePK, abcDHProto abcConfirmPK, abcEncProto abcConfirmEnc, Long id) {
    this(versionProto, commitProto, msgDH1Proto, msgDH2Proto, macrProto, encrProto, csmpMsgConnection, abcRequestPK, abcResponcePK, abcConfirmPK, abcConfirmEnc, id, ByteString.EMPTY);
  }

  public GenericMessage(Integer versionProto, csmpMsgCommitProto commitProto, csmpMsgDh1Proto msgDH1Proto, csmpMsgDh2Proto msgDH2Proto, csmpMsgConfirmProto macrProto, csmpMsgEncrProto encrProto, csmpMsgConnectionProto csmpMsgConnection, abcPubKeyProto abcRequestPK, abcPubKeyProto abcResponcePK, abcDHProto abcConfirmPK, abcEncProto abcConfirmEnc, Long id, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Throws when two or more of these five are non-null; for example, commitProto and encrProto
    // together fail here. Payloads on tags 7 to 11 are not part of this count.
    if (Internal.countNonNull(commitProto, msgDH1Proto, msgDH2Proto, macrProto, encrProto) > 1) {
      throw new IllegalArgumentException("at most one of commitProto, msgDH1Proto, msgDH2Proto, macrProto, encrProto may be non-null");
    }
    this.versionProto = versionProto;
    this.commitProto = commitProto;
    this.msgDH1Proto = msgDH1Proto;
    this.msgDH2Proto = msgDH2Proto;
    this.macrProto = macrProto;
    this.encrProto = encrProto;
    this.csmpMsgConnection = csmpMsgConnection;
    this.abcRequestPK = abcRequestPK;
    this.abcResponcePK = abcResponcePK;
    this.abcConfirmPK = abcConfirmPK;
    this.abcConfirmEnc = abcConfirmEnc;
    this.id = id;
  }

  /**
   * Copies values straight into the builder's public fields instead of calling its setters,
   * because each payload setter would null the other payloads. The copy therefore reproduces this
   * message exactly, unknown fields included, and redact depends on that.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.versionProto = versionProto;
    builder.commitProto = commitProto;
    builder.msgDH1Proto = msgDH1Proto;
    builder.msgDH2Proto = msgDH2Proto;
    builder.macrProto = macrProto;
    builder.encrProto = encrProto;
    builder.csmpMsgConnection = csmpMsgConnection;
    builder.abcRequestPK = abcRequestPK;
    builder.abcResponcePK = abcResponcePK;
    builder.abcConfirmPK = abcConfirmPK;
    builder.abcConfirmEnc = abcConfirmEnc;
    builder.id = id;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Checks unknown fields first, then every declared field with null-tolerant equality, so two
   * messages that differ only in unrecognized tags are not equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GenericMessage)) return false;
    GenericMessage o = (GenericMessage) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(versionProto, o.versionProto)
        && Internal.equals(commitProto, o.commitProto)
        && Internal.equals(msgDH1Proto, o.msgDH1Proto)
        && Internal.equals(msgDH2Proto, o.msgDH2Proto)
        && Internal.equals(macrProto, o.macrProto)
        && Internal.equals(encrProto, o.encrProto)
        && Internal.equals(csmpMsgConnection, o.csmpMsgConnection)
        && Internal.equals(abcRequestPK, o.abcRequestPK)
        && Internal.equals(abcResponcePK, o.abcResponcePK)
        && Internal.equals(abcConfirmPK, o.abcConfirmPK)
        && Internal.equals(abcConfirmEnc, o.abcConfirmEnc)
        && Internal.equals(id, o.id);
  }

  /**
   * Caches the result in the inherited hashCode field, where zero means not yet computed, so a
   * message whose hash really is zero is recomputed on every call. Each field folds in as result
   * times 37 plus its hash, with an absent field adding 0. For example, with only versionProto = 1
   * set and unknown-field hash h, the result is h times 37^12 plus 37^11, wrapping on int
   * overflow.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (versionProto != null ? versionProto.hashCode() : 0);
      result = result * 37 + (commitProto != null ? commitProto.hashCode() : 0);
      result = result * 37 + (msgDH1Proto != null ? msgDH1Proto.hashCode() : 0);
      result = result * 37 + (msgDH2Proto != null ? msgDH2Proto.hashCode() : 0);
      result = result * 37 + (macrProto != null ? macrProto.hashCode() : 0);
      result = result * 37 + (encrProto != null ? encrProto.hashCode() : 0);
      result = result * 37 + (csmpMsgConnection != null ? csmpMsgConnection.hashCode() : 0);
      result = result * 37 + (abcRequestPK != null ? abcRequestPK.hashCode() : 0);
      result = result * 37 + (abcResponcePK != null ? abcResponcePK.hashCode() : 0);
      result = result * 37 + (abcConfirmPK != null ? abcConfirmPK.hashCode() : 0);
      result = result * 37 + (abcConfirmEnc != null ? abcConfirmEnc.hashCode() : 0);
      result = result * 37 + (id != null ? id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Each present field is appended after a comma and a space, and the final replace overwrites the
   * first two characters with the class prefix, so only id = 5 gives GenericMessage{id=5}. With no
   * field set the buffer is empty, replace clamps its end to length 0, and the result is
   * GenericMessage{}.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (versionProto != null) builder.append(", versionProto=").append(versionProto);
    if (commitProto != null) builder.append(", commitProto=").append(commitProto);
    if (msgDH1Proto != null) builder.append(", msgDH1Proto=").append(msgDH1Proto);
    if (msgDH2Proto != null) builder.append(", msgDH2Proto=").append(msgDH2Proto);
    if (macrProto != null) builder.append(", macrProto=").append(macrProto);
    if (encrProto != null) builder.append(", encrProto=").append(encrProto);
    if (csmpMsgConnection != null) builder.append(", csmpMsgConnection=").append(csmpMsgConnection);
    if (abcRequestPK != null) builder.append(", abcRequestPK=").append(abcRequestPK);
    if (abcResponcePK != null) builder.append(", abcResponcePK=").append(abcResponcePK);
    if (abcConfirmPK != null) builder.append(", abcConfirmPK=").append(abcConfirmPK);
    if (abcConfirmEnc != null) builder.append(", abcConfirmEnc=").append(abcConfirmEnc);
    if (id != null) builder.append(", id=").append(id);
    return builder.replace(0, 2, "GenericMessage{").append('}').toString();
  }

  /**
   * Protocol versions with explicit numbers, so toInt stays the same if constants are reordered,
   * which ordinal() would not. versionProto holds a raw Integer and is not typed by this enum.
   */
  public enum Version {
    UNKNOWN_Version(0),
    BASIC_PROTOCOL(1),
    BLOCK_CHAIN_PROTOCOL(2),
    BLOCK_CHAIN_SIMPLE_PROTOCOL(3);

    private final int value;

    Version(int value) {
      this.value = value;
    }

    public int toInt() {
      return value;
    }
  }

  /**
   * Result codes, with SUCCESS as 0 and failures numbered 1 to 5. As with Version, toInt reports
   * the declared number rather than the position.
   */
  public enum CodeErrorMsg {
    SUCCESS(0),
    SIP_CONNECT_ERR(1),
    BC_CONNECT_ERR(2),
    RECHARGE_ERR(3),
    TRIAL_EXPIRED(4),
    UPDATE_XMPP_PASS_ERR(5);

    private final int value;

    CodeErrorMsg(int value) {
      this.value = value;
    }

    public int toInt() {
      return value;
    }
  }

  /**
   * Command codes 0 to 6, with 0 as the unknown entry. Adding constants keeps existing codes only
   * if the declared numbers are left unchanged, because toInt returns those numbers and not the
   * position.
   */
  public enum botCommand {
    UNKNOWN_Command(0),
    GetSIPInfo(1),
    RechargeBalance(2),
    UpdateXMPPPassword(3),
    CheckAppleVerify(4),
    RechargeBalanceNotTrial(5),
    UserBan(6);

    private final int value;

    botCommand(int value) {
      this.value = value;
    }

    public int toInt() {
      return value;
    }
  }

  /**
   * Codec for the envelope; LENGTH_DELIMITED is how an instance is framed when it is nested inside
   * another message.
   */
  private static final class ProtoAdapter_GenericMessage extends ProtoAdapter<GenericMessage> {
    ProtoAdapter_GenericMessage() {
      super(FieldEncoding.LENGTH_DELIMITED, GenericMessage.class);
    }

    @Override
    public int encodedSize(GenericMessage value) {
      // Must add up exactly what encode writes: each present field's tag, any length prefix and
      // body, plus the raw unknown-field bytes. For example, versionProto = 1 costs 2 bytes, one
      // for the tag and one for the varint. A field written by encode but not counted here would
      // make the length prefix of an enclosing message wrong.
      return (value.versionProto != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.versionProto) : 0)
          + (value.commitProto != null ? csmpMsgCommitProto.ADAPTER.encodedSizeWithTag(2, value.commitProto) : 0)
          + (value.msgDH1Proto != null ? csmpMsgDh1Proto.ADAPTER.encodedSizeWithTag(3, value.msgDH1Proto) : 0)
          + (value.msgDH2Proto != null ? csmpMsgDh2Proto.ADAPTER.encodedSizeWithTag(4, value.msgDH2Proto) : 0)
          + (value.macrProto != null ? csmpMsgConfirmProto.ADAPTER.encodedSizeWithTag(5, value.macrProto) : 0)
          + (value.encrProto != null ? csmpMsgEncrProto.ADAPTER.encodedSizeWithTag(6, value.encrProto) : 0)
          + (value.csmpMsgConnection != null ? csmpMsgConnectionProto.ADAPTER.encodedSizeWithTag(7, value.csmpMsgConnection) : 0)
          + (value.abcRequestPK != null ? abcPubKeyProto.ADAPTER.encodedSizeWithTag(8, value.abcRequestPK) : 0)
          + (value.abcResponcePK != null ? abcPubKeyProto.ADAPTER.encodedSizeWithTag(9, value.abcResponcePK) : 0)
          + (value.abcConfirmPK != null ? abcDHProto.ADAPTER.encodedSizeWithTag(10, value.abcConfirmPK) : 0)
          + (value.abcConfirmEnc != null ? abcEncProto.ADAPTER.encodedSizeWithTag(11, value.abcConfirmEnc) : 0)
          + (value.id != null ? ProtoAdapter.INT64.encodedSizeWithTag(12, value.id) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GenericMessage value) throws IOException {
      // Writes fields in ascending tag order and skips nulls. Unknown fields kept from decoding go
      // last, verbatim, so re-encoding keeps tags this class does not declare.
      if (value.versionProto != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.versionProto);
      if (value.commitProto != null) csmpMsgCommitProto.ADAPTER.encodeWithTag(writer, 2, value.commitProto);
      if (value.msgDH1Proto != null) csmpMsgDh1Proto.ADAPTER.encodeWithTag(writer, 3, value.msgDH1Proto);
      if (value.msgDH2Proto != null) csmpMsgDh2Proto.ADAPTER.encodeWithTag(writer, 4, value.msgDH2Proto);
      if (value.macrProto != null) csmpMsgConfirmProto.ADAPTER.encodeWithTag(writer, 5, value.macrProto);
      if (value.encrProto != null) csmpMsgEncrProto.ADAPTER.encodeWithTag(writer, 6, value.encrProto);
      if (value.csmpMsgConnection != null) csmpMsgConnectionProto.ADAPTER.encodeWithTag(writer, 7, value.csmpMsgConnection);
      if (value.abcRequestPK != null) abcPubKeyProto.ADAPTER.encodeWithTag(writer, 8, value.abcRequestPK);
      if (value.abcResponcePK != null) abcPubKeyProto.ADAPTER.encodeWithTag(writer, 9, value.abcResponcePK);
      if (value.abcConfirmPK != null) abcDHProto.ADAPTER.encodeWithTag(writer, 10, value.abcConfirmPK);
      if (value.abcConfirmEnc != null) abcEncProto.ADAPTER.encodeWithTag(writer, 11, value.abcConfirmEnc);
      if (value.id != null) ProtoAdapter.INT64.encodeWithTag(writer, 12, value.id);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GenericMessage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token records the enclosing length limit, and endMessage must receive the same token
      // so the reader resumes just after this message.
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes are used up.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.versionProto(ProtoAdapter.INT32.decode(reader)); break;
          // Payloads pass through the builder setters, so when the bytes hold several of tags 2 to
          // 11 the last one read wins. For example, tag 3 followed by tag 8 leaves only
          // abcRequestPK set. A repeated tag replaces the earlier value rather than merging with
          // it.
          case 2: builder.commitProto(csmpMsgCommitProto.ADAPTER.decode(reader)); break;
          case 3: builder.msgDH1Proto(csmpMsgDh1Proto.ADAPTER.decode(reader)); break;
          case 4: builder.msgDH2Proto(csmpMsgDh2Proto.ADAPTER.decode(reader)); break;
          case 5: builder.macrProto(csmpMsgConfirmProto.ADAPTER.decode(reader)); break;
          case 6: builder.encrProto(csmpMsgEncrProto.ADAPTER.decode(reader)); break;
          case 7: builder.csmpMsgConnection(csmpMsgConnectionProto.ADAPTER.decode(reader)); break;
          case 8: builder.abcRequestPK(abcPubKeyProto.ADAPTER.decode(reader)); break;
          case 9: builder.abcResponcePK(abcPubKeyProto.ADAPTER.decode(reader)); break;
          case 10: builder.abcConfirmPK(abcDHProto.ADAPTER.decode(reader)); break;
          case 11: builder.abcConfirmEnc(abcEncProto.ADAPTER.decode(reader)); break;
          case 12: builder.id(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // An unrecognized tag is read with the generic adapter for its wire type and stored
            // with that encoding, so it survives a decode and encode round trip.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public GenericMessage redact(GenericMessage value) {
      Builder builder = value.newBuilder();
      if (builder.commitProto != null) builder.commitProto = csmpMsgCommitProto.ADAPTER.redact(builder.commitProto);
      if (builder.msgDH1Proto != null) builder.msgDH1Proto = csmpMsgDh1Proto.ADAPTER.redact(builder.msgDH1Proto);
      if (builder.msgDH2Proto != null) builder.msgDH2Proto = csmpMsgDh2Proto.ADAPTER.redact(builder.msgDH2Proto);
      if (builder.macrProto != null) builder.macrProto = csmpMsgConfirmProto.ADAPTER.redact(builder.macrProto);
      if (builder.encrProto != null) builder.encrProto = csmpMsgEncrProto.ADAPTER.redact(builder.encrProto);
      if (builder.csmpMsgConnection != null) builder.csmpMsgConnection = csmpMsgConnectionProto.ADAPTER.redact(builder.csmpMsgConnection);
      if (builder.abcRequestPK != null) builder.abcRequestPK = abcPubKeyProto.ADAPTER.redact(builder.abcRequestPK);
      if (builder.abcResponcePK != null) builder.abcResponcePK = abcPubKeyProto.ADAPTER.redact(builder.abcResponcePK);
      if (builder.abcConfirmPK != null) builder.abcConfirmPK = abcDHProto.ADAPTER.redact(builder.abcConfirmPK);
      if (builder.abcConfirmEnc != null) builder.abcConfirmEnc = abcEncProto.ADAPTER.redact(builder.abcConfirmEnc);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable staging area. Its public fields can also be assigned directly, which bypasses the
   * setters' clearing, so build then has only the constructor's check on tags 2 to 6 to rely on.
   */
  public static final class Builder extends Message.Builder<GenericMessage, Builder> {
    public Integer versionProto;

    public csmpMsgCommitProto commitProto;

    public csmpMsgDh1Proto msgDH1Proto;

    public csmpMsgDh2Proto msgDH2Proto;

    public csmpMsgConfirmProto macrProto;

    public csmpMsgEncrProto encrProto;

    public csmpMsgConnectionProto csmpMsgConnection;

    public abcPubKeyProto abcRequestPK;

    public abcPubKeyProto abcResponcePK;

    public abcDHProto abcConfirmPK;

    public abcEncProto abcConfirmEnc;

    public Long id;

    /**
     * Every field starts as null, which means nothing would be encoded.
     */
    public Builder() {
    }

    /**
     * Leaves all payload fields alone, as the id setter does; only the ten payload setters clear
     * one another.
     */
    public Builder versionProto(Integer versionProto) {
      this.versionProto = versionProto;
      return this;
    }

    /**
     * Setting one payload nulls the other nine. For example, calling msgDH1Proto and then
     * commitProto leaves only commitProto, and passing null here clears all ten.
     */
    public Builder commitProto(csmpMsgCommitProto commitProto) {
      this.commitProto = commitProto;
      this.msgDH1Proto = null;
      this.msgDH2Proto = null;
      this.macrProto = null;
      this.encrProto = null;
      this.csmpMsgConnection = null;
      this.abcRequestPK = null;
      this.abcResponcePK = null;
      this.abcConfirmPK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    public Builder msgDH1Proto(csmpMsgDh1Proto msgDH1Proto) {
      this.msgDH1Proto = msgDH1Proto;
      this.commitProto = null;
      this.msgDH2Proto = null;
      this.macrProto = null;
      this.encrProto = null;
      this.csmpMsgConnection = null;
      this.abcRequestPK = null;
      this.abcResponcePK = null;
      this.abcConfirmPK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    public Builder msgDH2Proto(csmpMsgDh2Proto msgDH2Proto) {
      this.msgDH2Proto = msgDH2Proto;
      this.commitProto = null;
      this.msgDH1Proto = null;
      this.macrProto = null;
      this.encrProto = null;
      this.csmpMsgConnection = null;
      this.abcRequestPK = null;
      this.abcResponcePK = null;
      this.abcConfirmPK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    public Builder macrProto(csmpMsgConfirmProto macrProto) {
      this.macrProto = macrProto;
      this.commitProto = null;
      this.msgDH1Proto = null;
      this.msgDH2Proto = null;
      this.encrProto = null;
      this.csmpMsgConnection = null;
      this.abcRequestPK = null;
      this.abcResponcePK = null;
      this.abcConfirmPK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    public Builder encrProto(csmpMsgEncrProto encrProto) {
      this.encrProto = encrProto;
      this.commitProto = null;
      this.msgDH1Proto = null;
      this.msgDH2Proto = null;
      this.macrProto = null;
      this.csmpMsgConnection = null;
      this.abcRequestPK = null;
      this.abcResponcePK = null;
      this.abcConfirmPK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    /**
     * Clears the same nine other payloads as the other payload setters, just listed in a different
     * order.
     */
    public Builder csmpMsgConnection(csmpMsgConnectionProto csmpMsgConnection) {
      this.csmpMsgConnection = csmpMsgConnection;
      this.encrProto = null;
      this.commitProto = null;
      this.msgDH1Proto = null;
      this.msgDH2Proto = null;
      this.macrProto = null;
      this.abcRequestPK = null;
      this.abcResponcePK = null;
      this.abcConfirmPK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    /**
     * Nulls abcResponcePK too, even though it has the same message type, so a request key and a
     * response key are never both held.
     */
    public Builder abcRequestPK(abcPubKeyProto abcRequestPK) {
      this.abcRequestPK = abcRequestPK;
      this.encrProto = null;
      this.commitProto = null;
      this.msgDH1Proto = null;
      this.msgDH2Proto = null;
      this.macrProto = null;
      this.csmpMsgConnection = null;
      this.abcResponcePK = null;
      this.abcConfirmPK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    public Builder abcResponcePK(abcPubKeyProto abcResponcePK) {
      this.abcResponcePK = abcResponcePK;
      this.encrProto = null;
      this.commitProto = null;
      this.msgDH1Proto = null;
      this.msgDH2Proto = null;
      this.macrProto = null;
      this.csmpMsgConnection = null;
      this.abcRequestPK = null;
      this.abcConfirmPK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    public Builder abcConfirmPK(abcDHProto abcConfirmPK) {
      this.abcConfirmPK = abcConfirmPK;
      this.encrProto = null;
      this.commitProto = null;
      this.msgDH1Proto = null;
      this.msgDH2Proto = null;
      this.macrProto = null;
      this.csmpMsgConnection = null;
      this.abcRequestPK = null;
      this.abcResponcePK = null;
      this.abcConfirmEnc = null;
      return this;
    }

    /**
     * As the last payload setter, it clears the other nine, abcConfirmPK included.
     */
    public Builder abcConfirmEnc(abcEncProto abcConfirmEnc) {
      this.abcConfirmEnc = abcConfirmEnc;
      this.encrProto = null;
      this.commitProto = null;
      this.msgDH1Proto = null;
      this.msgDH2Proto = null;
      this.macrProto = null;
      this.csmpMsgConnection = null;
      this.abcRequestPK = null;
      this.abcResponcePK = null;
      this.abcConfirmPK = null;
      return this;
    }

    /**
     * Sets tag 12 without touching any payload, so it can be called before or after a payload
     * setter.
     */
    public Builder id(Long id) {
      this.id = id;
      return this;
    }

    /**
     * Passes along the unknown fields gathered by decode or newBuilder. The constructor throws
     * IllegalArgumentException if direct field writes left two or more of commitProto,
     * msgDH1Proto, msgDH2Proto, macrProto and encrProto set.
     */
    @Override
    public GenericMessage build() {
      return new GenericMessage(versionProto, commitProto, msgDH1Proto, msgDH2Proto, macrProto, encrProto, csmpMsgConnection, abcRequestPK, abcResponcePK, abcConfirmPK, abcConfirmEnc, id, buildUnknownFields());
    }
  }
}
