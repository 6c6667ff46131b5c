/*
 * Holds one immutable Wire protobuf message with three optional fields: a 16-bit key index sent as
 * INT32 under tag 1, a byte string under tag 2 and an integer length under tag 3. It converts the
 * message to and from the wire format. The nested adapter does the work: encodedSize and encode
 * write only non-null fields in tag order followed by any retained unknown bytes, and decode fills
 * a Builder field by field before calling build. The Builder is the only mutable stage, and
 * newBuilder copies a message back into one so that a changed copy can be built.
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

public final class csmpMsgEncrProto
    extends Message<csmpMsgEncrProto, csmpMsgEncrProto.Builder> {
  /**
   * Passed to the superclass constructor below, so every instance serializes through this adapter.
   */
  public static final ProtoAdapter<csmpMsgEncrProto> ADAPTER =
      new ProtoAdapter_csmpMsgEncrProto();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_LSB16KEYINDEXPROTO = 0;

  public static final ByteString DEFAULT_CIPHERTEXTPROTO = ByteString.EMPTY;

  public static final Integer DEFAULT_CIPHERTEXTLEN = 0;

  /**
   * Stored as a Short but carried on the wire as INT32: encode widens with intValue and decode
   * narrows with shortValue. An incoming 70000 therefore becomes 4464 (70000 minus 65536), while
   * small negative values keep their sign.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Short lsb16KeyIndexProto;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString cipherTextProto;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cipherTextLen;

  /**
   * Builds a message with no unknown fields. Any argument may be null, which marks that field
   * absent so encoding skips it.
   */
  public csmpMsgEncrProto(Short lsb16KeyIndexProto, ByteString cipherTextProto,
      Integer cipherTextLen) {
    this(lsb16KeyIndexProto, cipherTextProto, cipherTextLen, ByteString.EMPTY);
  }

  public csmpMsgEncrProto(Short lsb16KeyIndexProto, ByteString cipherTextProto,
      Integer cipherTextLen, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.lsb16KeyIndexProto = lsb16KeyIndexProto;
    this.cipherTextProto = cipherTextProto;
    this.cipherTextLen = cipherTextLen;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.lsb16KeyIndexProto = lsb16KeyIndexProto;
    builder.cipherTextProto = cipherTextProto;
    builder.cipherTextLen = cipherTextLen;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof csmpMsgEncrProto)) return false;
    csmpMsgEncrProto o = (csmpMsgEncrProto) other;
    // Unknown fields take part in equality, so two messages with the same three values differ if
    // one of them kept extra bytes from decoding.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(lsb16KeyIndexProto, o.lsb16KeyIndexProto)
        && Internal.equals(cipherTextProto, o.cipherTextProto)
        && Internal.equals(cipherTextLen, o.cipherTextLen);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, and zero means it has not been computed yet.
    // A message whose hash really is zero recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (lsb16KeyIndexProto != null ? lsb16KeyIndexProto.hashCode() : 0);
      result = result * 37 + (cipherTextProto != null ? cipherTextProto.hashCode() : 0);
      result = result * 37 + (cipherTextLen != null ? cipherTextLen.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (lsb16KeyIndexProto != null) builder.append(", lsb16KeyIndexProto=").append(lsb16KeyIndexProto);
    if (cipherTextProto != null) builder.append(", cipherTextProto=").append(cipherTextProto);
    if (cipherTextLen != null) builder.append(", cipherTextLen=").append(cipherTextLen);
    // Each present field adds a leading ", ", and replace swaps the first two characters for the
    // class name and brace. With only cipherTextLen set to 5 the result is
    // csmpMsgEncrProto{cipherTextLen=5}, and with every field null the empty builder gives
    // csmpMsgEncrProto{}.
    return builder.replace(0, 2, "csmpMsgEncrProto{").append('}').toString();
  }

  private static final class ProtoAdapter_csmpMsgEncrProto extends ProtoAdapter<csmpMsgEncrProto> {
    ProtoAdapter_csmpMsgEncrProto() {
      super(FieldEncoding.LENGTH_DELIMITED, csmpMsgEncrProto.class);
    }

    @Override
    public int encodedSize(csmpMsgEncrProto value) {
      // Must agree byte for byte with what encode writes. A key index of 5 costs 2 bytes (tag plus
      // a one-byte varint), a 3-byte cipher text costs 5 (tag, length, data), and a negative index
      // costs 11 because INT32 writes negatives as 10-byte varints.
      return (value.lsb16KeyIndexProto != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.lsb16KeyIndexProto.intValue()) : 0)
          + (value.cipherTextProto != null ? ProtoAdapter.BYTES.encodedSizeWithTag(2, value.cipherTextProto) : 0)
          + (value.cipherTextLen != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.cipherTextLen) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, csmpMsgEncrProto value) throws IOException {
      if (value.lsb16KeyIndexProto != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.lsb16KeyIndexProto.intValue());
      if (value.cipherTextProto != null) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.cipherTextProto);
      if (value.cipherTextLen != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.cipherTextLen);
      // Unknown fields kept from decoding are written back unchanged after the known ones, so
      // re-encoding a decoded message does not lose them.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public csmpMsgEncrProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must go to endMessage once nextTag returns -1, which marks the
      // end of this message's bytes.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each case overwrites the builder field, so if a tag appears twice the last value wins.
          case 1: builder.lsb16KeyIndexProto(ProtoAdapter.INT32.decode(reader).shortValue()); break;
          case 2: builder.cipherTextProto(ProtoAdapter.BYTES.decode(reader)); break;
          case 3: builder.cipherTextLen(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Tags other than 1 to 3 are read with the adapter for their wire type and kept as
            // unknown fields rather than dropped.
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
    public csmpMsgEncrProto redact(csmpMsgEncrProto value) {
      // All known fields are kept, and only the unknown bytes are removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<csmpMsgEncrProto, Builder> {
    public Short lsb16KeyIndexProto;

    public ByteString cipherTextProto;

    public Integer cipherTextLen;

    public Builder() {
    }

    public Builder lsb16KeyIndexProto(Short lsb16KeyIndexProto) {
      this.lsb16KeyIndexProto = lsb16KeyIndexProto;
      return this;
    }

    public Builder cipherTextProto(ByteString cipherTextProto) {
      this.cipherTextProto = cipherTextProto;
      return this;
    }

    public Builder cipherTextLen(Integer cipherTextLen) {
      this.cipherTextLen = cipherTextLen;
      return this;
    }

    @Override
    public csmpMsgEncrProto build() {
      // Any field never set stays null in the message, because nothing here applies the DEFAULT_
      // constants.
      return new csmpMsgEncrProto(lsb16KeyIndexProto, cipherTextProto, cipherTextLen, buildUnknownFields());
    }
  }
}
