/*
 * Presents one file of an AbstractFileSystem to an SFTP server widget, addressed by a parent
 * directory plus a name, and looks the entry up lazily. isLoaded settles and caches whether the
 * entry exists, and stat, rename, release and directory checks act on it only when it does.
 * getStat builds the attribute record once and then reuses it. listEntries also stores the
 * children in the owner's shared map under this file's key, guarded by the owner's lock. Creation,
 * removal and renaming are reported through DeviceInfo.
 */
package libs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VirtualFile {

   public final SftpServerWidget owner;
   public final AbstractFileSystem provider;
   public final java.lang.String parentPath;
   /**
    * Key under which listEntries stores the child list in the owner's map.
    */
   public final java.lang.String key;
   /**
    * Null until found; a non-null entry always makes isLoaded report true.
    */
   public FileEntry7 entry;
   /**
    * Null means existence has not been checked yet. Once set, it is reused instead of asking the
    * provider again.
    */
   public AtomicBoolean loaded;
   /**
    * Built once by getStat and reused afterward, so later changes to the entry do not show in it.
    */
   public ArchiveEntry2 stat;
   public java.lang.String name;

   /**
    * The path argument becomes name and handle becomes key. tryLoad later cuts parentPath's length
    * off entry paths to get the name.
    */
   public VirtualFile(final SftpServerWidget sftpServer, final AbstractFileSystem system, final FileEntry7 file, final java.lang.String path, final java.lang.String dir, final java.lang.String handle) {
      owner = sftpServer;
      provider = system;
      parentPath = dir;
      name = path;
      entry = file;
      key = handle;
   }

   /**
    * Returns true only when this call finds an entry that was missing; an entry that already
    * exists, or a failed open, gives false.
    */
   public final boolean tryLoad() {
      if (isLoaded()) {
         return false;
      }
      try {
         entry = provider.openEntry(getPath());
         // Takes the name from the opened entry's path; for example, parentPath "/a/" and path
         // "/a/b.txt" give "b.txt".
         name = entry.path.substring(parentPath.length());
      } catch (final Throwable th) {
         entry = null;
      }
      // Replaced so it reflects this attempt; a failed open marks the file as missing.
      loaded = new AtomicBoolean(entry != null);
      if (isLoaded()) {
         DeviceInfo.added(entry);
         return true;
      }
      return false;
   }

   /**
    * A file that was never found counts as released. The removal is announced only when delete(0)
    * succeeds.
    */
   public final boolean release() {
      if (isLoaded()) {
         final boolean released = entry.delete(0);
         if (released) {
            DeviceInfo.setFlagBit(entry, entry.directory);
         }
         return released;
      }
      return true;
   }

   /**
    * The provider is searched only while loaded is still null. A file that appears after a failed
    * lookup stays missing until tryLoad opens it.
    */
   public final boolean isLoaded() {
      if (entry != null) {
         loaded = new AtomicBoolean(true);
      } else if (loaded == null) {
         entry = provider.findEntry(getPath());
         loaded = new AtomicBoolean(entry != null);
      }
      return loaded.get();
   }

   public final java.lang.String getPath() {
      return StringUtils2.joinPath(parentPath, name);
   }

   /**
    * Throws FileNotFoundException when no entry exists.
    */
   public final ArchiveEntry2 getStat() throws FileNotFoundException {
      if (isLoaded()) {
         if (stat == null) {
            // Type 2 for a directory and 1 otherwise.
            stat = new ArchiveEntry2(entry.directory ? 2 : 1, Charsets2.defaultCharset.name());
            // Both this and the next field take the entry's modified time in milliseconds divided
            // by 1000.
            stat.accessTime = new BigValue((isLoaded() ? entry.modified : 0) / 1000L);
            stat.size = new BigValue((isLoaded() ? entry.modified : 0) / 1000L);
            stat.flags |= 0x28L;
            // Always nine characters: "r" or "-" followed by "w-------", so a readable entry gives
            // "rw-------".
            final java.lang.String permissions = ((isLoaded() && entry.readable) ? "r" : "-").concat("w-------");
            // keep the type bits of an already set mode
            int mode;
            // Each listed file-type pattern whose bits are all set in an existing rawMode is kept.
            // For example, rawBits 0x41ED matches only the 0x4000 pattern and keeps 16384.
            if (stat.rawMode != null) {
               final long rawBits = stat.rawMode.value.longValue();
               mode = ((rawBits & 0xf000L) == 61440L ? 61440 : 0)
                     | ((rawBits & 0xc000L) == 49152L ? 49152 : 0)
                     | ((rawBits & 0xa000L) == 40960L ? 40960 : 0)
                     | ((rawBits & 0x8000L) == 32768L ? 32768 : 0)
                     | ((rawBits & 0x6000L) == 24576L ? 24576 : 0)
                     | ((rawBits & 0x4000L) == 16384L ? 16384 : 0)
                     | ((rawBits & 0x2000L) == 8192L ? 8192 : 0)
                     | ((rawBits & 0x1000L) == 4096L ? 4096 : 0)
                     | ((rawBits & 0x800L) == 2048L ? 2048 : 0)
                     | ((rawBits & 0x400L) == 1024L ? 1024 : 0);
            } else {
               mode = 0;
            }
            // permission characters map to the rwxrwxrwx bits
            final int length = permissions.length();
            if (length >= 1) {
               mode |= permissions.charAt(0) == 'r' ? 256 : 0;
            }
            if (length >= 2) {
               mode |= permissions.charAt(1) == 'w' ? 128 : 0;
            }
            if (length >= 3) {
               mode |= permissions.charAt(2) == 'x' ? 64 : 0;
            }
            if (length >= 4) {
               mode |= permissions.charAt(3) == 'r' ? 32 : 0;
            }
            if (length >= 5) {
               mode |= permissions.charAt(4) == 'w' ? 16 : 0;
            }
            if (length >= 6) {
               mode |= permissions.charAt(5) == 'x' ? 8 : 0;
            }
            if (length >= 7) {
               mode |= permissions.charAt(6) == 'r' ? 4 : 0;
            }
            if (length >= 8) {
               mode |= permissions.charAt(7) == 'w' ? 2 : 0;
            }
            if (length >= 9) {
               mode |= permissions.charAt(8) == 'x' ? 1 : 0;
            }
            stat.rawMode = new UnsignedInt(mode);
            stat.flags |= 4L;
            // A failure while reading the hidden state or the provider leaves these two flags as
            // they were.
            try {
               stat.setFlag(4L, entry.isHidden());
               stat.setFlag(32L, entry.getProvider() instanceof EncfsExplorer || entry.getProvider() instanceof GocryptFsExplorer);
            } catch (final Throwable ignored) {
            }
            // Directories report a total size of 0, and both branches set flag bit 1.
            if (!isDirectory()) {
               stat.totalSize = new BigValue(isLoaded() ? entry.size : 0L);
               stat.flags |= 1L;
            } else {
               stat.totalSize = new BigValue(0L);
               stat.flags |= 1L;
            }
         }
         return stat;
      }
      throw new FileNotFoundException();
   }

   /**
    * The children are gathered by a StringCallback during the provider's listing. Any failure
    * becomes an IOException without its cause.
    */
   public final ArrayList listEntries() throws IOException {
      try {
         final ArrayList children = new ArrayList();
         provider.listEntries(getPath(), new StringCallback(this, children, (byte) 0x3, false));
         // The owner's map is shared, so it is updated under owner.lock, and this list replaces
         // any earlier one for the same key.
         synchronized (owner.lock) {
            ((HashMap) owner.prefix).put(key, children);
         }
         return children;
      } catch (final Throwable th) {
         throw new IOException();
      }
   }

   public final boolean isDirectory() {
      return isLoaded() ? entry.directory : false;
   }

   /**
    * Failures, including a missing source, are collected as a stack-trace string and raised once
    * at the end through ErrorThrower.throwIoMessage.
    */
   public final void renameTo(final VirtualFile virtualFile) {
      java.lang.String stackTrace = null;
      try {
         if (isLoaded()) {
            final java.lang.String path = virtualFile.getPath();
            // A target in the entry's own folder renames the entry to the target's name; any other
            // target moves it there.
            final boolean flag = entry.getParentPath().equals(StringUtils2.getParentPath(path));
            final FileEntry7 read = entry;
            final AbstractFileSystem provider = this.provider;
            FileEntry7 newFile = null;
            try {
               if (flag) {
                  newFile = provider.rename(read, StringUtils2.getFileName(path, false, false));
               } else {
                  newFile = provider.moveTo(read, path, null);
               }
               // A change is reported only when the result's path differs from the old one: the
               // old entry is flagged as removed and the new one is announced.
               if (newFile != null && !newFile.path.equals(entry.path)) {
                  DeviceInfo.setFlagBit(entry, entry.directory);
                  DeviceInfo.added(newFile);
               }
            } catch (final Throwable th) {
               stackTrace = StringUtils2.stackTrace(th);
            }
         } else {
            throw new FileNotFoundException();
         }
      } catch (final Throwable stack) {
         stackTrace = StringUtils2.stackTrace(stack);
      }
      if (stackTrace != null)
         ErrorThrower.throwIoMessage(stackTrace);
   }

   /**
    * Returns only the name, not the full path.
    */
   @Override
   public final java.lang.String toString() {
      return name;
   }
}
