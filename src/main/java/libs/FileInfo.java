package libs;

/**
 * Plain mutable record of one file's metadata; callers set fields directly.
 */
public final class FileInfo {
   public boolean isDirectory;
   public long size;
   public int mode;
   public String path;
   public long lastModified;
   public boolean isHidden;
   public String name;
   /** Archive entries: whether the entry is encrypted, and its index in the archive. */
   public boolean encrypted;
   public int index;
}
