/*
 * Defines an immutable Wire protobuf message with two optional byte-string fields, pkiMsgDh2Proto
 * (tag 1) and maciMsgDh2Proto (tag 2). The Builder collects values and build() calls the
 * three-argument constructor with them and the gathered unknown fields. ADAPTER encodes the
 * non-null fields in tag order followed by the preserved unknown bytes, and decodes by routing
 * each tag into a Builder. A field absent from the input stays null.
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

public final class csmpMsgDh2Proto extends Message<csmpMsgDh2Proto, csmpMsgDh2Proto.Builder> {
	public static final ProtoAdapter<csmpMsgDh2Proto> ADAPTER = new ProtoAdapter_csmpMsgDh2Proto();

	private static final long serialVersionUID = 0L;

	public static final ByteString DEFAULT_PKIMSGDH2PROTO = ByteString.EMPTY;

	public static final ByteString DEFAULT_MACIMSGDH2PROTO = ByteString.EMPTY;

	/**
	 * PKI
	 */
	@WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#BYTES")
	public final ByteString pkiMsgDh2Proto;

	/**
	 * MACI
	 */
	@WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#BYTES")
	public final ByteString maciMsgDh2Proto;

	public csmpMsgDh2Proto(ByteString pkiMsgDh2Proto, ByteString maciMsgDh2Proto) {
		this(pkiMsgDh2Proto, maciMsgDh2Proto, ByteString.EMPTY);
	}

	/**
	 * Takes unknown-field bytes as given; the two-argument constructor passes ByteString.EMPTY, so
	 * nothing extra is written.
	 */
	public csmpMsgDh2Proto(ByteString pkiMsgDh2Proto, ByteString maciMsgDh2Proto, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.pkiMsgDh2Proto = pkiMsgDh2Proto;
		this.maciMsgDh2Proto = maciMsgDh2Proto;
	}

	@Override
	public Builder newBuilder() {
		// Seeds a fresh Builder with both fields and the unknown fields, so a modified copy keeps
		// all other data.
		Builder builder = new Builder();
		builder.pkiMsgDh2Proto = pkiMsgDh2Proto;
		builder.maciMsgDh2Proto = maciMsgDh2Proto;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof csmpMsgDh2Proto))
			return false;
		csmpMsgDh2Proto o = (csmpMsgDh2Proto) other;
		// Equality needs matching unknown fields as well as matching pki and maci contents; a null
		// field equals only another null field.
		return Internal.equals(unknownFields(), o.unknownFields())
				&& Internal.equals(pkiMsgDh2Proto, o.pkiMsgDh2Proto)
				&& Internal.equals(maciMsgDh2Proto, o.maciMsgDh2Proto);
	}

	@Override
	public int hashCode() {
		// Lazily fills the hash cache inherited from Message; if the computed value is 0 the cache
		// never sticks and the sum is redone each time.
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			// Fields fold in as result*37 plus their hash, with a null field adding 0; overflow
			// simply wraps.
			result = result * 37 + (pkiMsgDh2Proto != null ? pkiMsgDh2Proto.hashCode() : 0);
			result = result * 37 + (maciMsgDh2Proto != null ? maciMsgDh2Proto.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (pkiMsgDh2Proto != null)
			builder.append(", pkiMsgDh2Proto=").append(pkiMsgDh2Proto);
		if (maciMsgDh2Proto != null)
			builder.append(", maciMsgDh2Proto=").append(maciMsgDh2Proto);
		// Swaps the leading ", " of the first appended field for the class header; if both fields
		// are null the output is csmpMsgDh2Proto{}.
		return builder.replace(0, 2, "csmpMsgDh2Proto{").append('}').toString();
	}

	public static final class Builder extends Message.Builder<csmpMsgDh2Proto, Builder> {
		public ByteString pkiMsgDh2Proto;

		public ByteString maciMsgDh2Proto;

		public Builder() {
		}

		/**
		 * PKI
		 */
		public Builder pkiMsgDh2Proto(ByteString pkiMsgDh2Proto) {
			this.pkiMsgDh2Proto = pkiMsgDh2Proto;
			return this;
		}

		/**
		 * MACI
		 */
		public Builder maciMsgDh2Proto(ByteString maciMsgDh2Proto) {
			this.maciMsgDh2Proto = maciMsgDh2Proto;
			return this;
		}

		@Override
		public csmpMsgDh2Proto build() {
			return new csmpMsgDh2Proto(pkiMsgDh2Proto, maciMsgDh2Proto, buildUnknownFields());
		}
	}

	private static final class ProtoAdapter_csmpMsgDh2Proto extends ProtoAdapter<csmpMsgDh2Proto> {
		ProtoAdapter_csmpMsgDh2Proto() {
			super(FieldEncoding.LENGTH_DELIMITED, csmpMsgDh2Proto.class);
		}

		@Override
		public int encodedSize(csmpMsgDh2Proto value) {
			// For each present field this counts one tag byte, the length varint and the bytes,
			// then adds the unknown bytes. A 16-byte maci alone gives 1 + 1 + 16 = 18. A length of
			// 128 or more needs a two-byte length varint.
			return (value.pkiMsgDh2Proto != null
					? ProtoAdapter.BYTES.encodedSizeWithTag(1, value.pkiMsgDh2Proto) : 0)
					+ (value.maciMsgDh2Proto != null
							? ProtoAdapter.BYTES.encodedSizeWithTag(2, value.maciMsgDh2Proto) : 0)
					+ value.unknownFields().size();
		}

		@Override
		public void encode(ProtoWriter writer, csmpMsgDh2Proto value) throws IOException {
			if (value.pkiMsgDh2Proto != null)
				ProtoAdapter.BYTES.encodeWithTag(writer, 1, value.pkiMsgDh2Proto);
			if (value.maciMsgDh2Proto != null)
				ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.maciMsgDh2Proto);
			// Unknown fields go last, after tags 1 and 2, in the order decode collected them.
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public csmpMsgDh2Proto decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			// Reads until nextTag returns -1 at the end of this message; if tag 1 or 2 repeats,
			// the later value replaces the earlier one.
			for (int tag; (tag = reader.nextTag()) != -1;) {
				switch (tag) {
				case 1:
					builder.pkiMsgDh2Proto(ProtoAdapter.BYTES.decode(reader));
					break;
				case 2:
					builder.maciMsgDh2Proto(ProtoAdapter.BYTES.decode(reader));
					break;
				default:
					// Unrecognised tags are read by the wire encoding found in their header and
					// saved, not dropped.
					FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					Object value = fieldEncoding.rawProtoAdapter().decode(reader);
					builder.addUnknownField(tag, fieldEncoding, value);
				}
			}
			reader.endMessage(token);
			return builder.build();
		}

		@Override
		public csmpMsgDh2Proto redact(csmpMsgDh2Proto value) {
			// Removes only the unknown fields; pki and maci are kept unchanged in the returned
			// copy.
			Builder builder = value.newBuilder();
			builder.clearUnknownFields();
			return builder.build();
		}
	}
}
