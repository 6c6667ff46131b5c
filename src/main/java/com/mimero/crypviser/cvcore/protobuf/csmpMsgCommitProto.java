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
 * CSMP commit (GenericMessage commitProto), the first message of the csmp exchange before
 * csmpMsgDh1Proto and csmpMsgDh2Proto. A null field is absent on the wire and in toString.
 */
public final class csmpMsgCommitProto extends Message<csmpMsgCommitProto, csmpMsgCommitProto.Builder> {
	public static final ProtoAdapter<csmpMsgCommitProto> ADAPTER = new ProtoAdapter_csmpMsgCommitProto();

	private static final long serialVersionUID = 0L;

	/**
	 * Not applied by build, so an unset field stays null rather than empty.
	 */
	public static final ByteString DEFAULT_HVIMSGCOMMITPROTO = ByteString.EMPTY;

	/**
	 * HVI: the initiator's hash commitment to its DH part
	 */
	@WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#BYTES")
	public final ByteString hviMsgCommitProto;

	public csmpMsgCommitProto(ByteString hviMsgCommitProto) {
		this(hviMsgCommitProto, ByteString.EMPTY);
	}

	public csmpMsgCommitProto(ByteString hviMsgCommitProto, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.hviMsgCommitProto = hviMsgCommitProto;
	}

	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.hviMsgCommitProto = hviMsgCommitProto;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof csmpMsgCommitProto))
			return false;
		csmpMsgCommitProto o = (csmpMsgCommitProto) other;
		return Internal.equals(unknownFields(), o.unknownFields())
				&& Internal.equals(hviMsgCommitProto, o.hviMsgCommitProto);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + (hviMsgCommitProto != null ? hviMsgCommitProto.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (hviMsgCommitProto != null)
			builder.append(", hviMsgCommitProto=").append(hviMsgCommitProto);
		return builder.replace(0, 2, "csmpMsgCommitProto{").append('}').toString();
	}

	public static final class Builder extends Message.Builder<csmpMsgCommitProto, Builder> {
		public ByteString hviMsgCommitProto;

		public Builder() {
		}

		/**
		 * HVI: the initiator's hash commitment to its DH part
		 */
		public Builder hviMsgCommitProto(ByteString hviMsgCommitProto) {
			this.hviMsgCommitProto = hviMsgCommitProto;
			return this;
		}

		@Override
		public csmpMsgCommitProto build() {
			return new csmpMsgCommitProto(hviMsgCommitProto, buildUnknownFields());
		}
	}

	private static final class ProtoAdapter_csmpMsgCommitProto extends ProtoAdapter<csmpMsgCommitProto> {
		ProtoAdapter_csmpMsgCommitProto() {
			super(FieldEncoding.LENGTH_DELIMITED, csmpMsgCommitProto.class);
		}

		@Override
		public int encodedSize(csmpMsgCommitProto value) {
			// Must match encode byte for byte: it is the length prefix inside GenericMessage.
			return (value.hviMsgCommitProto != null
					? ProtoAdapter.BYTES.encodedSizeWithTag(1, value.hviMsgCommitProto) : 0)
					+ value.unknownFields().size();
		}

		@Override
		public void encode(ProtoWriter writer, csmpMsgCommitProto value) throws IOException {
			if (value.hviMsgCommitProto != null)
				ProtoAdapter.BYTES.encodeWithTag(writer, 1, value.hviMsgCommitProto);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public csmpMsgCommitProto decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			for (int tag; (tag = reader.nextTag()) != -1;) {
				switch (tag) {
				case 1:
					builder.hviMsgCommitProto(ProtoAdapter.BYTES.decode(reader));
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
		public csmpMsgCommitProto redact(csmpMsgCommitProto value) {
			Builder builder = value.newBuilder();
			// Only unknown fields are removed; the byte field is kept.
			builder.clearUnknownFields();
			return builder.build();
		}
	}
}
