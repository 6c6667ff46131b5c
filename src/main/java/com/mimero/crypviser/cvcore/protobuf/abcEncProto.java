/*
 * Defines a Wire protobuf message that wraps an opaque byte payload together with the two Abonent
 * parties it is exchanged between. Instances come from the nested Builder or the constructors. The
 * static ADAPTER is handed to the Message superclass and handles sizing, encoding, decoding and
 * redaction. Decoding fills a Builder tag by tag and calls build, while newBuilder copies a
 * message back into a Builder. All three fields are optional, with null meaning absent.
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

public class abcEncProto extends Message<abcEncProto, abcEncProto.Builder> {
    /**
     * Each constructor passes this to the superclass, so it must be set before any instance
     * exists, which its static final initializer ensures.
     */
    public static final ProtoAdapter<abcEncProto> ADAPTER = new abcEncProto.ProtoAdapter_abcEncProtoEncr();

    /**
     * Tags 1 to 3 here must stay in step with the numbers used by the adapter's encodedSize,
     * encode and decode.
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
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString encryptedData;

    public abcEncProto(Abonent sender, Abonent receiver, ByteString encryptedData) {
        // Uses ByteString.EMPTY as the unknown fields, so a hand-built message carries no extra
        // bytes.
        this(sender, receiver, encryptedData, ByteString.EMPTY);
    }

    public abcEncProto(Abonent sender, Abonent receiver, ByteString encryptedData, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.sender = sender;
        this.receiver = receiver;
        this.encryptedData = encryptedData;
    }

    public abcEncProto.Builder newBuilder() {
        abcEncProto.Builder builder = new abcEncProto.Builder();
        builder.sender = this.sender;
        builder.receiver = this.receiver;
        builder.encryptedData = this.encryptedData;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof abcEncProto)) {
            return false;
        } else {
            abcEncProto o = (abcEncProto)other;
            // Unknown fields take part in equality, so two messages with the same known fields but
            // different extra bytes are unequal.
            return Internal.equals(this.unknownFields(), o.unknownFields()) && Internal.equals(this.sender, o.sender) && Internal.equals(this.receiver, o.receiver) && Internal.equals(this.encryptedData, o.encryptedData);
        }
    }

    /**
     * The hash is cached in the inherited field, with zero meaning not yet computed. It depends
     * only on unknown fields, which stays consistent with equals because equals compares them as
     * well.
     */
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            this.hashCode = result;
        }

        return result;
    }

    /**
     * The leading ", " of the first present field is replaced by the class name and brace; with
     * nothing set, the result is "abcEncProto{}".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(this.sender != null) {
            builder.append(", sender=");
            builder.append(this.sender);
        }

        if(this.receiver != null) {
            builder.append(", receiver=");
            builder.append(this.receiver);
        }

        if(this.encryptedData != null) {
            builder.append(", encryptedData=");
            builder.append(this.encryptedData);
        }

        return builder.replace(0, 2, "abcEncProto{").append('}').toString();
    }

    private static final class ProtoAdapter_abcEncProtoEncr extends ProtoAdapter<abcEncProto> {
        public ProtoAdapter_abcEncProtoEncr() {
            super(FieldEncoding.LENGTH_DELIMITED, abcEncProto.class);
        }

        public int encodedSize(abcEncProto value) {
            // Adds the key and value size of each present field, plus the raw unknown bytes. For
            // example, 100 bytes of encryptedData cost 102: one key byte, one length byte because
            // 100 fits in a single varint byte, and the data. This must match encode, since it
            // becomes the length prefix when nested.
            return (value.sender != null?Abonent.ADAPTER.encodedSizeWithTag(1, value.sender):0) + (value.receiver != null?Abonent.ADAPTER.encodedSizeWithTag(2, value.receiver):0) + (value.encryptedData != null?ProtoAdapter.BYTES.encodedSizeWithTag(3, value.encryptedData):0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, abcEncProto value) throws IOException {
            if(value.sender != null) {
                Abonent.ADAPTER.encodeWithTag(writer, 1, value.sender);
            }

            if(value.receiver != null) {
                Abonent.ADAPTER.encodeWithTag(writer, 2, value.receiver);
            }

            if(value.encryptedData != null) {
                ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.encryptedData);
            }

            // Preserved unknown bytes go last, after the known fields, so they survive a decode
            // and re-encode.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Loops until nextTag returns -1, then ends the message with its token. A repeated tag
         * replaces the earlier value, and unknown tags are kept through the raw adapter for their
         * wire type.
         */
        public abcEncProto decode(ProtoReader reader) throws IOException {
            abcEncProto.Builder builder = new abcEncProto.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                FieldEncoding fieldEncoding;
                switch(tag) {
                    case 1:
                        builder.sender(Abonent.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.receiver(Abonent.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.encryptedData(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default:
                        fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Redacts both parties through Abonent's adapter and drops the unknown fields;
         * encryptedData is copied unchanged.
         */
        public abcEncProto redact(abcEncProto value) {
            abcEncProto.Builder builder = value.newBuilder();
            if(builder.sender != null) {
                builder.sender = Abonent.ADAPTER.redact(builder.sender);
            }

            if(builder.receiver != null) {
                builder.receiver = Abonent.ADAPTER.redact(builder.receiver);
            }

            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<abcEncProto, abcEncProto.Builder> {
        public Abonent sender;
        public Abonent receiver;
        public ByteString encryptedData;

        public Builder() {
        }

        public abcEncProto.Builder sender(Abonent sender) {
            this.sender = sender;
            return this;
        }

        public abcEncProto.Builder receiver(Abonent receiver) {
            this.receiver = receiver;
            return this;
        }

        public abcEncProto.Builder encryptedData(ByteString encryptedData) {
            this.encryptedData = encryptedData;
            return this;
        }

        /**
         * No field is checked, so a message with all fields null still builds, and it encodes to
         * only its unknown bytes.
         */
        public abcEncProto build() {
            return new abcEncProto(this.sender, this.receiver, this.encryptedData, super.buildUnknownFields());
        }
    }
}
