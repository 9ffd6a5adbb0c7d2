/*
 * Builds an SMB2 CREATE request body. The constructor replaces zero or null arguments with
 * defaults, so writeBody always has levels and sets to encode. writeBody writes the fields in a
 * fixed order and ends with the UTF-16LE file name, so reordering its writes changes the layout a
 * receiver reads.
 */
package libs;

import java.util.EnumSet;

public final class Smb2CreateRequest extends ChunkParser {
   public final int createDisposition;
   public final java.util.Set createOptions;
   public final java.util.Set desiredAccess;
   public final java.util.Set fileAttributes;
   public final SessionKey2 fileName;
   public final int impersonationLevel;
   public final java.util.Set shareAccess;

   public Smb2CreateRequest(Dialect dialect, long sessionId, long treeId, int impersonationLevel, java.util.Set desiredAccess, java.util.Set createOptions, java.util.Set fileAttributes, int createDisposition, java.util.Set shareAccess, SessionKey2 fileName) {
      super(57, dialect, Command.SMB2_CREATE, sessionId, treeId);
      // A zero impersonation level becomes 2, and a zero disposition becomes 4 further down.
      if(impersonationLevel == 0) {
         impersonationLevel = 2;
      }

      this.impersonationLevel = impersonationLevel;
      this.desiredAccess = desiredAccess;
      java.util.Set flags;
      // Null flag sets become empty EnumSets, so ColorMath.toMask in writeBody never gets null for
      // these three sets.
      if(createOptions == null) {
         flags = EnumSet.noneOf(FileAttribute.class);
      } else {
         flags = createOptions;
      }

      this.createOptions = flags;
      if(fileAttributes == null) {
         flags = EnumSet.noneOf(FileShareFlag.class);
      } else {
         flags = fileAttributes;
      }

      this.fileAttributes = flags;
      if(createDisposition == 0) {
         createDisposition = 4;
      }

      this.createDisposition = createDisposition;
      if(shareAccess == null) {
         flags = EnumSet.noneOf(CreateOption.class);
      } else {
         flags = shareAccess;
      }

      this.shareAccess = flags;
      this.fileName = fileName;
   }

   @Override
   public final void writeBody(PacketWriter writer) {
      int structureSize = this.structureSize;
      writer.writeInt(structureSize);
      writer.writeByte((byte)0);
      writer.writeByte((byte)0);
      // The two integers go through StringUtils.encodeInt, while each flag set is turned into a
      // mask by ColorMath.toMask.
      writer.writeValue(StringUtils.encodeInt(this.impersonationLevel));
      writer.putReserved(8);
      writer.putReserved(8);
      writer.writeValue(ColorMath.toMask(this.desiredAccess));
      writer.writeValue(ColorMath.toMask(this.createOptions));
      writer.writeValue(ColorMath.toMask(this.fileAttributes));
      writer.writeValue(StringUtils.encodeInt(this.createDisposition));
      writer.writeValue(ColorMath.toMask(this.shareAccess));
      // If structureSize holds the 57 passed to the superclass constructor, the name offset is 57
      // + 63 = 120.
      int nameOffset = structureSize + 63;
      java.lang.String name = this.fileName.path;
      byte[] nameBytes;
      // A null, empty or whitespace-only path is written as zero length, while a real path writes
      // the UTF-16LE byte count, so "ab" gives 4.
      if(name != null && name.trim().length() != 0) {
         nameBytes = name.getBytes(Encodings.UTF16LE);
         writer.writeInt(nameOffset);
         writer.writeInt(nameBytes.length);
      } else {
         writer.writeInt(nameOffset);
         writer.writeInt(0);
         // an empty name still needs a one-byte buffer
         nameBytes = new byte[1];
      }

      // Two zero values sit between the name length and the name bytes.
      writer.writeValue(0L);
      writer.writeValue(0L);
      writer.writeBytes(nameBytes.length, nameBytes);
   }
}
