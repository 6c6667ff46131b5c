/*
 * Holds an immutable protobuf request message and its Wire encoding: an id, client platform, app
 * version, country code, a botCommand and a requested float amount. Instances are built either
 * directly or through Builder. The nested adapter writes non-null fields in tag order and then
 * appends any unknown fields. Decoding fills a Builder, keeps any unrecognised or out-of-range
 * data as unknown fields, and builds the result, so a decode followed by an encode keeps bytes
 * this class does not understand.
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

public final class command extends Message<command, command.Builder> {

    public static final ProtoAdapter<command> ADAPTER = new ProtoAdapter_command();

    private static final long serialVersionUID = 0L;

    /**
     * The DEFAULT_ constants are never read in this class: decode leaves an absent field null
     * instead of filling in these values.
     */
    public static final Long DEFAULT_ID = 0L;

    public static final String DEFAULT_PLATFORM = "";

    public static final String DEFAULT_VERSIONAPP = "";

    public static final String DEFAULT_COUNTRYCODE = "";

    public static final botCommand DEFAULT_CMD = botCommand.pay;

    public static final Float DEFAULT_PAYASK = 0f;

    /**
     * Written as a varint; id 300 takes two bytes plus one tag byte, while any negative id takes
     * ten plus the tag.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long id;

    /**
     * Client platform
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String platform;

    /**
     * App Version
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String versionApp;

    /**
     * Country code of the user
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String countryCode;

    /**
     * Command (pay, addpay, lottery)
     */
    @WireField(
            tag = 5,
            adapter = "com.mimero.crypviser.cvcore.protobuf.paybot.botCommand#ADAPTER"
    )
    public final botCommand cmd;

    /**
     * Written as a fixed 32-bit float, so a present payAsk costs five bytes with its tag whatever
     * its value; null omits it.
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float payAsk;

    /**
     * Any argument may be null, meaning that field is absent on the wire; no unknown fields are
     * attached.
     */
    public command(Long id, String platform, String versionApp, String countryCode, botCommand cmd, Float payAsk) {
        this(id, platform, versionApp, countryCode, cmd, payAsk, ByteString.EMPTY);
    }

    public command(Long id, String platform, String versionApp, String countryCode, botCommand cmd, Float payAsk, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.id = id;
        this.platform = platform;
        this.versionApp = versionApp;
        this.countryCode = countryCode;
        this.cmd = cmd;
        this.payAsk = payAsk;
    }

    /**
     * Copies every field and the unknown bytes, so build() on an unchanged builder gives an object
     * equal to this one.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.id = id;
        builder.platform = platform;
        builder.versionApp = versionApp;
        builder.countryCode = countryCode;
        builder.cmd = cmd;
        builder.payAsk = payAsk;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof command)) return false;
        command o = (command) other;
        // Unknown bytes take part in the comparison, so two commands with identical known fields
        // but different unrecognised tags are not equal.
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(id, o.id)
                && Internal.equals(platform, o.platform)
                && Internal.equals(versionApp, o.versionApp)
                && Internal.equals(countryCode, o.countryCode)
                && Internal.equals(cmd, o.cmd)
                && Internal.equals(payAsk, o.payAsk);
    }

    @Override
    public int hashCode() {
        // The cache field is inherited from Message, and 0 means not yet computed, so a
        // combination that really hashes to 0 is recomputed on every call; each field folds in
        // with multiplier 37, and a null field adds 0.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (id != null ? id.hashCode() : 0);
            result = result * 37 + (platform != null ? platform.hashCode() : 0);
            result = result * 37 + (versionApp != null ? versionApp.hashCode() : 0);
            result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
            result = result * 37 + (cmd != null ? cmd.hashCode() : 0);
            result = result * 37 + (payAsk != null ? payAsk.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (id != null) builder.append(", id=").append(id);
        if (platform != null) builder.append(", platform=").append(platform);
        if (versionApp != null) builder.append(", versionApp=").append(versionApp);
        if (countryCode != null) builder.append(", countryCode=").append(countryCode);
        if (cmd != null) builder.append(", cmd=").append(cmd);
        if (payAsk != null) builder.append(", payAsk=").append(payAsk);
        // Each present field is appended with a leading comma and space, and replace(0, 2, ...)
        // swaps the first separator for the prefix; id 5 and cmd pay give command{id=5, cmd=pay},
        // and with every field null the result is command{}.
        return builder.replace(0, 2, "command{").append('}').toString();
    }

    /**
     * Mutable counterpart used by decode and newBuilder; setters return this for chaining and do
     * no validation.
     */
    public static final class Builder extends Message.Builder<command, Builder> {

        public Long id;

        public String platform;

        public String versionApp;

        public String countryCode;

        public botCommand cmd;

        public Float payAsk;

        public Builder() {
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder versionApp(String versionApp) {
            this.versionApp = versionApp;
            return this;
        }

        public Builder countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder cmd(botCommand cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder payAsk(Float payAsk) {
            this.payAsk = payAsk;
            return this;
        }

        @Override
        public command build() {
            return new command(id, platform, versionApp, countryCode, cmd, payAsk, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_command extends ProtoAdapter<command> {
        ProtoAdapter_command() {
            super(FieldEncoding.LENGTH_DELIMITED, command.class);
        }

        @Override
        public int encodedSize(command value) {
            // This must agree byte for byte with encode, because an enclosing length prefix is
            // computed from it. With only platform "ios" (1 + 1 + 3) and cmd lottery (1 + 1) set,
            // the size is 7.
            return (value.id != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.id) : 0)
                    + (value.platform != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.platform) : 0)
                    + (value.versionApp != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.versionApp) : 0)
                    + (value.countryCode != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.countryCode) : 0)
                    + (value.cmd != null ? botCommand.ADAPTER.encodedSizeWithTag(5, value.cmd) : 0)
                    + (value.payAsk != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(6, value.payAsk) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, command value) throws IOException {
            if (value.id != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.id);
            if (value.platform != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.platform);
            if (value.versionApp != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.versionApp);
            if (value.countryCode != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.countryCode);
            if (value.cmd != null) botCommand.ADAPTER.encodeWithTag(writer, 5, value.cmd);
            if (value.payAsk != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 6, value.payAsk);
            // Unknown fields go out after tag 6, so re-encoding keeps unrecognised data, though
            // not always in its original position.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public command decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be handed back to endMessage, and nextTag returns
            // -1 once this message's bytes run out.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // A repeated tag overwrites the earlier value through the setter, so the last
                    // occurrence wins.
                    case 1: builder.id(ProtoAdapter.INT64.decode(reader)); break;
                    case 2: builder.platform(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.versionApp(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.countryCode(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: {
                        try {
                            builder.cmd(botCommand.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An out-of-range number is stored as a varint unknown field so it
                            // survives re-encoding; wire value 7 leaves cmd null and keeps tag 5 =
                            // 7.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 6: builder.payAsk(ProtoAdapter.FLOAT.decode(reader)); break;
                    default: {
                        // Tags not handled above are read with the raw adapter for their wire type
                        // and kept verbatim, not discarded.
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
        public command redact(command value) {
            // No field is marked redacted, so redaction only drops the unknown bytes and keeps
            // every known field.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
