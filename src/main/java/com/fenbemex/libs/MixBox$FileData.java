/*
 * Mutable record of one file's attributes: type, name, size, three times, link target, and read
 * and write flags, which the full constructor sets directly.
 */
package com.fenbemex.libs;

public final class MixBox$FileData {
   public long atime;
   public long ctime;
   public boolean isdir;
   public String linkedTo;
   public String name;
   public boolean read;
   public long size;
   public long timestamp;
   public boolean write;

   public MixBox$FileData(boolean isdir, String name, long size, long timestamp, long atime, long ctime, String linkedTo, boolean read, boolean write) {
      this.isdir = isdir;
      this.name = name;
      this.size = size;
      this.timestamp = timestamp;
      this.atime = atime;
      this.ctime = ctime;
      this.linkedTo = linkedTo;
      this.read = read;
      this.write = write;
   }

   /**
    * The numbers stay zero and the flags stay false, but name and linkedTo start as empty strings
    * rather than null.
    */
   public MixBox$FileData() {
      this.linkedTo = "";
      this.name = "";
   }
}
