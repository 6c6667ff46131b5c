/*
 * Defines an immutable Wire protocol-buffer message with six optional fields, a ProtoAdapter that
 * sizes, writes and reads it, and a Builder that assembles it. Decoding fills a Builder tag by tag
 * and then calls build, while newBuilder copies a message back into a Builder so that a changed
 * copy can be made. A null field means the field is absent, and encodedSize and encode skip null
 * fields in the same way, so the size reported matches the bytes written. Tags not known here are
 * kept as unknown fields across a decode and re-encode.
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

public class setupMessage extends Message<setupMessage, setupMessage.Builder> {
    /**
     * Created once when the class loads, and every instance hands it to the Message superclass
     * through the seven-argument constructor.
     */
    public static final ProtoAdapter<setupMessage> ADAPTER = new ProtoAdapter_setupMessageEncr();

    /**
     * Tag numbers on these annotations must match those used in encodedSize, encode and the decode
     * switch, or values land in the wrong field.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )

    public final ByteString globalId;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )

    public final String serverIPPort;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )

    public final String sipIPPort;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )

    public final String sipPass;

    /**
     * Boxed Integer rather than int, so that null can mark the field as absent; a present zero is
     * still written, since encode only tests for null.
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )

    public final Integer codeError;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )

    public final String appleSub;

    public setupMessage(ByteString globalId, String serverIPPort, String sipIPPort, String sipPass, Integer codeError, String appleSub) {
        // Uses ByteString.EMPTY for unknown fields, so a message built this way carries no extra
        // tags and they add zero bytes when encoded.
        this(globalId, serverIPPort, sipIPPort, sipPass, codeError, appleSub, ByteString.EMPTY);
    }

    public setupMessage(ByteString globalId, String serverIPPort, String sipIPPort, String sipPass, Integer codeError, String appleSub, ByteString unknownFields) {
        // The superclass keeps the adapter and the unknown fields, which unknownFields(),
        // encodedSize and encode later read.
        super(ADAPTER, unknownFields);
        this.globalId = globalId;
        this.serverIPPort = serverIPPort;
        this.sipIPPort = sipIPPort;
        this.sipPass = sipPass;
        this.codeError = codeError;
        this.appleSub = appleSub;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.globalId = globalId;
        builder.serverIPPort = serverIPPort;
        builder.sipIPPort = sipIPPort;
        builder.sipPass = sipPass;
        builder.codeError = codeError;
        builder.appleSub = appleSub;
        // Unknown fields are copied too, so calling build on an unchanged builder gives a message
        // equal to this one.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof setupMessage)) return false;
        setupMessage o = (setupMessage) other;
        // Unknown fields are part of equality, so two messages with the same six fields but
        // different extra tags are not equal; Internal.equals treats two nulls as equal.
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(globalId, o.globalId)
                && Internal.equals(serverIPPort, o.serverIPPort)
                && Internal.equals(sipIPPort, o.sipIPPort)
                && Internal.equals(sipPass, o.sipPass)
                && Internal.equals(codeError, o.codeError)
                && Internal.equals(appleSub, o.appleSub);
    }

    public int hashCode() {
        // hashCode is a cache field from Message, where zero means not yet computed; caching holds
        // because all fields are final.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, with null counting as 0,
            // and int overflow wraps silently. Example: unknown fields hashing to 0 and only
            // globalId set with hash 5 gives 5, then 5*37 five more times for the null fields,
            // which is 346719785.
            result = result * 37 + (this.globalId != null ? this.globalId.hashCode() : 0);
            result = result * 37 + (this.serverIPPort != null ? this.serverIPPort.hashCode() : 0);
            result = result * 37 + (this.sipIPPort != null ? this.sipIPPort.hashCode() : 0);
            result = result * 37 + (this.sipPass != null ? this.sipPass.hashCode() : 0);
            result = result * 37 + (this.codeError != null ? this.codeError.hashCode() : 0);
            result = result * 37 + (this.appleSub != null ? this.appleSub.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each present field gets a ", " prefix; the final replace swaps the first prefix for the
        // opening text. With no fields set the buffer is empty, replace clamps its end to the
        // length, and the result is setupMessage{}.
        if (this.globalId != null) builder.append(", globalId=").append(this.globalId);
        if (this.serverIPPort != null) builder.append(", serverIPPort=").append(this.serverIPPort);
        if (this.sipIPPort != null) builder.append(", sipIPPort=").append(this.sipIPPort);
        if (this.sipPass != null) builder.append(", sipPass=").append(this.sipPass);
        if (this.codeError != null) builder.append(", codeError=").append(this.codeError);
        if (this.appleSub != null) builder.append(", appleSub=").append(this.appleSub);
        return builder.replace(0, 2, "setupMessage{").append('}').toString();
    }

    private static final class ProtoAdapter_setupMessageEncr extends ProtoAdapter<setupMessage> {
        ProtoAdapter_setupMessageEncr() {
            // LENGTH_DELIMITED means that when nested in another message this one is written as a
            // length prefix followed by the bytes that encodedSize counts.
            super(FieldEncoding.LENGTH_DELIMITED, setupMessage.class);
        }

        @Override
        public int encodedSize(setupMessage value) {
            // Sums the tag-plus-value size of each present field and the raw unknown-field bytes;
            // this must stay in step with encode, because a nested message's length prefix comes
            // from this size.
            return (value.globalId != null ? ProtoAdapter.BYTES.encodedSizeWithTag(1, value.globalId) : 0)
                    + (value.serverIPPort != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.serverIPPort) : 0)
                    + (value.sipIPPort != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.sipIPPort) : 0)
                    + (value.sipPass != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.sipPass) : 0)
                    + (value.codeError != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.codeError) : 0)
                    + (value.appleSub != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.appleSub) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, setupMessage value) throws IOException {
            if (value.globalId != null) ProtoAdapter.BYTES.encodeWithTag(writer, 1, value.globalId);
            if (value.serverIPPort != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.serverIPPort);
            if (value.sipIPPort != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sipIPPort);
            if (value.sipPass != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sipPass);
            if (value.codeError != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.codeError);
            if (value.appleSub != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.appleSub);
            // Unknown fields are appended as already-encoded bytes after the known ones, matching
            // the unknownFields().size() term in encodedSize.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public setupMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage bracket the loop; nextTag returns -1 at the end of this
            // message's bytes, so fields of an enclosing message are not read.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // If a tag repeats in the input, the later value overwrites the earlier
                        // one through the builder setter.
                        builder.globalId(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 2:
                        builder.serverIPPort(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.sipIPPort(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.sipPass(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.codeError(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 6:
                        builder.appleSub(ProtoAdapter.STRING.decode(reader));
                        break;

                    default:
                        // Any tag other than 1 to 6 is read according to its wire encoding and
                        // kept as an unknown field, so re-encoding writes it back out.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Fields that never appeared stay null in the builder and are therefore absent in the
            // result.
            return builder.build();
        }

        @Override
        public setupMessage redact(setupMessage value) {
            // Returns a copy that keeps the six known fields and has its unknown fields removed.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Fields are public, so callers may set them directly or through the chaining setters; both
     * feed build in the same way.
     */
    public static final class Builder extends Message.Builder<setupMessage, Builder> {
        public ByteString globalId;

        public String serverIPPort;

        public String sipIPPort;

        public String sipPass;

        public Integer codeError;

        public String appleSub;

        public Builder() {
        }

        public Builder globalId(ByteString globalId) {
            this.globalId = globalId;
            return this;
        }

        public Builder serverIPPort(String serverIPPort) {
            this.serverIPPort = serverIPPort;
            return this;
        }

        public Builder sipIPPort(String sipIPPort) {
            this.sipIPPort = sipIPPort;
            return this;
        }

        public Builder sipPass(String sipPass) {
            this.sipPass = sipPass;
            return this;
        }

        public Builder codeError(Integer codeError) {
            this.codeError = codeError;
            return this;
        }

        public Builder appleSub(String appleSub) {
            this.appleSub = appleSub;
            return this;
        }

        public setupMessage build() {
            // No field is checked here, so an empty builder with no unknown fields added yields a
            // message that encodes to zero bytes.
            return new setupMessage(globalId, serverIPPort, sipIPPort, sipPass, codeError, appleSub, super.buildUnknownFields());
        }
    }
}
