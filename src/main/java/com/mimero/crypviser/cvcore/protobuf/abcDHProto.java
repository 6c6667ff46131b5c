/*
 * Defines a protobuf message for the Wire library that carries two Abonent parties, a signature
 * field with two more byte fields beside it, an integer command with byte arguments, an integer
 * plan id and two strings. Instances come from the nested Builder or the constructors, and the
 * static ADAPTER handles sizing, encoding, decoding and redaction. The constructor passes that
 * adapter to the Message superclass. Decoding fills a fresh Builder tag by tag and then calls
 * build, while newBuilder copies a message back into a Builder for edits. Every field is optional:
 * null means absent, and absent fields are skipped when encoding.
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

public class abcDHProto extends Message<abcDHProto, abcDHProto.Builder> {

    /**
     * Shared by all instances; each constructor hands it to the superclass, so it must be set
     * before the first instance is built, which a static final initializer ensures.
     */
    public static final ProtoAdapter<abcDHProto> ADAPTER = new ProtoAdapter_abcDHProtoEncr();

    /**
     * The tag numbers 1 to 10 in these annotations must match the numbers used in the adapter's
     * encodedSize, encode and decode below, or bytes written by one side are read into the wrong
     * field by the other.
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
    public final ByteString sign;
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public ByteString signR;
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public ByteString signS;
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer botCommand;

    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public ByteString commandArgs;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public Integer plansID;

    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public String appleBase64;

    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public String versionPlatform;

    public abcDHProto(Abonent sender, Abonent receiver, ByteString sign, ByteString signR, ByteString signS, Integer botCommand, ByteString commandArgs, Integer plansID, String appleBase64, String versionPlatform) {
        // Passes ByteString.EMPTY as the unknown fields, so a hand-built message carries no extra
        // bytes and unknownFields() is not null.
        this(sender, receiver, sign, signR, signS, botCommand, commandArgs, plansID, appleBase64, versionPlatform, ByteString.EMPTY);
    }

    public abcDHProto(Abonent sender, Abonent receiver, ByteString sign, ByteString signR, ByteString signS, Integer botCommand, ByteString commandArgs, Integer plansID, String appleBase64, String versionPlatform, ByteString unknownFields) {
        // The superclass keeps the adapter and the unknown-field bytes; encode later writes those
        // bytes back after the known fields.
        super(ADAPTER, unknownFields);
        this.sender = sender;
        this.receiver = receiver;
        this.sign = sign;
        this.signR = signR;
        this.signS = signS;
        this.botCommand = botCommand;
        this.commandArgs = commandArgs;
        this.plansID = plansID;
        this.appleBase64 = appleBase64;
        this.versionPlatform = versionPlatform;
    }

    /**
     * Copies every field and the unknown fields, so calling build() on the result without changes
     * gives a message equal to this one; redact starts from this copy.
     */
    public abcDHProto.Builder newBuilder() {
        abcDHProto.Builder builder = new abcDHProto.Builder();
        builder.sender = this.sender;
        builder.receiver = this.receiver;
        builder.sign = this.sign;
        builder.signR = this.signR;
        builder.signS = this.signS;
        builder.botCommand = this.botCommand;
        builder.commandArgs = this.commandArgs;
        builder.plansID = this.plansID;
        builder.appleBase64 = this.appleBase64;
        builder.versionPlatform = this.versionPlatform;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof abcDHProto)) {
            return false;
        } else {
            abcDHProto o = (abcDHProto)other;
            // Internal.equals treats two nulls as equal, so an absent field only matches another
            // absent field; unknown fields are compared too, so extra bytes alone can make two
            // messages unequal.
            return Internal.equals(this.unknownFields(), o.unknownFields()) && Internal.equals(this.sender, o.sender) && Internal.equals(this.receiver, o.receiver) && Internal.equals(this.sign, o.sign) && Internal.equals(this.signR, o.signR) && Internal.equals(this.signS, o.signS) && Internal.equals(this.botCommand, o.botCommand) && Internal.equals(this.commandArgs, o.commandArgs) && Internal.equals(this.plansID, o.plansID) && Internal.equals(this.appleBase64, o.appleBase64) && Internal.equals(this.versionPlatform, o.versionPlatform);
        }
    }

    /**
     * The hash is cached in the inherited hashCode field, with zero meaning not yet computed, so a
     * hash that is really zero is recomputed on each call. It is taken from unknown fields only,
     * which still gives equal messages equal hashes because equals also compares them.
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
     * Each present field is appended with a leading ", ", and the final replace swaps those first
     * two characters for the class name and brace. For example, with only botCommand 5 set, ",
     * botCommand=5" becomes "abcDHProto{botCommand=5}". With nothing set, the empty builder yields
     * "abcDHProto{}".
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

        if(this.sign != null) {
            builder.append(", sign=");
            builder.append(this.sign);
        }

        if(this.signR != null) {
            builder.append(", signR=");
            builder.append(this.signR);
        }

        if(this.signS != null) {
            builder.append(", signS=");
            builder.append(this.signS);
        }

        if(this.botCommand != null) {
            builder.append(", botCommand=");
            builder.append(this.botCommand);
        }

        if(this.commandArgs != null) {
            builder.append(", commandArgs=");
            builder.append(this.commandArgs);
        }

        if(this.plansID != null) {
            builder.append(", plansID=");
            builder.append(this.plansID);
        }

        if(this.appleBase64 != null) {
            builder.append(", appleBase64=");
            builder.append(this.appleBase64);
        }

        if(this.versionPlatform != null) {
            builder.append(", versionPlatform=");
            builder.append(this.versionPlatform);
        }

        return builder.replace(0, 2, "abcDHProto{").append('}').toString();
    }

    /**
     * Adapter for the whole message as a length-delimited value. encodedSize and encode must agree
     * byte for byte, because the size becomes the length prefix when this message is nested inside
     * another.
     */
    private static final class ProtoAdapter_abcDHProtoEncr extends ProtoAdapter<abcDHProto> {
        public ProtoAdapter_abcDHProtoEncr() {
            super(FieldEncoding.LENGTH_DELIMITED, abcDHProto.class);
        }

        public int encodedSize(abcDHProto value) {
            // Adds the key-plus-value size of each non-null field, using the same null checks as
            // encode, plus the raw unknown bytes. For example, a 64-byte sign costs 66 bytes: one
            // key byte for tag 3, one length byte for 64, and the data. A negative botCommand
            // costs 11 bytes, because INT32 writes negatives as ten-byte varints.
            return (value.sender != null?Abonent.ADAPTER.encodedSizeWithTag(1, value.sender):0) + (value.receiver != null?Abonent.ADAPTER.encodedSizeWithTag(2, value.receiver):0) + (value.sign != null?ProtoAdapter.BYTES.encodedSizeWithTag(3, value.sign):0) + (value.signR != null?ProtoAdapter.BYTES.encodedSizeWithTag(4, value.signR):0) + (value.signS != null?ProtoAdapter.BYTES.encodedSizeWithTag(5, value.signS):0) + (value.botCommand != null?ProtoAdapter.INT32.encodedSizeWithTag(6, value.botCommand):0) + (value.commandArgs != null?ProtoAdapter.BYTES.encodedSizeWithTag(7, value.commandArgs):0) + (value.plansID != null?ProtoAdapter.INT32.encodedSizeWithTag(8, value.plansID):0) + (value.appleBase64 != null?ProtoAdapter.STRING.encodedSizeWithTag(9, value.appleBase64):0) + (value.versionPlatform != null?ProtoAdapter.STRING.encodedSizeWithTag(10, value.versionPlatform):0) + value.unknownFields().size();
        }

        /**
         * Writes the known fields in ascending tag order, then appends the preserved unknown-field
         * bytes unchanged, so fields this class does not know survive a decode and re-encode.
         */
        public void encode(ProtoWriter writer, abcDHProto value) throws IOException {
            if(value.sender != null) {
                Abonent.ADAPTER.encodeWithTag(writer, 1, value.sender);
            }

            if(value.receiver != null) {
                Abonent.ADAPTER.encodeWithTag(writer, 2, value.receiver);
            }

            if(value.sign != null) {
                ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.sign);
            }

            if(value.signR != null) {
                ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.signR);
            }

            if(value.signS != null) {
                ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.signS);
            }

            if(value.botCommand != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 6, value.botCommand);
            }

            if(value.commandArgs != null) {
                ProtoAdapter.BYTES.encodeWithTag(writer, 7, value.commandArgs);
            }

            if(value.plansID != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 8, value.plansID);
            }

            if(value.appleBase64 != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.appleBase64);
            }

            if(value.versionPlatform != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 10, value.versionPlatform);
            }

            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads fields until the end of this message, then closes it with the token from
         * beginMessage and builds the result. If a tag appears twice, the later value overwrites
         * the earlier one; the two Abonent fields are replaced, not merged.
         */
        public abcDHProto decode(ProtoReader reader) throws IOException {
            abcDHProto.Builder builder = new abcDHProto.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                // A tag of -1 marks the end of the current message's bytes.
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
                        builder.sign(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 4:
                        builder.signR(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 5:
                        builder.signS(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 6:
                        builder.botCommand(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 7:
                        builder.commandArgs(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 8:
                        builder.plansID(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 9:
                        builder.appleBase64(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 10:
                        builder.versionPlatform(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire type and
                        // stored in the builder, so encode can write them back later.
                        fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Returns a copy in which both parties are passed through Abonent's redact and all unknown
         * fields are dropped; the signature, command, plan and string fields are copied unchanged.
         */
        public abcDHProto redact(abcDHProto value) {
            abcDHProto.Builder builder = value.newBuilder();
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

    /**
     * Mutable holder of field values. Each setter returns this for chaining, and any field left
     * null is treated as absent by the adapter.
     */
    public static final class Builder extends Message.Builder<abcDHProto, abcDHProto.Builder> {
        public Abonent sender;
        public Abonent receiver;
        public ByteString sign;
        public ByteString signR;
        public ByteString signS;
        public Integer botCommand;
        public ByteString commandArgs;
        public Integer plansID;
        public String appleBase64;
        public String versionPlatform;

        public Builder() {
        }

        public abcDHProto.Builder sender(Abonent sender) {
            this.sender = sender;
            return this;
        }

        public abcDHProto.Builder receiver(Abonent receiver) {
            this.receiver = receiver;
            return this;
        }

        public abcDHProto.Builder sign(ByteString sign) {
            this.sign = sign;
            return this;
        }

        public abcDHProto.Builder signR(ByteString signR) {
            this.signR = signR;
            return this;
        }

        public abcDHProto.Builder signS(ByteString signS) {
            this.signS = signS;
            return this;
        }

        public abcDHProto.Builder botCommand(Integer botCommand) {
            this.botCommand = botCommand;
            return this;
        }

        public abcDHProto.Builder commandArgs(ByteString commandArgs) {
            this.commandArgs = commandArgs;
            return this;
        }

        public abcDHProto.Builder plansID(Integer plansID) {
            this.plansID = plansID;
            return this;
        }

        public abcDHProto.Builder appleBase64(String appleBase64) {
            this.appleBase64 = appleBase64;
            return this;
        }

        public abcDHProto.Builder versionPlatform(String versionPlatform) {
            this.versionPlatform = versionPlatform;
            return this;
        }

        /**
         * Attaches the unknown fields gathered through addUnknownField or addUnknownFields. No
         * field is checked, so build succeeds even when every field is null.
         */
        public abcDHProto build() {
            return new abcDHProto(this.sender, this.receiver, this.sign, this.signR,this.signS, this.botCommand, this.commandArgs, this.plansID,this.appleBase64,this.versionPlatform, super.buildUnknownFields());
        }
    }
}
