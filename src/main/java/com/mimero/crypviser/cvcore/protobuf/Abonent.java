/*
 * Protobuf message with four optional fields under tags 1 to 4: a login string and three byte
 * strings. Values are built through Builder, and ADAPTER converts them to and from the wire format
 * through the nested adapter. On decode, fields with unrecognised tags are kept as unknown fields,
 * and encode writes them back after the known ones, so such data survives a round trip. equals,
 * hashCode and toString cover the four fields, and equals and hashCode also cover the unknown
 * fields.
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

public class Abonent extends Message<Abonent, Abonent.Builder> {
    /**
     * Shared codec, passed to the superclass by each constructor and used for all encoding and
     * decoding of this type.
     */
    public static final ProtoAdapter<Abonent> ADAPTER = new ProtoAdapter_Abonent();

    /**
     * Tag numbers identify each field on the wire, and decode's switch relies on the same numbers,
     * so they must stay fixed.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public String login;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public ByteString nonce;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public ByteString nonceX;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public ByteString nonceY;

    /**
     * Convenience constructor for a message with no unknown fields.
     */
    public Abonent(String login, ByteString nonce, ByteString nonceX, ByteString nonceY) {
        this(login, nonce, nonceX, nonceY, ByteString.EMPTY);
    }

    public Abonent(String login, ByteString nonce, ByteString nonceX, ByteString nonceY, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.login = login;
        this.nonce = nonce;
        this.nonceX = nonceX;
        this.nonceY = nonceY;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Abonent.Builder newBuilder() {
        Abonent.Builder builder = new Abonent.Builder();
        builder.login = login;
        builder.nonce = nonce;
        builder.nonceX = nonceX;
        builder.nonceY = nonceY;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Abonent)) return false;
        Abonent o = (Abonent) other;
        // Unknown fields are compared too, so two messages with equal known fields but different
        // extra data are unequal.
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(login, o.login)
                && Internal.equals(nonce, o.nonce)
                && Internal.equals(nonceX, o.nonceX)
                && Internal.equals(nonceY, o.nonceY);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so
        // a hash that works out to 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (login != null ? login.hashCode() : 0);
            result = result * 37 + (nonce != null ? nonce.hashCode() : 0);
            result = result * 37 + (nonceX != null ? nonceX.hashCode() : 0);
            result = result * 37 + (nonceY != null ? nonceY.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (login != null) builder.append(", login=").append(login);
        if (nonce != null) builder.append(", nonce=").append(nonce);
        if (nonceX != null) builder.append(", nonceX=").append(nonceX);
        if (nonceY != null) builder.append(", nonceY=").append(nonceY);
        // Each present field adds a leading ", ", and replace swaps the first two characters for
        // the prefix. For example, login "a" alone gives ", login=a", then "Abonent{login=a}".
        // With no fields set, the empty builder becomes "Abonent{}".
        return builder.replace(0, 2, "Abonent{").append('}').toString();
    }

    /**
     * Mutable builder; fields left null are omitted when encoded.
     */
    public static final class Builder extends Message.Builder<Abonent, Abonent.Builder> {
        public String login;

        public ByteString nonce;

        public ByteString nonceX;

        public ByteString nonceY;

        public Builder() {
        }

        public Abonent.Builder login(String login) {
            this.login = login;
            return this;
        }

        public Abonent.Builder nonce(ByteString nonce) {
            this.nonce = nonce;
            return this;
        }

        public Abonent.Builder nonceX(ByteString nonceX) {
            this.nonceX = nonceX;
            return this;
        }

        public Abonent.Builder nonceY(ByteString nonceY) {
            this.nonceY = nonceY;
            return this;
        }

        @Override
        public Abonent build() {
            // buildUnknownFields collects the unknown fields added during decode or copied in by
            // newBuilder.
            return new Abonent(login, nonce, nonceX, nonceY, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Abonent extends ProtoAdapter<Abonent> {
        ProtoAdapter_Abonent() {
            super(FieldEncoding.LENGTH_DELIMITED, Abonent.class);
        }

        @Override
        public int encodedSize(Abonent value) {
            return (value.login != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.login) : 0)
                    + (value.nonce != null ? ProtoAdapter.BYTES.encodedSizeWithTag(2, value.nonce) : 0)
                    + (value.nonceX != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.nonceX) : 0)
                    + (value.nonceY != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.nonceY) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Abonent value) throws IOException {
            if (value.login != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.login);
            if (value.nonce != null) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.nonce);
            if (value.nonceX != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.nonceX);
            if (value.nonceY != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.nonceY);
            // Unknown fields are written raw after the known fields, reproducing what decode
            // stored.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Abonent decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message. A repeated tag overwrites the builder
            // field, so its last occurrence wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.login(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.nonce(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 3:
                        builder.nonceX(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 4:
                        builder.nonceY(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default: {
                        // Unrecognised tags are decoded by their wire encoding and kept, so they
                        // survive a decode–encode round trip.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            // endMessage closes the scope opened by beginMessage and must be called with its token
            // before the builder is built.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public Abonent redact(Abonent value) {
            // Only the unknown fields are cleared; none of the four fields is marked redacted, so
            // their values are kept.
            Abonent.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
