/*
 * Defines an immutable protobuf message of fourteen optional fields, all held as nullable wrapper
 * objects, where null means the field is absent. Values are assembled in the nested Builder and
 * frozen by build, which also carries any unknown fields read off the wire. The private adapter
 * converts between instances and bytes: encodedSize and encode walk the fields in tag order and
 * skip nulls, while decode feeds each tag it reads into a fresh Builder. Equality, hashing and
 * toString cover the same fourteen fields plus the unknown fields, and a nested enum maps message
 * kind names to integer codes.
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
 * Instances are immutable once built; to change a value, call newBuilder, set the field and build
 * a new instance.
 */
public final class structMessageProto extends Message<structMessageProto, structMessageProto.Builder> {
    /**
     * One adapter instance is shared by every message through the constructor; another message can
     * nest this type by naming this field in its WireField adapter string, as tag 12 below does
     * with FileInfoAddon.
     */
    public static final ProtoAdapter<structMessageProto> ADAPTER = new ProtoAdapter_structMessageProto();
    /**
     * The tag numbers identify fields in the encoded bytes and must match the numbers used in
     * encodedSize, encode and decode below. Renaming a field leaves the bytes unchanged, but
     * renumbering one makes existing data land in the wrong field or among the unknown fields.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long idMessageProto;
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer type;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String messageText;
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String comment;
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer timeDeleteMessage;
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long nextIdMessage;
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String replyMsgId;
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean ownerMsgId;
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String userNameForward;
    /**
     * The Builder sets this field through its method intIdMessage, not through a method named
     * after the field, so decode calls intIdMessage for tag 10.
     */
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long intReplyMsgId;
    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long intReplySessionMsgId;
    /**
     * Nested message written as a length-delimited sub-message whose bytes come from
     * FileInfoAddon.ADAPTER.
     */
    @WireField(
            tag = 12,
            adapter = "com.mimero.crypviser.cvcore.protobuf.FileInfoAddon#ADAPTER"
    )
    public final FileInfoAddon fileInfo;
    @WireField(
            tag = 13,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long sessionID;
    /**
     * The Builder sets this field through its method messageAttribute, so decode calls that method
     * for tag 14.
     */
    @WireField(
            tag = 14,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long msgAttribute;

    /**
     * Convenience constructor for callers with no unknown fields to keep; it passes
     * ByteString.EMPTY so the encoded form holds only the fourteen known fields.
     */
    public structMessageProto(Long idMessageProto, Integer type, String messageText, String comment, Integer timeDeleteMessage, Long nextIdMessage, String replyMsgId, Boolean ownerMsgId, String userNameForward, Long intReplyMsgId, Long intReplySessionMsgId, FileInfoAddon fileInfo, Long sessionID, Long msgAttribute) {
        this(idMessageProto, type, messageText, comment, timeDeleteMessage, nextIdMessage, replyMsgId, ownerMsgId, userNameForward, intReplyMsgId, intReplySessionMsgId, fileInfo, sessionID, msgAttribute, ByteString.EMPTY);
    }

    /**
     * Full constructor used by Builder.build. The unknown fields go to the Message base class,
     * where unknownFields() returns them for encode, equals and hashCode.
     */
    public structMessageProto(Long idMessageProto, Integer type, String messageText, String comment, Integer timeDeleteMessage, Long nextIdMessage, String replyMsgId, Boolean ownerMsgId, String userNameForward, Long intReplyMsgId, Long intReplySessionMsgId, FileInfoAddon fileInfo, Long sessionID, Long msgAttribute, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.idMessageProto = idMessageProto;
        this.type = type;
        this.messageText = messageText;
        this.comment = comment;
        this.timeDeleteMessage = timeDeleteMessage;
        this.nextIdMessage = nextIdMessage;
        this.replyMsgId = replyMsgId;
        this.ownerMsgId = ownerMsgId;
        this.userNameForward = userNameForward;
        this.intReplyMsgId = intReplyMsgId;
        this.intReplySessionMsgId = intReplySessionMsgId;
        this.fileInfo = fileInfo;
        this.sessionID = sessionID;
        this.msgAttribute = msgAttribute;
    }

    /**
     * Copies every field and the unknown fields into a new Builder, so build() on the untouched
     * copy gives a message equal to this one. fileInfo is copied as a reference, so both messages
     * point to the same nested object.
     */
    public structMessageProto.Builder newBuilder() {
        structMessageProto.Builder builder = new structMessageProto.Builder();
        builder.idMessageProto = this.idMessageProto;
        builder.type = this.type;
        builder.messageText = this.messageText;
        builder.comment = this.comment;
        builder.timeDeleteMessage = this.timeDeleteMessage;
        builder.nextIdMessage = this.nextIdMessage;
        builder.replyMsgId = this.replyMsgId;
        builder.ownerMsgId = this.ownerMsgId;
        builder.userNameForward = this.userNameForward;
        builder.intReplyMsgId = this.intReplyMsgId;
        builder.intReplySessionMsgId = this.intReplySessionMsgId;
        builder.fileInfo = this.fileInfo;
        builder.sessionID = this.sessionID;
        builder.addUnknownFields(this.unknownFields());
        builder.msgAttribute = this.msgAttribute;
        return builder;
    }

    /**
     * Two messages are equal only when their unknown fields and all fourteen known fields match
     * pairwise; a message that kept an unknown tag is therefore not equal to one that dropped it.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof structMessageProto)) {
            return false;
        } else {
            structMessageProto o = (structMessageProto)other;
            return Internal.equals(this.unknownFields(), o.unknownFields()) && Internal.equals(this.idMessageProto, o.idMessageProto) && Internal.equals(this.type, o.type) && Internal.equals(this.messageText, o.messageText) && Internal.equals(this.comment, o.comment) && Internal.equals(this.timeDeleteMessage, o.timeDeleteMessage) && Internal.equals(this.nextIdMessage, o.nextIdMessage) && Internal.equals(this.replyMsgId, o.replyMsgId) && Internal.equals(this.ownerMsgId, o.ownerMsgId) && Internal.equals(this.userNameForward, o.userNameForward) && Internal.equals(this.intReplyMsgId, o.intReplyMsgId) && Internal.equals(this.intReplySessionMsgId, o.intReplySessionMsgId) && Internal.equals(this.fileInfo, o.fileInfo) && Internal.equals(this.sessionID, o.sessionID) && Internal.equals(this.msgAttribute, o.msgAttribute);
        }
    }

    /**
     * The hash is computed once and stored in the hashCode field of the base class; later calls
     * return the stored value. A result that works out to exactly 0 is indistinguishable from "not
     * yet computed", so it is recomputed on each call.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Folds each field in order as result = result * 37 + fieldHash, with null fields
            // adding 0. For example, a running value of 2 followed by a field hashing to 5 gives 2
            // * 37 + 5 = 79. Int overflow wraps silently, which is acceptable for a hash.
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.idMessageProto != null ? this.idMessageProto.hashCode() : 0);
            result = result * 37 + (this.type != null ? this.type.hashCode() : 0);
            result = result * 37 + (this.messageText != null ? this.messageText.hashCode() : 0);
            result = result * 37 + (this.comment != null ? this.comment.hashCode() : 0);
            result = result * 37 + (this.timeDeleteMessage != null ? this.timeDeleteMessage.hashCode() : 0);
            result = result * 37 + (this.nextIdMessage != null ? this.nextIdMessage.hashCode() : 0);
            result = result * 37 + (this.replyMsgId != null ? this.replyMsgId.hashCode() : 0);
            result = result * 37 + (this.ownerMsgId != null ? this.ownerMsgId.hashCode() : 0);
            result = result * 37 + (this.userNameForward != null ? this.userNameForward.hashCode() : 0);
            result = result * 37 + (this.intReplyMsgId != null ? this.intReplyMsgId.hashCode() : 0);
            result = result * 37 + (this.intReplySessionMsgId != null ? this.intReplySessionMsgId.hashCode() : 0);
            result = result * 37 + (this.fileInfo != null ? this.fileInfo.hashCode() : 0);
            result = result * 37 + (this.sessionID != null ? this.sessionID.hashCode() : 0);
            result = result * 37 + (this.msgAttribute != null ? this.msgAttribute.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Each present field adds ", name=value" and null fields add nothing, so the output lists only
     * the fields that are set.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.idMessageProto != null) {
            builder.append(", idMessageProto=");
            builder.append(this.idMessageProto);
        }

        if (this.type != null) {
            builder.append(", type=");
            builder.append(this.type);
        }

        if (this.messageText != null) {
            builder.append(", messageText=");
            builder.append(this.messageText);
        }

        if (this.comment != null) {
            builder.append(", comment=");
            builder.append(this.comment);
        }

        if (this.timeDeleteMessage != null) {
            builder.append(", timeDeleteMessage=");
            builder.append(this.timeDeleteMessage);
        }

        if (this.nextIdMessage != null) {
            builder.append(", nextIdMessage=");
            builder.append(this.nextIdMessage);
        }

        if (this.replyMsgId != null) {
            builder.append(", replyMsgId=");
            builder.append(this.replyMsgId);
        }

        if (this.ownerMsgId != null) {
            builder.append(", ownerMsgId=");
            builder.append(this.ownerMsgId);
        }

        if (this.userNameForward != null) {
            builder.append(", userNameForward=");
            builder.append(this.userNameForward);
        }

        if (this.intReplyMsgId != null) {
            builder.append(", intReplyMsgId=");
            builder.append(this.intReplyMsgId);
        }

        if (this.intReplySessionMsgId != null) {
            builder.append(", intReplySessionMsgId=");
            builder.append(this.intReplySessionMsgId);
        }

        if (this.fileInfo != null) {
            builder.append(", fileInfo=");
            builder.append(this.fileInfo);
        }

        if (this.sessionID != null) {
            builder.append(", sessionID=");
            builder.append(this.sessionID);
        }

        if (this.msgAttribute != null) {
            builder.append(", msgAttribute=");
            builder.append(this.msgAttribute);
        }

        // Replaces the leading ", " of the first entry with the class prefix. With only type set
        // to 3, ", type=3" becomes "structMessageProto{type=3}". With no fields set the buffer is
        // empty, the replace range shrinks to nothing and the result is "structMessageProto{}".
        return builder.replace(0, 2, "structMessageProto{").append('}').toString();
    }

    /**
     * Length-delimited adapter: when this message sits inside another one, it is written as a
     * length prefix followed by the bytes that encode produces.
     */
    private static final class ProtoAdapter_structMessageProto extends ProtoAdapter<structMessageProto> {
        ProtoAdapter_structMessageProto() {
            super(FieldEncoding.LENGTH_DELIMITED, structMessageProto.class);
        }

        /**
         * Adds the tagged size of each non-null field to the byte count of the unknown fields. The
         * total must equal exactly what encode writes, because a containing message uses it as the
         * length prefix; any field added to encode must be added here as well.
         */
        public int encodedSize(structMessageProto value) {
            return (value.idMessageProto != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.idMessageProto) : 0) + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.type) : 0) + (value.messageText != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.messageText) : 0) + (value.comment != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.comment) : 0) + (value.timeDeleteMessage != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.timeDeleteMessage) : 0) + (value.nextIdMessage != null ? ProtoAdapter.INT64.encodedSizeWithTag(6, value.nextIdMessage) : 0) + (value.replyMsgId != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.replyMsgId) : 0) + (value.ownerMsgId != null ? ProtoAdapter.BOOL.encodedSizeWithTag(8, value.ownerMsgId) : 0) + (value.userNameForward != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.userNameForward) : 0) + (value.intReplyMsgId != null ? ProtoAdapter.INT64.encodedSizeWithTag(10, value.intReplyMsgId) : 0) + (value.intReplySessionMsgId != null ? ProtoAdapter.INT64.encodedSizeWithTag(11, value.intReplySessionMsgId) : 0) + (value.fileInfo != null ? FileInfoAddon.ADAPTER.encodedSizeWithTag(12, value.fileInfo) : 0) + (value.sessionID != null ? ProtoAdapter.INT64.encodedSizeWithTag(13, value.sessionID) : 0) + (value.msgAttribute != null ? ProtoAdapter.INT64.encodedSizeWithTag(14, value.msgAttribute) : 0) + value.unknownFields().size();
        }

        /**
         * Writes fields in ascending tag order and skips nulls, so an absent field takes no bytes.
         * A field set to its default, such as type 0, is still written because only null is
         * skipped.
         */
        public void encode(ProtoWriter writer, structMessageProto value) throws IOException {
            if (value.idMessageProto != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.idMessageProto);
            }

            if (value.type != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type);
            }

            if (value.messageText != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.messageText);
            }

            if (value.comment != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.comment);
            }

            if (value.timeDeleteMessage != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 5, value.timeDeleteMessage);
            }

            if (value.nextIdMessage != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 6, value.nextIdMessage);
            }

            if (value.replyMsgId != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 7, value.replyMsgId);
            }

            if (value.ownerMsgId != null) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.ownerMsgId);
            }

            if (value.userNameForward != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.userNameForward);
            }

            if (value.intReplyMsgId != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 10, value.intReplyMsgId);
            }

            if (value.intReplySessionMsgId != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 11, value.intReplySessionMsgId);
            }

            if (value.fileInfo != null) {
                FileInfoAddon.ADAPTER.encodeWithTag(writer, 12, value.fileInfo);
            }

            if (value.sessionID != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 13, value.sessionID);
            }

            if (value.msgAttribute != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 14, value.msgAttribute);
            }

            // Unknown fields are written back unchanged after the known ones, so a decode and
            // re-encode round trip keeps tags that this class does not know.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads tagged values until the end of this message's bytes and fills a new Builder. The
         * message is built only at the end, so a read error mid-stream throws IOException and
         * yields no partial message.
         */
        public structMessageProto decode(ProtoReader reader) throws IOException {
            structMessageProto.Builder builder = new structMessageProto.Builder();
            // The token marks this message's boundary. endMessage needs it back so the reader can
            // check that nested reads stopped exactly at the length that was declared.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                // A tag of -1 means the reader has reached the end of this message's bytes.
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                // A tag that appears twice replaces the earlier value, because each Builder setter
                // overwrites its field. For tag 12 this means the last FileInfoAddon wins and is
                // not merged with earlier ones.
                switch(tag) {
                    case 1:
                        builder.idMessageProto(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 2:
                        builder.type(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.messageText(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.comment(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.timeDeleteMessage(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 6:
                        builder.nextIdMessage(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 7:
                        builder.replyMsgId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 8:
                        builder.ownerMsgId(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 9:
                        builder.userNameForward(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 10:
                        // Tag 10 is stored in intReplyMsgId through the Builder method
                        // intIdMessage.
                        builder.intIdMessage(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 11:
                        builder.intReplySessionMsgId(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 12:
                        builder.fileInfo(FileInfoAddon.ADAPTER.decode(reader));
                        break;
                    case 13:
                        builder.sessionID(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 14:
                        builder.messageAttribute(ProtoAdapter.INT64.decode(reader));
                        break;
                    // For an unrecognized tag, the wire encoding is peeked, the raw value is
                    // decoded with the matching raw adapter and kept in the builder, so encode can
                    // write it back later.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Keeps every scalar field as it is, replaces fileInfo with FileInfoAddon's own redacted
         * copy when one is present, and discards all unknown fields.
         */
        public structMessageProto redact(structMessageProto value) {
            structMessageProto.Builder builder = value.newBuilder();
            if (builder.fileInfo != null) {
                builder.fileInfo = FileInfoAddon.ADAPTER.redact(builder.fileInfo);
            }

            // Unknown fields are cleared because their contents cannot be inspected, so the
            // redacted message holds only fields with known meaning.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * A mutable counterpart to the message. Its fields are public so that the adapter's redact can
     * read and replace fileInfo directly; each setter returns this so calls can be chained.
     */
    public static final class Builder extends Message.Builder<structMessageProto, structMessageProto.Builder> {
        /**
         * Every field starts as null, so any field that is never set stays absent in the built
         * message and is not encoded.
         */
        public Long idMessageProto;
        public Integer type;
        public String messageText;
        public String comment;
        public Integer timeDeleteMessage;
        public Long nextIdMessage;
        public String replyMsgId;
        public Boolean ownerMsgId;
        public String userNameForward;
        public Long intReplyMsgId;
        public Long intReplySessionMsgId;
        public FileInfoAddon fileInfo;
        public Long sessionID;
        public Long msgAttribute;

        public Builder() {
        }

        public structMessageProto.Builder idMessageProto(Long idMessageProto) {
            this.idMessageProto = idMessageProto;
            return this;
        }

        public structMessageProto.Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public structMessageProto.Builder messageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public structMessageProto.Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public structMessageProto.Builder timeDeleteMessage(Integer timeDeleteMessage) {
            this.timeDeleteMessage = timeDeleteMessage;
            return this;
        }

        public structMessageProto.Builder nextIdMessage(Long nextIdMessage) {
            this.nextIdMessage = nextIdMessage;
            return this;
        }

        public structMessageProto.Builder replyMsgId(String replyMsgId) {
            this.replyMsgId = replyMsgId;
            return this;
        }

        public structMessageProto.Builder ownerMsgId(Boolean ownerMsgId) {
            this.ownerMsgId = ownerMsgId;
            return this;
        }

        public structMessageProto.Builder userNameForward(String userNameForward) {
            this.userNameForward = userNameForward;
            return this;
        }

        /**
         * Named differently from the field it sets: the value goes into intReplyMsgId, tag 10.
         */
        public structMessageProto.Builder intIdMessage(Long intIdMessage) {
            this.intReplyMsgId = intIdMessage;
            return this;
        }

        public structMessageProto.Builder intReplySessionMsgId(Long intReplySessionMsgId) {
            this.intReplySessionMsgId = intReplySessionMsgId;
            return this;
        }

        public structMessageProto.Builder fileInfo(FileInfoAddon fileInfo) {
            this.fileInfo = fileInfo;
            return this;
        }

        public structMessageProto.Builder sessionID(Long sessionID) {
            this.sessionID = sessionID;
            return this;
        }

        /**
         * Named differently from the field it sets: the value goes into msgAttribute, tag 14.
         */
        public structMessageProto.Builder messageAttribute(Long msgAttribute) {
            this.msgAttribute = msgAttribute;
            return this;
        }

        /**
         * Snapshots the current field values and the collected unknown fields into an immutable
         * message; the builder can keep being changed and built again afterwards without affecting
         * earlier results.
         */
        public structMessageProto build() {
            return new structMessageProto(this.idMessageProto, this.type, this.messageText, this.comment, this.timeDeleteMessage, this.nextIdMessage, this.replyMsgId, this.ownerMsgId, this.userNameForward, this.intReplyMsgId, this.intReplySessionMsgId, this.fileInfo, this.sessionID, this.msgAttribute, this.buildUnknownFields());
        }
    }

    /**
     * Associates each message kind name with the integer given in its declaration, running from
     * TEXT at 0 to USERTOOKSCREENSHOT at 13.
     */
    public enum typeMessage {
        TEXT(0),
        LOCATION(1),
        SERVICE(2),
        IMAGE(3),
        VIDEO(4),
        AUDIO(5),
        CSMP(6),
        DATE(7),
        AVATAR(8),
        CALL(9),
        IMAGEGIF(10),
        WEBURL(11),
        DATAFILE(12),
        USERTOOKSCREENSHOT(13);

        private Integer value;

        private typeMessage(Integer value) {
            this.value = value;
        }

        /**
         * Returns the integer given in the declaration instead of the ordinal, so, for example,
         * IMAGE.toInt() returns 3 even if the constants are later reordered.
         */
        public Integer toInt() {
            return this.value;
        }
    }
}
