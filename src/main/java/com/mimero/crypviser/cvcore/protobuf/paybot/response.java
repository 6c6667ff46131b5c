/*
 * Holds an immutable protobuf reply message with an id, an integer error code and a float sum,
 * plus its Wire encoding. Direct construction and Builder both lead to the same constructor, which
 * attaches any unknown bytes. The adapter writes non-null fields in tag order with unknown fields
 * last, and decodes into a Builder, keeping unrecognised tags so they round-trip.
 */
package com.mimero.crypviser.cvcore.protobuf.paybot;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class response extends Message<response, response.Builder> {

    public static final ProtoAdapter<response> ADAPTER = new ProtoAdapter_response();

    private static final long serialVersionUID = 0L;

    /**
     * These constants are not applied during decode; an absent field stays null.
     */
    public static final Long DEFAULT_ID = 0L;

    public static final Integer DEFAULT_CODEERROR = 0;

    public static final Float DEFAULT_PAYSUM = 0f;

    /**
     * Written as a varint, so small non-negative ids such as 1 take one byte after the tag.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long id;

    /**
     * Error code
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer codeError;

    /**
     * Payment sum
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float paySum;

    /**
     * Null arguments mean the field is omitted when encoded; no unknown fields are attached.
     */
    public response(Long id, Integer codeError, Float paySum) {
        this(id, codeError, paySum, ByteString.EMPTY);
    }

    public response(Long id, Integer codeError, Float paySum, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.id = id;
        this.codeError = codeError;
        this.paySum = paySum;
    }

    @Override
    public Builder newBuilder() {
        // Copies the three fields and the unknown bytes, so building without changes gives an
        // equal object.
        Builder builder = new Builder();
        builder.id = id;
        builder.codeError = codeError;
        builder.paySum = paySum;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof response)) return false;
        response o = (response) other;
        // Unknown bytes count toward equality, so otherwise identical responses with different
        // unrecognised tags compare unequal.
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(id, o.id)
                && Internal.equals(codeError, o.codeError)
                && Internal.equals(paySum, o.paySum);
    }

    @Override
    public int hashCode() {
        // The cached value 0 means not yet computed; each field adds with multiplier 37, and a
        // null field adds 0.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (id != null ? id.hashCode() : 0);
            result = result * 37 + (codeError != null ? codeError.hashCode() : 0);
            result = result * 37 + (paySum != null ? paySum.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (id != null) builder.append(", id=").append(id);
        if (codeError != null) builder.append(", codeError=").append(codeError);
        if (paySum != null) builder.append(", paySum=").append(paySum);
        // The first ", " is replaced by the prefix; id 1 and paySum 2.5 give response{id=1,
        // paySum=2.5}, and all-null fields give response{}.
        return builder.replace(0, 2, "response{").append('}').toString();
    }

    /**
     * Setters return this and accept any value, including null, without checks.
     */
    public static final class Builder extends Message.Builder<response, Builder> {

        public Long id;

        public Integer codeError;

        public Float paySum;

        public Builder() {
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder codeError(Integer codeError) {
            this.codeError = codeError;
            return this;
        }

        public Builder paySum(Float paySum) {
            this.paySum = paySum;
            return this;
        }

        @Override
        public response build() {
            return new response(id, codeError, paySum, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_response extends ProtoAdapter<response> {
        ProtoAdapter_response() {
            super(FieldEncoding.LENGTH_DELIMITED, response.class);
        }

        @Override
        public int encodedSize(response value) {
            // This has to match encode exactly. INT32 sign-extends negatives, so codeError -1
            // costs 1 + 10 = 11 bytes, while codeError 2 costs 2, and a present paySum always adds
            // 5.
            return (value.id != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.id) : 0)
                    + (value.codeError != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.codeError) : 0)
                    + (value.paySum != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.paySum) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, response value) throws IOException {
            if (value.id != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.id);
            if (value.codeError != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.codeError);
            if (value.paySum != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.paySum);
            // Unknown bytes are written after tag 3 whatever their original position was.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public response decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The beginMessage token must reach endMessage, and a repeated tag keeps only its last
            // value.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.id(ProtoAdapter.INT64.decode(reader)); break;
                    case 2: builder.codeError(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.paySum(ProtoAdapter.FLOAT.decode(reader)); break;
                    default: {
                        // Tags other than 1 to 3 are decoded by their wire type and stored as
                        // unknown fields instead of being dropped.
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
        public response redact(response value) {
            // Nothing is marked redacted, so this only clears the unknown bytes and keeps id,
            // codeError and paySum.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
