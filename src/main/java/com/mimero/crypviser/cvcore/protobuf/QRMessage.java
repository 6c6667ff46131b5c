/*
 * Holds three flags, several byte strings and an account name, and converts them to and from the
 * protobuf wire format through the Wire library. Callers build an instance with a constructor or
 * the Builder, or call loadEncodedText, which turns Base64 text into bytes and hands them to
 * ADAPTER. The nested adapter writes the fields in tag order and then appends any unknown fields.
 * The three flags are always written; the other fields are written only when non-null. Decoding
 * fills a Builder tag by tag and builds an immutable instance, so unknown fields survive a decode
 * and re-encode.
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

import org.jivesoftware.smack.util.stringencoder.Base64;

import timber.log.Timber;

public final class QRMessage extends Message<QRMessage, QRMessage.Builder> {
    /**
     * The single adapter used both by the constructors, through the Message superclass, and by
     * loadEncodedText. Its class declares no fields, so one shared instance serves every message.
     */
    public static final ProtoAdapter<QRMessage> ADAPTER = new ProtoAdapter_QRMessageEncr();

    /**
     * Tags 1 to 10 are each value's identity on the wire. The adapter repeats these numbers by
     * hand in encodedSize, encode and decode, so any change here must be made in all three places,
     * and bytes encoded under the old numbers would no longer decode into the same fields.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            tag = 1
    )
    public final boolean hideAvatar;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            tag = 2
    )
    public final boolean askPassword;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            tag = 3
    )
    public final boolean askTouchID;

    /**
     * This field, the other byte fields and accountName may be null, which means absent. The
     * adapter skips null fields when encoding, and decode leaves a field null when its tag never
     * appears.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            tag = 4
    )
    public final ByteString saltForHash;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            tag = 5
    )
    public final ByteString adminPrvKey;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            tag = 6
    )
    public final ByteString ownerPrvKey;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            tag = 7
    )
    public final ByteString ownerPubKey;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 8
    )
    public final String accountName;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            tag = 9
    )
    public final ByteString dbPassword;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            tag = 10
    )
    public final ByteString xmppPassword;

    public QRMessage(boolean hideAvatar,
                     boolean askPassword,
                     boolean askTouchID,
                     ByteString saltForHash,
                     ByteString adminPrvKey,
                     ByteString ownerPrvKey,
                     ByteString ownerPubKey,
                     String accountName,
                     ByteString dbPassword,
                     ByteString xmppPassword) {
        // Built without unknown fields.
        this(hideAvatar, askPassword, askTouchID, saltForHash, adminPrvKey, ownerPrvKey, ownerPubKey, accountName, dbPassword, xmppPassword, ByteString.EMPTY);
    }

    /**
     * Every other way of creating an instance ends here, including Builder.build and the adapter's
     * decode. Values are stored exactly as given, with no null checks.
     */
    public QRMessage(boolean hideAvatar,
                     boolean askPassword,
                     boolean askTouchID,
                     ByteString saltForHash,
                     ByteString adminPrvKey,
                     ByteString ownerPrvKey,
                     ByteString ownerPubKey,
                     String accountName,
                     ByteString dbPassword,
                     ByteString xmppPassword,
                     ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.hideAvatar = hideAvatar;
        this.askPassword = askPassword;
        this.askTouchID = askTouchID;
        this.saltForHash = saltForHash;
        this.adminPrvKey = adminPrvKey;
        this.ownerPrvKey = ownerPrvKey;
        this.ownerPubKey = ownerPubKey;
        this.accountName = accountName;
        this.dbPassword = dbPassword;
        this.xmppPassword = xmppPassword;
    }

    /**
     * Copies all ten fields and the unknown fields into a fresh Builder, so calling build on it
     * unchanged gives a message equal to this one.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.hideAvatar = hideAvatar;
        builder.askPassword = askPassword;
        builder.askTouchID = askTouchID;
        builder.saltForHash = saltForHash;
        builder.adminPrvKey = adminPrvKey;
        builder.ownerPrvKey = ownerPrvKey;
        builder.ownerPubKey = ownerPubKey;
        builder.accountName = accountName;
        builder.dbPassword = dbPassword;
        builder.xmppPassword = xmppPassword;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof QRMessage)) return false;
        QRMessage o = (QRMessage) other;
        // Unknown fields are compared first and then each declared field, so two messages that
        // differ only in an unrecognised tag are not equal.
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(hideAvatar, o.hideAvatar)
                && Internal.equals(askPassword, o.askPassword)
                && Internal.equals(askTouchID, o.askTouchID)
                && Internal.equals(saltForHash, o.saltForHash)
                && Internal.equals(adminPrvKey, o.adminPrvKey)
                && Internal.equals(ownerPrvKey, o.ownerPrvKey)
                && Internal.equals(ownerPubKey, o.ownerPubKey)
                && Internal.equals(accountName, o.accountName)
                && Internal.equals(dbPassword, o.dbPassword)
                && Internal.equals(xmppPassword, o.xmppPassword);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the superclass field, where 0 means not yet computed, and only the
        // unknown fields feed into it. Messages that are equal have equal unknown fields, so their
        // hashes match. If the computed value happens to be 0, it is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every entry starts with ", ". Because hideAvatar is always appended, there are always
        // two leading characters for the final replace to turn into "QRMessage{". Example:
        // "QRMessage{hideAvatar=false, askPassword=true, askTouchID=false}".
        builder.append(", hideAvatar=").append(hideAvatar);
        builder.append(", askPassword=").append(askPassword);
        builder.append(", askTouchID=").append(askTouchID);
        if (saltForHash != null) builder.append(", saltForHash=").append(saltForHash);
        if (adminPrvKey != null) builder.append(", adminPrvKey=").append(adminPrvKey);
        if (ownerPrvKey != null) builder.append(", ownerPrvKey=").append(ownerPrvKey);
        if (ownerPubKey != null) builder.append(", ownerPubKey=").append(ownerPubKey);
        if (accountName != null) builder.append(", accountName=").append(accountName);
        if (dbPassword != null) builder.append(", dbPassword=").append(dbPassword);
        if (xmppPassword != null) builder.append(", xmppPassword=").append(xmppPassword);
        return builder.replace(0, 2, "QRMessage{").append('}').toString();
    }

    /**
     * Mutable collector used by decode and by callers. Unset flags stay false and unset byte or
     * string fields stay null, matching what decode produces when those tags are missing.
     */
    public static final class Builder extends Message.Builder<QRMessage, Builder> {
        boolean hideAvatar;

        boolean askPassword;

        boolean askTouchID;

        ByteString saltForHash;

        ByteString adminPrvKey;

        ByteString ownerPrvKey;

        ByteString ownerPubKey;

        String accountName;

        ByteString dbPassword;

        ByteString xmppPassword;

        public Builder hideAvatar(boolean hideAvatar) {
            this.hideAvatar = hideAvatar;
            return this;
        }

        public Builder askPassword(boolean askPassword) {
            this.askPassword = askPassword;
            return this;
        }

        public Builder askTouchID(boolean askTouchID) {
            this.askTouchID = askTouchID;
            return this;
        }

        public Builder saltForHash(ByteString saltForHash) {
            this.saltForHash = saltForHash;
            return this;
        }

        public Builder adminPrvKey(ByteString adminPrvKey) {
            this.adminPrvKey = adminPrvKey;
            return this;
        }

        public Builder ownerPrvKey(ByteString ownerPrvKey) {
            this.ownerPrvKey = ownerPrvKey;
            return this;
        }

        public Builder ownerPubKey(ByteString ownerPubKey) {
            this.ownerPubKey = ownerPubKey;
            return this;
        }

        public Builder accountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder dbPassword(ByteString dbPassword) {
            this.dbPassword = dbPassword;
            return this;
        }

        public Builder xmppPassword(ByteString xmppPassword) {
            this.xmppPassword = xmppPassword;
            return this;
        }

        @Override
        public QRMessage build() {
            // Hands over the unknown fields gathered through addUnknownField or addUnknownFields,
            // so anything decode could not match is carried into the new message.
            return new QRMessage(hideAvatar,
                    askPassword,
                    askTouchID,
                    saltForHash,
                    adminPrvKey,
                    ownerPrvKey,
                    ownerPubKey,
                    accountName,
                    dbPassword,
                    xmppPassword,
                    super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_QRMessageEncr extends ProtoAdapter<QRMessage> {
        public ProtoAdapter_QRMessageEncr() {
            // Messages are length-delimited on the wire, which is how they are framed when
            // embedded as a field of another message.
            super(
                    FieldEncoding.LENGTH_DELIMITED,
                    QRMessage.class);
        }

        @Override
        public int encodedSize(QRMessage value) {
            // Must agree byte for byte with encode. For example, one flag costs 2 bytes (one tag
            // byte and one value byte), so the three flags add 6. A 16-byte value under tag 4 adds
            // 18 (tag, length and payload). Tag 10 still fits in one tag byte.
            return BOOL.encodedSizeWithTag(1, value.hideAvatar)
                    + BOOL.encodedSizeWithTag(2, value.askPassword)
                    + BOOL.encodedSizeWithTag(3, value.askTouchID)
                    + (value.saltForHash != null ? BYTES.encodedSizeWithTag(4, value.saltForHash) : 0)
                    + (value.adminPrvKey != null ? BYTES.encodedSizeWithTag(5, value.adminPrvKey) : 0)
                    + (value.ownerPrvKey != null ? BYTES.encodedSizeWithTag(6, value.ownerPrvKey) : 0)
                    + (value.ownerPubKey != null ? BYTES.encodedSizeWithTag(7, value.ownerPubKey) : 0)
                    + (value.accountName != null ? STRING.encodedSizeWithTag(8, value.accountName) : 0)
                    + (value.dbPassword != null ? BYTES.encodedSizeWithTag(9, value.dbPassword) : 0)
                    + (value.xmppPassword != null ? BYTES.encodedSizeWithTag(10, value.xmppPassword) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, QRMessage value) throws IOException {
            // The flags are written even when false, so an encoded message always contains tags 1
            // to 3.
            BOOL.encodeWithTag(writer, 1, value.hideAvatar);
            BOOL.encodeWithTag(writer, 2, value.askPassword);
            BOOL.encodeWithTag(writer, 3, value.askTouchID);
            if (value.saltForHash != null) BYTES.encodeWithTag(writer, 4, value.saltForHash);
            if (value.adminPrvKey != null) BYTES.encodeWithTag(writer, 5, value.adminPrvKey);
            if (value.ownerPrvKey != null) BYTES.encodeWithTag(writer, 6, value.ownerPrvKey);
            if (value.ownerPubKey != null) BYTES.encodeWithTag(writer, 7, value.ownerPubKey);
            if (value.accountName != null) STRING.encodeWithTag(writer, 8, value.accountName);
            if (value.dbPassword != null) BYTES.encodeWithTag(writer, 9, value.dbPassword);
            if (value.xmppPassword != null) BYTES.encodeWithTag(writer, 10, value.xmppPassword);
            // Unknown fields go last, after tag 10, in the form they were read.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public QRMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token returned by beginMessage must be passed to endMessage after the loop,
            // which marks where this message's bytes end.
            long token = reader.beginMessage();
            // nextTag returns -1 once the message's bytes are used up. Tags may arrive in any
            // order.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // Each setter only assigns a value, so if a tag appears twice, the later
                        // value replaces the earlier one.
                        builder.hideAvatar(BOOL.decode(reader));
                        break;
                    case 2:
                        builder.askPassword(BOOL.decode(reader));
                        break;
                    case 3:
                        builder.askTouchID(BOOL.decode(reader));
                        break;
                    case 4:
                        builder.saltForHash(BYTES.decode(reader));
                        break;
                    case 5:
                        builder.adminPrvKey(BYTES.decode(reader));
                        break;
                    case 6:
                        builder.ownerPrvKey(BYTES.decode(reader));
                        break;
                    case 7:
                        builder.ownerPubKey(BYTES.decode(reader));
                        break;
                    case 8:
                        builder.accountName(STRING.decode(reader));
                        break;
                    case 9:
                        builder.dbPassword(BYTES.decode(reader));
                        break;
                    case 10:
                        builder.xmppPassword(BYTES.decode(reader));
                        break;
                    default:
                        // Any unrecognised tag is read in its own wire encoding and stored as an
                        // unknown field instead of being dropped, so encode can write it back out.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            // Reached only after nextTag reports the end of the message.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public QRMessage redact(QRMessage value) {
            // Keeps all ten declared fields and removes only the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Decodes Base64 text into the bytes of an encoded message and parses them with ADAPTER. Any
     * exception thrown by the Base64 step or by the parse is caught and logged, and the method
     * then returns null. Callers must therefore check for null rather than expect an exception.
     */
    public static QRMessage loadEncodedText(String encodedText) {
        QRMessage qrMessage = null;
        try {
            qrMessage = QRMessage.ADAPTER.decode(Base64.decode(encodedText));
        } catch (Exception e) {
            // Logs a fixed message and then the exception itself. The input text is not logged.
            Timber.e("Exception in loadEncodedText");
            Timber.e(e);
        }

        return qrMessage;
    }
}
