/*
 * Wire protobuf message carrying a file's name, extension, duration and size as optional fields
 * with tags 1 to 4, where null means the field is absent. Instances are immutable: the Builder
 * collects values and build() hands them, with any retained unknown fields, to the full
 * constructor. ADAPTER encodes only the non-null fields and then the raw unknown-field bytes. When
 * decoding, unrecognised tags are kept as unknown fields, so they survive a decode and re-encode
 * round trip.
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

public class FileInfoAddon extends Message<FileInfoAddon, FileInfoAddon.Builder> {
  /**
   * Shared codec passed to the base class by every constructor; it drives encoding, decoding,
   * sizing and redaction.
   */
  public static final ProtoAdapter<FileInfoAddon> ADAPTER = new ProtoAdapter_FileInfoAddon();

  /**
   * Name of the file
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String fileName;

  /**
   * extension of the file
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String extensionFile;
  /**
   * Encoded as a protobuf int32, so negative values are legal on the wire and cost ten bytes each.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer duration;
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer fileSize;

  public FileInfoAddon(String fileName, String extensionFile, Integer duration, Integer fileSize) {
    // Builds a message with no unknown fields, which is the usual case for locally created values.
    this(fileName, extensionFile, duration, fileSize, ByteString.EMPTY);
  }

  public FileInfoAddon(String fileName, String extensionFile, Integer duration, Integer fileSize, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.fileName = fileName;
    this.extensionFile = extensionFile;
    this.duration = duration;
    this.fileSize = fileSize;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.fileName = fileName;
    builder.extensionFile = extensionFile;
    builder.duration = duration;
    builder.fileSize = fileSize;
    // Copies the unknown fields too, so a message rebuilt from this builder still re-encodes tags
    // it did not recognise.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FileInfoAddon)) return false;
    FileInfoAddon o = (FileInfoAddon) other;
    // Unknown fields count toward equality, so two messages with the same four known values but
    // different extra tags are unequal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(fileName, o.fileName)
        && Internal.equals(extensionFile, o.extensionFile)
        && Internal.equals(duration, o.duration)
        && Internal.equals(fileSize, o.fileSize);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from Message, where 0 means not yet computed; a hash
    // that really is 0 is simply recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (fileName != null ? fileName.hashCode() : 0);
      result = result * 37 + (extensionFile != null ? extensionFile.hashCode() : 0);
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      result = result * 37 + (fileSize != null ? fileSize.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (fileName != null) builder.append(", fileName=").append(fileName);
    if (extensionFile != null) builder.append(", extensionFile=").append(extensionFile);
    if (duration != null) builder.append(", duration=").append(duration);
    if (fileSize != null) builder.append(", fileSize=").append(fileSize);
    // Each part starts with ", ", so the first two characters are swapped for the header. For
    // example, with only fileName "a" set, ", fileName=a" becomes "FileInfoAddon{fileName=a}".
    // With all fields null, the replace on an empty builder yields "FileInfoAddon{}".
    return builder.replace(0, 2, "FileInfoAddon{").append('}').toString();
  }

  private static final class ProtoAdapter_FileInfoAddon extends ProtoAdapter<FileInfoAddon> {
    ProtoAdapter_FileInfoAddon() {
      super(FieldEncoding.LENGTH_DELIMITED, FileInfoAddon.class);
    }

    @Override
    public int encodedSize(FileInfoAddon value) {
      // Must count exactly the bytes encode writes, including the tag of each non-null field and
      // the raw unknown-field bytes, or length prefixes in an enclosing message would be wrong.
      return (value.fileName != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.fileName) : 0)
          + (value.extensionFile != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.extensionFile) : 0)
          + (value.duration != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.duration) : 0)
          + (value.fileSize != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.fileSize) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, FileInfoAddon value) throws IOException {
      if (value.fileName != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.fileName);
      if (value.extensionFile != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.extensionFile);
      if (value.duration != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.duration);
      if (value.fileSize != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.fileSize);
      // Unknown fields go after the known ones, already in encoded form.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public FileInfoAddon decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage bounds this length-delimited message; nextTag returns -1 once
      // its end is reached, and endMessage then closes it.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.fileName(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.extensionFile(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.duration(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.fileSize(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Unrecognised tags are read by their wire type and stored rather than dropped.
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
    public FileInfoAddon redact(FileInfoAddon value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are removed; all four known fields are kept as they are.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<FileInfoAddon, Builder> {
    public String fileName;

    public String extensionFile;

    public Integer duration;

    public Integer fileSize;

    public Builder() {
    }

    /**
     * Name of the file
     */
    public Builder fileName(String fileName) {
      this.fileName = fileName;
      return this;
    }

    /**
     * extension of the file
     */
    public Builder extensionFile(String extensionFile) {
      this.extensionFile = extensionFile;
      return this;
    }

    public Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    public Builder fileSize(Integer fileSize) {
      this.fileSize = fileSize;
      return this;
    }

    @Override
    public FileInfoAddon build() {
      // No field is checked here, so any or all of them may be null in the built message.
      return new FileInfoAddon(fileName, extensionFile, duration, fileSize, buildUnknownFields());
    }
  }
}
