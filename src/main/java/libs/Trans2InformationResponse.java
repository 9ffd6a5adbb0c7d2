/*
 * Parses the data of an SMB TRANS2 information reply into payload: kind 0 is a file-system query,
 * any other kind is a path query, and infoLevel picks the record layout. The constructor sets
 * subCommand to 5 for kind 1; on every other kind it sets 3 and also sets command to 50. toString
 * names the variant. getParameterCount returns a fixed count per kind. parseResponse reads fields
 * at fixed offsets from offset and returns how many bytes it consumed.
 */
package libs;

public final class Trans2InformationResponse extends SmbTransactionResponse {
   /**
    * 0 selects the file-system reply, and any other value the path reply.
    */
   public final byte kind;
   public final int infoLevel;
   /**
    * An FsAllocationInfo for kind 0, or a BasicFileInfo or StandardFileInfo otherwise; left
    * unchanged when the level is not recognised.
    */
   public java.lang.Object payload;

   public Trans2InformationResponse(byte kind, int infoLevel) {
      this.kind = kind;
      this.infoLevel = infoLevel;
      switch(kind) {
         case 1:
            this.subCommand = 5;
            break;
         default:
            this.command = 50;
            this.subCommand = 3;
      }
   }

   @Override
   public final java.lang.String toString() {
      StringBuilder builder;
      switch (this.kind) {
         case 0:
            builder = new StringBuilder("Trans2QueryFSInformationResponse[");
            builder.append(super.toString());
            builder.append("]");
            return new java.lang.String(builder);
         default:
            builder = new StringBuilder("Trans2QueryPathInformationResponse[");
            builder.append(super.toString());
            builder.append("]");
            return new java.lang.String(builder);
      }
   }

   @Override
   public final int parseResponse(int offset, int length, byte[] buffer) {
      int end;
      switch (this.kind) {
         case 0:
            FsAllocationInfo allocation;
            switch (this.infoLevel) {
               case 1:
                  allocation = new FsAllocationInfo();
                  // Level 1 skips the first four bytes, then reads three 4-byte counts and a
                  // 2-byte sector size, and reports 20 bytes consumed.
                  allocation.sectorsPerUnit = SmbResponseBase.readInt4(offset + 4, buffer);
                  allocation.totalUnits = SmbResponseBase.readInt4(offset + 8, buffer);
                  allocation.freeUnits = SmbResponseBase.readInt4(offset + 12, buffer);
                  allocation.bytesPerSector = SmbResponseBase.readInt2(offset + 16, buffer);
                  end = offset + 20;
                  this.payload = allocation;
                  return end - offset;
               case 259:
                  allocation = new FsAllocationInfo();
                  // Level 259 starts with two 8-byte unit counts, followed by 4-byte
                  // sectors-per-unit and bytes-per-sector, 24 bytes in all.
                  allocation.totalUnits = SmbResponseBase.readInt8(offset, buffer);
                  allocation.freeUnits = SmbResponseBase.readInt8(offset + 8, buffer);
                  allocation.sectorsPerUnit = SmbResponseBase.readInt4(offset + 16, buffer);
                  allocation.bytesPerSector = SmbResponseBase.readInt4(offset + 20, buffer);
                  end = offset + 24;
                  this.payload = allocation;
                  return end - offset;
               case 1007:
                  allocation = new FsAllocationInfo();
                  allocation.totalUnits = SmbResponseBase.readInt8(offset, buffer);
                  allocation.freeUnits = SmbResponseBase.readInt8(offset + 8, buffer);
                  // Same as level 259, except bytes 16 to 23 are skipped and the two 4-byte fields
                  // sit at 24 and 28; with offset 10 they are read at 34 and 38, and 32 is
                  // returned.
                  allocation.sectorsPerUnit = SmbResponseBase.readInt4(offset + 24, buffer);
                  allocation.bytesPerSector = SmbResponseBase.readInt4(offset + 28, buffer);
                  end = offset + 32;
                  this.payload = allocation;
                  return end - offset;
               default:
                  // Unknown levels consume nothing and leave payload as it was.
                  return 0;
            }
         default:
            switch (this.infoLevel) {
               case 257:
                  BasicFileInfo basic = new BasicFileInfo();
                  // Four 8-byte times at 0, 8, 16 and 24, then 2-byte attributes at 32, for 34
                  // bytes.
                  basic.createTime = SmbResponseBase.readTime(offset, buffer);
                  basic.lastAccessTime = SmbResponseBase.readTime(offset + 8, buffer);
                  basic.lastWriteTime = SmbResponseBase.readTime(offset + 16, buffer);
                  basic.changeTime = SmbResponseBase.readTime(offset + 24, buffer);
                  basic.attributes = SmbResponseBase.readInt2(offset + 32, buffer);
                  end = offset + 34;
                  this.payload = basic;
                  return end - offset;
               case 258:
                  StandardFileInfo standard = new StandardFileInfo();
                  standard.allocationSize = SmbResponseBase.readInt8(offset, buffer);
                  standard.endOfFile = SmbResponseBase.readInt8(offset + 8, buffer);
                  standard.numberOfLinks = SmbResponseBase.readInt4(offset + 16, buffer);
                  // The flag bytes at 20 and 21 count as true when nonzero; the record is 22
                  // bytes.
                  standard.deletePending = (buffer[offset + 20] & 255) > 0;
                  byte directoryFlag = buffer[offset + 21];
                  boolean set = true;
                  boolean isDirectory;
                  if ((directoryFlag & 255) > 0) {
                     isDirectory = set;
                  } else {
                     isDirectory = false;
                  }

                  standard.directory = isDirectory;
                  end = offset + 22;
                  this.payload = standard;
                  return end - offset;
               default:
                  return 0;
            }
      }
   }

   @Override
   public final int getParameterCount(byte[] buffer) {
      switch (this.kind) {
         case 0:
            // The buffer is not read; the count depends only on kind.
            return 0;
         default:
            return 2;
      }
   }
}
