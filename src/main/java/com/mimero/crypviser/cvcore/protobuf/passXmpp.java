/*
 * Holds one immutable Wire protobuf message of nine optional fields, seven strings and two INT32
 * integers under tags 1 to 9, and converts it to and from the wire format. Reading goes through
 * the nested adapter, whose decode loop fills a Builder tag by tag and calls build at the end of
 * input. Writing goes through encodedSize and encode, which walk the same nine fields in tag
 * order, skip nulls and append retained unknown bytes. The message's own fields are final, so
 * callers change a message by going through newBuilder, setting fields and calling Builder.build
 * to get a new instance.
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

public class passXmpp extends Message<passXmpp, passXmpp.Builder> {
    /**
     * Passed to the superclass constructor, so every instance is encoded and decoded through this
     * adapter.
     */
    public static final ProtoAdapter<passXmpp> ADAPTER = new ProtoAdapter_passXmpp();

    /**
     * Each field below is null when absent. A null field is left out of encoding, counts as equal
     * to another null in equals, and adds 0 in hashCode.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String password;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String pubKey;

    /**
     * INT32 values are written as varints, so 0 to 127 take one byte after the tag while any
     * negative plansID takes ten.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer plansID;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String appleFile;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String platform;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String versionApp;

    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String countryCode;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer api_version;

    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String cvSource;

    /**
     * Attaches an empty unknown-field set and stores the arguments as passed, in tag order 1 to 9.
     */
    public passXmpp(String password, String pubKey, Integer plansID, String appleFile,
                    String platform, String versionApp,
                    String countryCode, Integer api_version, String cvSource) {
        this(password, pubKey, plansID, appleFile, platform, versionApp, countryCode, api_version, cvSource, ByteString.EMPTY);
    }

    /**
     * Builder.build uses this form to attach the unknown fields gathered while decoding or copied
     * by newBuilder.
     */
    public passXmpp(String password, String pubKey, Integer plansID, String appleFile,
                    String platform, String versionApp, String countryCode,
                    Integer api_version, String cvSource, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.password = password;
        this.pubKey = pubKey;
        this.plansID = plansID;
        this.appleFile = appleFile;
        this.platform = platform;
        this.versionApp = versionApp;
        this.countryCode = countryCode;
        this.api_version = api_version;
        this.cvSource = cvSource;
    }

    /**
     * Unknown fields are copied into the builder, so newBuilder().build() returns a message
     * that keeps them.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.password = this.password;
        builder.pubKey = this.pubKey;
        builder.plansID = this.plansID;
        builder.appleFile = this.appleFile;
        builder.platform = this.platform;
        builder.versionApp = this.versionApp;
        builder.countryCode = this.countryCode;
        builder.api_version = this.api_version;
        builder.cvSource = this.cvSource;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof passXmpp)) {
            return false;
        } else {
            passXmpp o = (passXmpp) other;
            // Each nested conditional returns false at the first mismatch, checking the unknown
            // fields first and then the nine fields in tag order. It returns true only when all
            // ten match.
            return !Internal.equals(this.unknownFields(), o.unknownFields()) ? false : (!Internal.equals(this.password, o.password) ? false : (!Internal.equals(this.pubKey, o.pubKey) ? false : (!Internal.equals(this.plansID, o.plansID) ? false : (!Internal.equals(this.appleFile, o.appleFile) ? false : (!Internal.equals(this.platform, o.platform) ? false : (!Internal.equals(this.versionApp, o.versionApp) ? false : (!Internal.equals(this.countryCode, o.countryCode) ? false : (!Internal.equals(this.api_version, o.api_version) ? false : Internal.equals(this.cvSource, o.cvSource)))))))));
        }
    }

    public int hashCode() {
        // The hashCode field is inherited from Message and caches the result. Zero counts as not
        // yet computed, so a message whose real hash is zero recomputes it on every call.
        int result = this.hashCode;
        if (result == 0) {
            // Starts from the unknown fields and folds in each field in tag order with multiplier
            // 37. Overflow wraps as Java int arithmetic does.
            int result_ = this.unknownFields().hashCode();
            result_ = result_ * 37 + (this.password != null ? this.password.hashCode() : 0);
            result_ = result_ * 37 + (this.pubKey != null ? this.pubKey.hashCode() : 0);
            result_ = result_ * 37 + (this.plansID != null ? this.plansID.hashCode() : 0);
            result_ = result_ * 37 + (this.appleFile != null ? this.appleFile.hashCode() : 0);
            result_ = result_ * 37 + (this.platform != null ? this.platform.hashCode() : 0);
            result_ = result_ * 37 + (this.versionApp != null ? this.versionApp.hashCode() : 0);
            result_ = result_ * 37 + (this.countryCode != null ? this.countryCode.hashCode() : 0);
            result_ = result_ * 37 + (this.api_version != null ? this.api_version.hashCode() : 0);
            result_ = result_ * 37 + (this.cvSource != null ? this.cvSource.hashCode() : 0);
            // Stored before returning so later calls skip the ten-step computation.
            this.hashCode = result_;
            result = result_;
        }

        return result;
    }

    public String toString() {
        // Fields are appended in tag order, each with a leading ", " that the final replace turns
        // into the class prefix. With only platform set to "x" the result is passXmpp{platform=x}.
        StringBuilder builder = new StringBuilder();
        if (this.password != null) {
            builder.append(", password=").append(this.password);
        }

        if (this.pubKey != null) {
            builder.append(", pubKey=").append(this.pubKey);
        }

        if (this.plansID != null) {
            builder.append(", plansID=").append(this.plansID);
        }

        if (this.appleFile != null) {
            builder.append(", appleFile=").append(this.appleFile);
        }

        if (this.platform != null) {
            builder.append(", platform=").append(this.platform);
        }

        if (this.versionApp != null) {
            builder.append(", versionApp=").append(this.versionApp);
        }

        if (this.countryCode != null) {
            builder.append(", countryCode=").append(this.countryCode);
        }

        if (this.api_version != null) {
            builder.append(", api_version=").append(this.api_version);
        }

        if (this.cvSource != null) {
            builder.append(", cvSource=").append(this.cvSource);
        }

        // On an empty builder, replace clamps its end to the length and just inserts the prefix,
        // so a message with every field null prints passXmpp{}.
        return builder.replace(0, 2, "passXmpp{").append('}').toString();
    }

    private static final class ProtoAdapter_passXmpp extends ProtoAdapter<passXmpp> {
        ProtoAdapter_passXmpp() {
            super(FieldEncoding.LENGTH_DELIMITED, passXmpp.class);
        }

        public int encodedSize(passXmpp xs) {
            // Sums each present field's tagged size plus the raw unknown bytes, and must agree
            // with encode, which writes the same fields. For example, password "ab" alone costs 4
            // bytes: one tag byte, one length byte and two UTF-8 bytes.
            return (xs.password != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, xs.password) : 0) + (xs.pubKey != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, xs.pubKey) : 0) + (xs.plansID != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, xs.plansID) : 0) + (xs.appleFile != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, xs.appleFile) : 0) + (xs.platform != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, xs.platform) : 0) + (xs.versionApp != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, xs.versionApp) : 0) + (xs.countryCode != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, xs.countryCode) : 0) + (xs.api_version != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, xs.api_version) : 0) + (xs.cvSource != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, xs.cvSource) : 0) + xs.unknownFields().size();
        }

        public void encode(ProtoWriter writer, passXmpp value) throws IOException {
            // Fields go out in ascending tag order 1 to 9, skipping nulls, in the same order
            // encodedSize counts them.
            if (value.password != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.password);
            }

            if (value.pubKey != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.pubKey);
            }

            if (value.plansID != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.plansID);
            }

            if (value.appleFile != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.appleFile);
            }

            if (value.platform != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.platform);
            }

            if (value.versionApp != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.versionApp);
            }

            if (value.countryCode != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 7, value.countryCode);
            }

            if (value.api_version != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 8, value.api_version);
            }

            if (value.cvSource != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.cvSource);
            }

            // Unknown fields decoded earlier are written back unchanged after the known ones.
            writer.writeBytes(value.unknownFields());
        }

        public passXmpp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token must reach endMessage, which happens once nextTag reports -1 for the end
            // of this message.
            long token = reader.beginMessage();

            while (true) {
                // Returning on -1 is the only normal way out of the loop, so any exception from
                // the reader leaves without returning a partial message.
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                // A repeated tag calls the same setter again, so the last occurrence wins.
                switch (tag) {
                    case 1:
                        builder.password(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.pubKey(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.plansID(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.appleFile(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.platform(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        builder.versionApp(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 7:
                        builder.countryCode(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 8:
                        builder.api_version(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 9:
                        builder.cvSource(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Any tag outside 1 to 9 is read raw by its wire type and kept in the
                        // builder, so fields this class does not know survive a decode and
                        // re-encode.
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * newBuilder copies unknown fields, and clearUnknownFields removes them here. Every known
         * field is kept.
         */
        public passXmpp redact(passXmpp value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable holder that decode and newBuilder fill. Its public fields can be set directly or
     * through the chained setters, each of which returns the same builder.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<passXmpp, Builder> {
        public String password;
        public String pubKey;

        public Integer plansID;
        public String appleFile;
        public String platform;
        public String versionApp;
        public String countryCode;
        public Integer api_version;
        public String cvSource;

        public Builder() {
        }

        /**
         * Setters do no checking, and passing null makes a field absent again.
         */
        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder pubKey(String pubKey) {
            this.pubKey = pubKey;
            return this;
        }

        public Builder plansID(Integer plansID) {
            this.plansID = plansID;
            return this;
        }

        public Builder appleFile(String appleFile) {
            this.appleFile = appleFile;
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

        public Builder api_version(Integer api_version) {
            this.api_version = api_version;
            return this;
        }

        public Builder cvSource(String cvSource) {
            this.cvSource = cvSource;
            return this;
        }

        /**
         * Unknown fields reach the message through addUnknownField, as decode uses it, or
         * addUnknownFields, as newBuilder uses it.
         */
        public passXmpp build() {
            // Fields left unset stay null in the message, since no defaults are filled in here.
            return new passXmpp(this.password, this.pubKey, this.plansID, this.appleFile, this.platform, this.versionApp,
                    this.countryCode, this.api_version, this.cvSource, this.buildUnknownFields());
        }
    }
}
