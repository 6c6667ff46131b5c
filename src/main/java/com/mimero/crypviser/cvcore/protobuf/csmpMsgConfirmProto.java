/*
 * Wire message with one optional byte field at tag 1. Instances are immutable and are built either
 * directly or through Builder. ADAPTER writes tag 1 when it is present and then the preserved
 * unknown-field bytes, and decode reads tags back into a Builder. equals and hashCode include the
 * unknown fields, so a decode and encode round trip keeps messages equal.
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
 * CSMP confirm (GenericMessage macrProto), the last message of the csmp exchange after
 * csmpMsgDh2Proto, which carries MACI. A null field is absent on the wire and in toString.
 */
public final class csmpMsgConfirmProto extends Message<csmpMsgConfirmProto, csmpMsgConfirmProto.Builder> {
	/**
	 * Passed to super by the constructor, so Message's own encoding goes through
	 * ProtoAdapter_csmpMsgConfirmProto.
	 */
	public static final ProtoAdapter<csmpMsgConfirmProto> ADAPTER = new ProtoAdapter_csmpMsgConfirmProto();

	private static final long serialVersionUID = 0L;

	/**
	 * Not applied by build, so an unset field stays null rather than empty.
	 */
	public static final ByteString DEFAULT_MACRMSGCONFIRMPROTO = ByteString.EMPTY;

	/**
	 * MACR: the responder's MAC
	 */
	@WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#BYTES")
	public final ByteString macrMsgConfirmProto;

	/**
	 * No unknown fields, so encode writes only tag 1, or nothing at all when the MAC is null.
	 */
	public csmpMsgConfirmProto(ByteString macrMsgConfirmProto) {
		this(macrMsgConfirmProto, ByteString.EMPTY);
	}

	public csmpMsgConfirmProto(ByteString macrMsgConfirmProto, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.macrMsgConfirmProto = macrMsgConfirmProto;
	}

	/**
	 * Copies the MAC reference and the unknown fields, so that build() on an untouched builder
	 * gives an equal message.
	 */
	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.macrMsgConfirmProto = macrMsgConfirmProto;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof csmpMsgConfirmProto))
			return false;
		csmpMsgConfirmProto o = (csmpMsgConfirmProto) other;
		// Unknown fields come first: the same MAC with different unrecognised tags is not equal.
		// Two null MACs count as equal.
		return Internal.equals(unknownFields(), o.unknownFields())
				&& Internal.equals(macrMsgConfirmProto, o.macrMsgConfirmProto);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, where 0 means not yet computed. For
		// example, an unknown-field hash of 2 and a null MAC give 2 * 37 + 0 = 74.
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + (macrMsgConfirmProto != null ? macrMsgConfirmProto.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (macrMsgConfirmProto != null)
			builder.append(", macrMsgConfirmProto=").append(macrMsgConfirmProto);
		// replace(0, 2) drops the leading ", "; with no MAC set, the result is
		// "csmpMsgConfirmProto{}".
		return builder.replace(0, 2, "csmpMsgConfirmProto{").append('}').toString();
	}

	/**
	 * build checks nothing, so the MAC may stay null.
	 */
	public static final class Builder extends Message.Builder<csmpMsgConfirmProto, Builder> {
		public ByteString macrMsgConfirmProto;

		public Builder() {
		}

		/**
		 * MACR: the responder's MAC
		 */
		public Builder macrMsgConfirmProto(ByteString macrMsgConfirmProto) {
			this.macrMsgConfirmProto = macrMsgConfirmProto;
			return this;
		}

		@Override
		public csmpMsgConfirmProto build() {
			return new csmpMsgConfirmProto(macrMsgConfirmProto, buildUnknownFields());
		}
	}

	private static final class ProtoAdapter_csmpMsgConfirmProto extends ProtoAdapter<csmpMsgConfirmProto> {
		ProtoAdapter_csmpMsgConfirmProto() {
			// Length-delimited, because when nested the message is written as a length prefix from
			// encodedSize followed by its bytes.
			super(FieldEncoding.LENGTH_DELIMITED, csmpMsgConfirmProto.class);
		}

		@Override
		public int encodedSize(csmpMsgConfirmProto value) {
			// Must match encode byte for byte: it is the length prefix inside GenericMessage.
			return (value.macrMsgConfirmProto != null
					? ProtoAdapter.BYTES.encodedSizeWithTag(1, value.macrMsgConfirmProto) : 0)
					+ value.unknownFields().size();
		}

		@Override
		public void encode(ProtoWriter writer, csmpMsgConfirmProto value) throws IOException {
			// An empty non-null MAC is still written as tag 1 with zero length, which is unlike
			// null.
			if (value.macrMsgConfirmProto != null)
				ProtoAdapter.BYTES.encodeWithTag(writer, 1, value.macrMsgConfirmProto);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public csmpMsgConfirmProto decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			// beginMessage bounds the read, and nextTag returns -1 at the end of this message. The
			// token has to be handed to endMessage.
			long token = reader.beginMessage();
			for (int tag; (tag = reader.nextTag()) != -1;) {
				switch (tag) {
				case 1:
					// A repeated tag 1 overwrites the earlier value, so the last one wins.
					builder.macrMsgConfirmProto(ProtoAdapter.BYTES.decode(reader));
					break;
				default:
					// Unknown tags are kept with their wire type and written back by encode.
					FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					Object value = fieldEncoding.rawProtoAdapter().decode(reader);
					builder.addUnknownField(tag, fieldEncoding, value);
				}
			}
			reader.endMessage(token);
			return builder.build();
		}

		@Override
		public csmpMsgConfirmProto redact(csmpMsgConfirmProto value) {
			Builder builder = value.newBuilder();
			// Only unknown fields are removed; the byte field is kept.
			builder.clearUnknownFields();
			return builder.build();
		}
	}
}
