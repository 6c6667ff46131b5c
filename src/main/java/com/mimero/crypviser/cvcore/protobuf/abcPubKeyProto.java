/*
 * Immutable Wire message whose ADAPTER turns it into protobuf bytes and back. decode reads tags
 * into a Builder and then calls build. encode writes tags 1 to 6 in ascending order and then
 * appends the unknown-field bytes, and encodedSize has to add up the same pieces. equals and
 * hashCode both take in the unknown fields as well as the six declared fields, so a message that
 * went through decode and encode unchanged stays equal to itself.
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

/**
 * ABC public-key request and response (GenericMessage abcRequestPK / abcResponcePK): sender and
 * receiver Abonents, the sender's halves of the session public key X and Y, and the signature
 * halves signR and signS. Every field is optional: null means absent.
 */
public final class abcPubKeyProto extends Message<abcPubKeyProto, abcPubKeyProto.Builder> {
    /**
     * The constructor hands this adapter to super, so Message's own serialisation goes through
     * ProtoAdapter_abcPubKeyProto. Being a static field, it is set before any instance exists.
     */
    public static final ProtoAdapter<abcPubKeyProto> ADAPTER = new ProtoAdapter_abcPubKeyProto();

    private static final long serialVersionUID = 0L;

    /**
     * Tags 1 and 2 match the sender and receiver tags of abcDHProto and abcEncProto.
     */
    @WireField(
            tag = 1,
            adapter = "com.mimero.crypviser.cvcore.protobuf.Abonent#ADAPTER"
    )
    public final Abonent sender;

    @WireField(
            tag = 2,
            adapter = "com.mimero.crypviser.cvcore.protobuf.Abonent#ADAPTER"
    )
    public final Abonent receiver;

    /**
     * Raw bytes with no length or format check: decode accepts a value of any length for tags 3 to
     * 6, including zero.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString halfPubKeyXSender;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString halfPubKeyYSender;

    /**
     * signR and signS are passed through untouched by build, equals and redact alike.
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString signR;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString signS;

    /**
     * Sets no unknown fields, so encode writes nothing after tag 6.
     */
    public abcPubKeyProto(Abonent sender, Abonent receiver, ByteString halfPubKeyXSender, ByteString halfPubKeyYSender, ByteString signR, ByteString signS) {
        this(sender, receiver, halfPubKeyXSender, halfPubKeyYSender, signR, signS, ByteString.EMPTY);
    }

    /**
     * unknownFields holds the encoded bytes of tags this class does not recognise. decode fills it
     * through the Builder so that those tags survive a decode and encode round trip.
     */
    public abcPubKeyProto(Abonent sender, Abonent receiver, ByteString halfPubKeyXSender, ByteString halfPubKeyYSender, ByteString signR, ByteString signS, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.sender = sender;
        this.receiver = receiver;
        this.halfPubKeyXSender = halfPubKeyXSender;
        this.halfPubKeyYSender = halfPubKeyYSender;
        this.signR = signR;
        this.signS = signS;
    }

    @Override
    public Builder newBuilder() {
        // Copies the six references plus the unknown fields, so that build() on an untouched
        // builder yields a message equal to this one.
        Builder builder = new Builder();
        builder.sender = sender;
        builder.receiver = receiver;
        builder.halfPubKeyXSender = halfPubKeyXSender;
        builder.halfPubKeyYSender = halfPubKeyYSender;
        builder.signR = signR;
        builder.signS = signS;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof abcPubKeyProto)) return false;
        abcPubKeyProto o = (abcPubKeyProto) other;
        // Unknown fields are compared too: two messages with identical declared fields but
        // different unrecognised tags are not equal. Internal.equals counts two nulls as equal.
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(sender, o.sender)
                && Internal.equals(receiver, o.receiver)
                && Internal.equals(halfPubKeyXSender, o.halfPubKeyXSender)
                && Internal.equals(halfPubKeyYSender, o.halfPubKeyYSender)
                && Internal.equals(signR, o.signR)
                && Internal.equals(signS, o.signS);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
        // message whose hash really is 0 is recomputed on every call and gets the same result each
        // time.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies by 37 with int overflow. For example, if the unknown-field hash
            // is 1 and all six fields are null, the result is 37^6 = 2565726409, which wraps to
            // -1729240887.
            result = result * 37 + (sender != null ? sender.hashCode() : 0);
            result = result * 37 + (receiver != null ? receiver.hashCode() : 0);
            result = result * 37 + (halfPubKeyXSender != null ? halfPubKeyXSender.hashCode() : 0);
            result = result * 37 + (halfPubKeyYSender != null ? halfPubKeyYSender.hashCode() : 0);
            result = result * 37 + (signR != null ? signR.hashCode() : 0);
            result = result * 37 + (signS != null ? signS.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Each present field adds ", name=value". The replace below swaps the leading ", " of the
        // first field for the class name.
        StringBuilder builder = new StringBuilder();
        if (sender != null) builder.append(", sender=").append(sender);
        if (receiver != null) builder.append(", receiver=").append(receiver);
        if (halfPubKeyXSender != null) builder.append(", halfPubKeyXSender=").append(halfPubKeyXSender);
        if (halfPubKeyYSender != null) builder.append(", halfPubKeyYSender=").append(halfPubKeyYSender);
        if (signR != null) builder.append(", signR=").append(signR);
        if (signS != null) builder.append(", signS=").append(signS);
        // With no field set, the builder is empty; replace clamps its end to length 0, so the
        // result is "abcPubKeyProto{}". With only signR set, it is "abcPubKeyProto{signR=...}".
        return builder.replace(0, 2, "abcPubKeyProto{").append('}').toString();
    }

    /**
     * A mutable copy whose public fields redact assigns directly. The setters return this so calls
     * can be chained. build checks nothing, so any field may stay null.
     */
    public static final class Builder extends Message.Builder<abcPubKeyProto, Builder> {
        public Abonent sender;

        public Abonent receiver;

        public ByteString halfPubKeyXSender;

        public ByteString halfPubKeyYSender;

        public ByteString signR;

        public ByteString signS;

        public Builder() {
        }

        public Builder sender(Abonent sender) {
            this.sender = sender;
            return this;
        }

        public Builder receiver(Abonent receiver) {
            this.receiver = receiver;
            return this;
        }

        public Builder halfPubKeyXSender(ByteString halfPubKeyXSender) {
            this.halfPubKeyXSender = halfPubKeyXSender;
            return this;
        }

        public Builder halfPubKeyYSender(ByteString halfPubKeyYSender) {
            this.halfPubKeyYSender = halfPubKeyYSender;
            return this;
        }

        public Builder signR(ByteString signR) {
            this.signR = signR;
            return this;
        }

        public Builder signS(ByteString signS) {
            this.signS = signS;
            return this;
        }

        @Override
        public abcPubKeyProto build() {
            // buildUnknownFields collects whatever addUnknownField and addUnknownFields gathered
            // during decode or newBuilder.
            return new abcPubKeyProto(sender, receiver, halfPubKeyXSender, halfPubKeyYSender, signR, signS, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_abcPubKeyProto extends ProtoAdapter<abcPubKeyProto> {
        ProtoAdapter_abcPubKeyProto() {
            // LENGTH_DELIMITED because, when nested, the message is written as a length prefix
            // followed by its bytes, and that prefix comes from encodedSize.
            super(FieldEncoding.LENGTH_DELIMITED, abcPubKeyProto.class);
        }

        @Override
        public int encodedSize(abcPubKeyProto value) {
            // Must count exactly what encode writes: it is the length prefix inside GenericMessage.
            return (value.sender != null ? Abonent.ADAPTER.encodedSizeWithTag(1, value.sender) : 0)
                    + (value.receiver != null ? Abonent.ADAPTER.encodedSizeWithTag(2, value.receiver) : 0)
                    + (value.halfPubKeyXSender != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.halfPubKeyXSender) : 0)
                    + (value.halfPubKeyYSender != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.halfPubKeyYSender) : 0)
                    + (value.signR != null ? ProtoAdapter.BYTES.encodedSizeWithTag(5, value.signR) : 0)
                    + (value.signS != null ? ProtoAdapter.BYTES.encodedSizeWithTag(6, value.signS) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, abcPubKeyProto value) throws IOException {
            // A null field writes nothing at all. An empty but non-null ByteString is still
            // written as a tag with zero length, so after decode it comes back as empty rather
            // than null.
            if (value.sender != null) Abonent.ADAPTER.encodeWithTag(writer, 1, value.sender);
            if (value.receiver != null) Abonent.ADAPTER.encodeWithTag(writer, 2, value.receiver);
            if (value.halfPubKeyXSender != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.halfPubKeyXSender);
            if (value.halfPubKeyYSender != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.halfPubKeyYSender);
            if (value.signR != null) ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.signR);
            if (value.signS != null) ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.signS);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public abcPubKeyProto decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be passed to endMessage. Until then, nextTag only
            // walks this message's bounded bytes and returns -1 at their end.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // If a tag appears more than once, the setter replaces the earlier value, so
                    // the last occurrence wins.
                    case 1: builder.sender(Abonent.ADAPTER.decode(reader)); break;
                    case 2: builder.receiver(Abonent.ADAPTER.decode(reader)); break;
                    case 3: builder.halfPubKeyXSender(ProtoAdapter.BYTES.decode(reader)); break;
                    case 4: builder.halfPubKeyYSender(ProtoAdapter.BYTES.decode(reader)); break;
                    case 5: builder.signR(ProtoAdapter.BYTES.decode(reader)); break;
                    case 6: builder.signS(ProtoAdapter.BYTES.decode(reader)); break;
                    default: {
                        // Unknown tags are kept with their wire encoding and written back by encode.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            // Closes the bounds opened by beginMessage and returns the reader to the enclosing
            // message.
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Sender and receiver are redacted through Abonent's adapter; the key and signature bytes
         * stay, and unknown fields are dropped.
         */
        @Override
        public abcPubKeyProto redact(abcPubKeyProto value) {
            Builder builder = value.newBuilder();
            // Null checks keep an absent sender or receiver absent rather than passing null to
            // Abonent's redact.
            if (builder.sender != null) builder.sender = Abonent.ADAPTER.redact(builder.sender);
            if (builder.receiver != null) builder.receiver = Abonent.ADAPTER.redact(builder.receiver);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
