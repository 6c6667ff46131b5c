/*
 * Defines an immutable Wire protobuf message with four optional fields: login (string, tag 1),
 * request and delivery (int32, tags 2 and 3) and msgID (int64, tag 4). It also holds an enum of
 * integer status codes. Values come from the public constructor or the nested Builder, whose
 * build() passes its fields and collected unknown fields to the protected constructor. ADAPTER
 * writes each non-null field in tag order, then the raw unknown-field bytes, and decodes by
 * routing every tag into a Builder.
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

public class csmpMsgConnectionProto extends Message<csmpMsgConnectionProto, csmpMsgConnectionProto.Builder> {
    public static final ProtoAdapter<csmpMsgConnectionProto> ADAPTER = new ProtoAdapter_csmpServiceEncrProto();

    /**
     * Every field is nullable and null means not present: encode skips it, and decode leaves it
     * null if its tag never appears.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String login;
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer request;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer delivery;
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long msgID;

    public csmpMsgConnectionProto(String login, Integer request, Integer delivery, Long msgID) {
        this(login, request, delivery, msgID, ByteString.EMPTY);
    }

    protected csmpMsgConnectionProto(String login, Integer request, Integer delivery, Long msgID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.login = login;
        this.request = request;
        this.delivery = delivery;
        this.msgID = msgID;
    }

    /**
     * Copies all four fields and the unknown fields into a fresh Builder, so changing one field
     * and rebuilding keeps everything else, including tags this class does not read.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.login = this.login;
        builder.request = this.request;
        builder.delivery = this.delivery;
        builder.msgID = this.msgID;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof csmpMsgConnectionProto)) {
            return false;
        } else {
            csmpMsgConnectionProto o = (csmpMsgConnectionProto)other;
            // Unknown fields are compared first, so two messages with the same four values but
            // different unread tags are not equal; two nulls count as equal.
            return !Internal.equals(this.unknownFields(), o.unknownFields())?false:(!Internal.equals(this.login, o.login)?false:(!Internal.equals(this.request, o.request)?false:(!Internal.equals(this.delivery, o.delivery)?false:Internal.equals(this.msgID, o.msgID))));
        }
    }

    public int hashCode() {
        // Reuses the hash cached in the inherited Message field; 0 means not yet computed, so a
        // message whose hash really is 0 recomputes it on every call.
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, with null adding 0;
            // starting from u for the unknown fields with only request=2 set gives
            // (u*37*37+2)*37*37, and overflow wraps silently.
            result = result * 37 + (this.login != null?this.login.hashCode():0);
            result = result * 37 + (this.request != null?this.request.hashCode():0);
            result = result * 37 + (this.delivery != null?this.delivery.hashCode():0);
            result = result * 37 + (this.msgID != null?this.msgID.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(this.login != null) {
            builder.append(", login=").append(this.login);
        }

        if(this.request != null) {
            builder.append(", request=").append(this.request);
        }

        if(this.delivery != null) {
            builder.append(", delivery=").append(this.delivery);
        }

        if(this.msgID != null) {
            builder.append(", msgID=").append(this.msgID);
        }

        // Each present field was appended with a leading ", " that this replace overwrites with
        // the header: login=a and request=1 give csmpMsgConnectionProto{login=a, request=1}, and
        // with no field set the result is csmpMsgConnectionProto{}.
        return builder.replace(0, 2, "csmpMsgConnectionProto{").append('}').toString();
    }
    
    
      /**
       * Named integer status codes; the message's request field is a plain Integer, so nothing in
       * encode or decode checks that a value is one of these codes.
       */
      public enum StatusRequest {

	UNKNOWN_Request(0),
	AcceptQuery(0x01),
	Accepted(0x02),
	Decline(0x03),
	MitmAttack(0x04),
	MACAttack(0x05),
	DecryptMessageError(0x06),
	NewAccept(0x07),
	Delivery(0x08),
	Type(0x09),
	MessageViewed(0x0A),//10
	MessageDelivered(0x0B),
	VoiceMessage(0x0F),
	DeleteMessage(0x0D),
	DeleteContact(0x0E),
	DisableForward(0x10),//16
	EnableForward(0x11),
	DisableCopy(0x12),
	EnableCopy(0x13),
	DisableScreenShot(0x14),//20
	EnableScreenShot(0x15),
	DidScreenShot(0x16),
	DisableForwardName(0x17),
	EnableForwardName(0x18),
	EnableOnline(0x19),//25
	DisableOnline(0x1A),//26
	EnableBlockScreenShot(0x1B), //27
	DisableBlockScreenShot(0x1C);//28

	
	private int value = 0;

	private StatusRequest(int value) {
	    this.value = value;
	}

	public int toInt() {
	    return value;
	}

	@Override
	public String toString() {
	    // Returns the numeric code, not the constant name, so AcceptQuery prints as 1; name()
	    // gives the identifier.
	    return String.valueOf(value);
	}
	
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<csmpMsgConnectionProto, Builder> {
        public String login;
        public Integer request;
        public Integer delivery;
        public Long msgID;

        public Builder() {
        }

        public Builder login(String login) {
            this.login = login;
            return this;
        }

        public Builder request(Integer request) {
            this.request = request;
            return this;
        }

        public Builder delivery(Integer delivery) {
            this.delivery = delivery;
            return this;
        }

        public Builder msgID(Long msgID) {
            this.msgID = msgID;
            return this;
        }

        /**
         * No field is required, so an empty Builder yields a message with all four fields null
         * plus whatever unknown fields were added.
         */
        public csmpMsgConnectionProto build() {
            return new csmpMsgConnectionProto(this.login, this.request, this.delivery, this.msgID, this.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_csmpServiceEncrProto extends ProtoAdapter<csmpMsgConnectionProto> {
        public ProtoAdapter_csmpServiceEncrProto() {
            super(FieldEncoding.LENGTH_DELIMITED, csmpMsgConnectionProto.class);
        }

        public int encodedSize(csmpMsgConnectionProto value) {
            // Adds up tag, length and payload bytes for each present field, plus the raw unknown
            // bytes. For example, login="ab" costs 1 tag + 1 length + 2 = 4 bytes and request=1
            // costs 1 tag + 1 varint = 2, a total of 6. A negative int32 takes ten varint bytes.
            // This sum must agree with encode, because a nested message's length prefix is taken
            // from it.
            return (value.login != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.login):0) + (value.request != null?ProtoAdapter.INT32.encodedSizeWithTag(2, value.request):0) + (value.delivery != null?ProtoAdapter.INT32.encodedSizeWithTag(3, value.delivery):0) + (value.msgID != null?ProtoAdapter.INT64.encodedSizeWithTag(4, value.msgID):0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, csmpMsgConnectionProto value) throws IOException {
            if(value.login != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.login);
            }

            if(value.request != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.request);
            }

            if(value.delivery != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.delivery);
            }

            if(value.msgID != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 4, value.msgID);
            }

            // Unknown fields are written raw after the known ones, so tags kept by decode come
            // back out unchanged.
            writer.writeBytes(value.unknownFields());
        }

        public csmpMsgConnectionProto decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();

            // The outer loop body runs once: the inner loop consumes tags until nextTag returns -1
            // at this message's end, and then the method returns.
            while(true) {
                int tag;
                while((tag = reader.nextTag()) != -1) {
                    switch(tag) {
                    // A repeated tag is not an error; the setter overwrites, so the last
                    // occurrence wins.
                    case 1:
                        builder.login(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.request(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.delivery(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.msgID(ProtoAdapter.INT64.decode(reader));
                        break;
                    default:
                        // Any other tag has its wire encoding read from the field header and its
                        // value decoded raw, then stored so encode can reproduce it.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }

                reader.endMessage(token);
                return builder.build();
            }
        }

        public csmpMsgConnectionProto redact(csmpMsgConnectionProto value) {
            // Keeps all four known fields and drops only the unknown fields, since none of the
            // known fields is marked for redaction.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
