/*
 * Reads and edits one ZIP archive located at path. readInfo finds the archive file, and any split
 * parts, through the configured file system and parses its central directory into info, which
 * later calls reuse until something sets it back to null. addFiles and addStream write new entries
 * through ZipOutput, starting at the recorded end-of-central-directory position. removeEntries
 * copies the bytes of the kept entries into a temporary file, writes a new central directory there
 * and swaps that file in for the archive. setComment rewrites the central directory in place, and
 * openEntry reads entry data, switching to an external archive library on two specific error
 * codes. Many methods start with hasInfo, so the first call triggers the directory read and later
 * calls reuse the cached result.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import exceptions.AlreadyExistsException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ZipManager {
   /**
    * Archive path, also used as the prefix of every entry's full path; addFiles cuts targetPath
    * and listener-chosen paths with substring(path.length()), so those paths must start with this
    * value.
    */
   public final java.lang.String path;
   /**
    * Archive file; readInfo replaces it when a network engine finds the entry, and removeEntries
    * replaces it with the rewritten file.
    */
   public FileEntry7 file;
   /**
    * Parsed archive state; null means "not read yet", and readInfo fills it on demand.
    */
   public ZipInfo info;
   /**
    * Both constructors set this to true, so the editable checks below pass for every instance
    * built here.
    */
   public final boolean editable;
   /**
    * Provider handed to FileEntry7.create when addFiles and removeEntries build entry paths inside
    * the archive.
    */
   public ArchiveProvider provider;
   public final Charset charset;
   /**
    * File system holding the archive; its concrete type decides how readInfo locates the file and
    * how removeEntries moves the rewritten copy.
    */
   public AbstractFileSystem source;
   /**
    * Created lazily by openEntry the first time the built-in reader fails with code 7 or 8, then
    * reused; removeEntries resets its handles after the archive file changes.
    */
   public ArchiveFileSystem2 externalLib;
   /**
    * Path-to-FileEntry7 map that readInfo fills and then reads back with the archive path as the
    * key.
    */
   public final HashMap cache = new HashMap<>();
   /**
    * Reader bound to this manager, shared by the central directory parse and by EntryStreamOpener.
    */
   public final EntryReader zipReader;

   /**
    * Without a path, readInfo skips the split-part lookup and the fallback to file, so it finds
    * the archive only through a content or shared-link source.
    */
   public ZipManager() {
      this.editable = true;
      this.zipReader = new EntryReader(this);
      this.path = null;
      this.file = null;
      this.charset = Charsets.DEFAULT;
   }

   public ZipManager(java.lang.String path, FileEntry7 file, Charset charset) {
      this.editable = true;
      this.zipReader = new EntryReader(this);
      this.path = path;
      this.file = file;
      this.charset = charset;
   }

   /**
    * Appends files under folder, or under targetPath when that is given. Without a target, a
    * pre-pass first resolves name clashes through the listener and removes the entries that will
    * be replaced. Entries are then written at the end-of-central-directory position. Errors from
    * the write loop are held until ZipOutput.finish has run, and only then rethrown.
    */
   public final void addFiles(LinkedHashSet files, java.lang.String folder, ProgressListener listener, Pattern pattern,
         java.lang.String targetPath) {
      // The outer catch hands every throwable to sneakyThrow, so checked exceptions leave this
      // method unwrapped.
      try {
         // hasInfo reads the central directory if it is not loaded yet.
         if(!this.hasInfo()) {
            LongReducer.throwRuntime("Zip Info null!");
            return;
         }
         if(!this.editable) {
            LongReducer.throwRuntime("Non editable. No headers!");
            return;
         }
         // Split archives are rejected before anything is opened for writing.
         if(this.info.split) {
            LongReducer.throwRuntime("Is split archive");
            return;
         }

         // With a targetPath the clash pre-pass is skipped; the write loop instead maps each
         // item's root to that target.
         boolean noTarget = StringUtils2.isEmpty(targetPath);
         java.lang.String zipPath = this.path;
         if(noTarget) {
            // ask about existing entries and remove the ones that get replaced
            try {
               // replaced gathers every existing entry that the listener chose to overwrite, so
               // they can all be removed in one rewrite.
               ArrayList replaced = new ArrayList<>();
               java.util.Set names = new HashSet<>();
               Iterator iterator = files.iterator();
               while(iterator.hasNext()) {
                  FileEntry7 item = (FileEntry7)iterator.next();
                  // Two items with the same name in one call fail the whole add before any byte is
                  // written, for example two "a.txt" files taken from different folders.
                  if(names.contains(item.name)) {
                     throw new CheckException("Files have the same name '" + item.name + "'");
                  }

                  names.add(item.name);
                  java.lang.String entryPath = StringUtils2.joinPath(folder, item.getName());
                  java.lang.String fullPath = StringUtils2.joinPath(zipPath, entryPath);
                  // Only names already present in the archive prompt the listener.
                  if(this.findEntry(entryPath, item.isDirectory) == null) {
                     continue;
                  }

                  PathHolder holder = new PathHolder();
                  int action = listener.onFileExists(item, fullPath, holder);
                  // An empty path from the listener means "skip": the item is removed from the
                  // caller's own set, so the write loop never sees it.
                  if(StringUtils2.isEmpty(holder.path)) {
                     iterator.remove();
                     continue;
                  }

                  // For action 2 the existing entry and everything collectFiles returns for it are
                  // queued for removal.
                  if(action == 2) {
                     FileEntry7 existing = FileEntry7.create(fullPath, "", this.provider, item.isDirectory);
                     AppUtils3.collectFiles(EncryptionChecker.open(existing.path, null, true, true), existing, replaced);
                  }
               }

               if(replaced.size() > 0) {
                  // removeEntries rewrites the archive and clears info; hasInfo then re-reads it,
                  // so the headers and end-record position used below describe the shrunk archive.
                  this.removeEntries(replaced, null);
                  if(!this.hasInfo()) {
                     throw new CheckException("Zip Info null!");
                  }
               }
            } catch (Throwable e) {
               // Any failure in the pre-pass, including a duplicate name, surfaces as a
               // CheckException with code 0.
               throw new CheckException(e, 0);
            }
         }

         // the first file entry decides the compression of new entries
         ArrayList entries = (ArrayList)this.info.headers.entries;
         // first ends up as the first non-directory entry, or stays null when the archive has no
         // entries or only folders.
         ArchiveEntry first = null;
         if(entries != null) {
            int count = entries.size();
            for(int i = 0; i < count; i++) {
               ArchiveEntry entry = (ArchiveEntry)entries.get(i);
               if(!entry.isDirectory) {
                  first = entry;
                  break;
               }
            }
         }

         // Method 0 is kept only when the first file entry already uses it; an empty archive, or
         // one whose first file uses any other method, gets 5.
         int method = first != null && first.compressionMethod == 0 ? 0 : 5;
         Profile profile = new Profile(method);
         // Encryption settings follow the first file entry and the stored password.
         this.applyEncryption(first, profile);
         // Folder "/docs" gives the prefix "docs/", and "docs" gives the same; an empty folder or
         // "/" leaves the prefix unset, so entries land at the archive root.
         if(!StringUtils2.isEmpty(folder) && !"/".equals(folder)) {
            java.lang.String root = (folder.startsWith("/") ? folder.substring(1) : folder).concat("/");
            profile.prefix = StringUtils2.isEmpty(root) ? null : root;
         }

         ZipInfo zipInfo = this.info;
         // An archive without an end record gets a fresh one, so the seek below has a position to
         // use.
         if(zipInfo.endRecord == null) {
            ImageBuffer endRecord = new ImageBuffer();
            // end of central directory signature
            endRecord.signature = 101010256;
            zipInfo.endRecord = endRecord;
         }

         ZipOutput out = null;
         Throwable error = null;
         try {
            try {
               // Output starts at the old end-of-central-directory position, so new entry data
               // overwrites the old directory; that is why finish runs in the finally block even
               // after a failure.
               ArchiveOutput archiveOutput = new ArchiveOutput(zipPath, this.info.splitLength, listener);
               long position = this.info.endRecord.position;
               archiveOutput.file.seek(position);
               out = new ZipOutput(archiveOutput, this.info);
               Thread thread = Thread.currentThread();
               Iterator iterator = files.iterator();
               while(iterator.hasNext()) {
                  FileEntry7 item = (FileEntry7)iterator.next();
                  java.lang.String entryPath = StringUtils2.joinPath(folder, item.getName());
                  java.lang.String fullPath = StringUtils2.joinPath(zipPath, entryPath);
                  // Length of the item's parent path plus the slash: an item "/sd/a/b" has parent
                  // "/sd/a", which gives 6.
                  profile.offset = (item.getParentPath() + "/").length();
                  // The profile is shared by all items, so the per-item rename fields are reset
                  // here before each one.
                  profile.count = 0;
                  profile.suffix = null;
                  ArrayList list = new ArrayList<>();
                  // list receives the FileEntry7 objects that are written for this item.
                  AppUtils3.collectFiles(EncryptionChecker.open(item.path, null, true, true), item, list);
                  // Example: entryPath "/docs/a" as a folder, zipPath "/x.zip" and targetPath
                  // "/x.zip/new" give sourceRoot "docs/a/" (count 7) and targetRoot "new/".
                  if(!StringUtils2.isEmpty(targetPath)) {
                     java.lang.String sourceRoot = toEntryPath(entryPath, item.isDirectory);
                     java.lang.String targetRoot = toEntryPath(targetPath.substring(zipPath.length()), item.isDirectory);
                     profile.count = sourceRoot.length();
                     profile.suffix = targetRoot;
                     fullPath = targetPath;
                  } else {
                     // Without a target, a name still present after the pre-pass makes the
                     // listener ask again for this item.
                     ArchiveEntry existing = this.findEntry(entryPath, item.isDirectory);
                     if(existing != null) {
                        PathHolder holder = new PathHolder();
                        int action = listener.onFileExists(item, fullPath, holder);
                        java.lang.String newPath = holder.path;
                        // Skipped items are still reported as done, so progress counts stay
                        // complete.
                        if(StringUtils2.isEmpty(newPath)) {
                           listener.onProgressDone(fullPath, item.isDirectory);
                           continue;
                        }

                        java.lang.String sourceRoot = toEntryPath(entryPath, item.isDirectory);
                        java.lang.String targetRoot = toEntryPath(newPath.substring(zipPath.length()), item.isDirectory);
                        profile.count = sourceRoot.length();
                        profile.suffix = targetRoot;
                        // Action 2 at this point means the entry survived the pre-pass removal,
                        // and the add stops with AlreadyExistsException.
                        if(action == 2) {
                           throw new AlreadyExistsException();
                        }

                        fullPath = newPath;
                     }
                  }

                  // onProgressDone fires once per item, after its first written child rather than
                  // once per child.
                  boolean reported = false;
                  int size = list.size();
                  for(int i = 0; i < size; i++) {
                     FileEntry7 child = (FileEntry7)list.get(i);
                     // An interrupt stops this item; the check after the loop then stops the
                     // remaining items too.
                     if(thread.isInterrupted()) {
                        break;
                     }

                     listener.onProgressPath(child.path, child.isDirectory);
                     // The pattern filters directories only, matched on their relative path; files
                     // are never skipped by it.
                     if(child.isDirectory && pattern != null && !pattern.matcher(child.getRelativePath()).matches()) {
                        AppLogger.errorTagged("ZipManager", "Ignored > " + child.path);
                        continue;
                     }

                     // Each child gets its own copy, so the CRC and size set below do not carry
                     // over to the next child.
                     Profile entryProfile = (Profile)profile.clone();
                     if(!child.isDirectory) {
                        // With encryption active and mark 0, the CRC-32 of the file is computed
                        // before writing and stored in index.
                        if(entryProfile.active && entryProfile.mark == 0) {
                           entryProfile.index = (int)ZipUtils.computeCrc32(child, thread);
                        }

                        if(child.size == 0L) {
                           entryProfile.size = 0;
                        }
                     }

                     InputStream stream = null;
                     try {
                        // closeEntry runs in finally even when the copy fails, and any error it
                        // throws is swallowed so that the stream still gets closed.
                        out.putNextEntry(child, entryProfile);
                        if(!child.isDirectory) {
                           stream = child.openStream(0L);
                           long length = child.size;
                           int bufferSize = child.getBufferSize();
                           // Copies exactly child.size bytes, starting at offset 0, reporting
                           // progress to the listener.
                           StreamCopier.copy(stream, out, 0L, length, bufferSize, listener, false);
                        }
                     } finally {
                        try {
                           out.closeEntry();
                        } catch (Throwable ignored) {
                        }

                        IoUtils.closeQuietly(stream);
                     }

                     if(!reported) {
                        listener.onProgressDone(fullPath, item.isDirectory);
                        reported = true;
                     }
                  }

                  if(thread.isInterrupted()) {
                     break;
                  }
               }
            } catch (CheckException e) {
               // Errors are stored rather than thrown so the finally block can still finish the
               // output.
               error = e;
               AppLogger.errorFormat("ZipManager", "ZIP_FINISH1", StringUtils2.describeThrowable(e));
            } catch (Throwable e) {
               error = e;
               AppLogger.errorFormat("ZipManager", "ZIP_FINISH2", StringUtils2.describeThrowable(e));
            }
         } finally {
            if(out != null) {
               try {
                  // A CheckException from finish replaces any earlier error; other throwables from
                  // finish escape to the outer catch.
                  out.finish();
               } catch (CheckException e) {
                  error = e;
                  AppLogger.errorFormat("ZipManager", "ZIP_FINISH3", StringUtils2.describeThrowable(e));
               } finally {
                  IoUtils.closeQuietly(out);
               }
            }
         }

         // A CheckException is rethrown unchanged; any other stored error goes through
         // ErrorThrower.throwMapped.
         if(error != null) {
            if(error instanceof CheckException) {
               throw (CheckException)error;
            }

            ErrorThrower.throwMapped(error);
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Writes one new entry from a raw stream, at the end-of-central-directory position. Unlike
    * addFiles, it needs an existing end record and does no clash handling. The stream is always
    * closed on the way out, including when it was empty or the write failed.
    */
   public final void addStream(InputStream stream, long total, long entrySize, java.lang.String name,
         ProgressListener listener) {
      try {
         if(stream == null) {
            // A null stream fails first, with a CheckException that carries no message.
            throw new CheckException();
         }
         if(!this.editable) {
            LongReducer.throwRuntime("Non editable. No headers!");
            return;
         }
         if(!this.hasInfo()) {
            LongReducer.throwRuntime("Zip Info null!");
            return;
         }

         ZipInfo zipInfo = this.info;
         if(zipInfo.split) {
            LongReducer.throwRuntime("It's a splitted archive.");
            return;
         }
         if(zipInfo.endRecord == null) {
            // Unlike addFiles, no end record is created here: an archive without one is rejected.
            LongReducer.throwRuntime("Invalid end of central directory!");
            return;
         }

         ZipOutput out = null;
         try {
            ArrayList entries = (ArrayList)zipInfo.headers.entries;
            ArchiveEntry first = null;
            if(entries != null) {
               int count = entries.size();
               for(int i = 0; i < count; i++) {
                  ArchiveEntry entry = (ArchiveEntry)entries.get(i);
                  if(!entry.isDirectory) {
                     first = entry;
                     break;
                  }
               }
            }

            int method = first != null && first.compressionMethod == 0 ? 0 : 5;
            Profile profile = new Profile(method);
            this.applyEncryption(first, profile);
            // No FileEntry7 is passed to putNextEntry, so the profile carries the entry data:
            // label is the name without its first character ("/a.txt" becomes "a.txt") and stamp
            // is entrySize.
            profile.enabled = true;
            profile.label = name.substring(1);
            profile.stamp = entrySize;
            ArchiveOutput archiveOutput = new ArchiveOutput(this.path, this.info.splitLength, listener);
            long position = this.info.endRecord.position;
            archiveOutput.file.seek(position);
            out = new ZipOutput(archiveOutput, this.info);
            out.putNextEntry(null, profile);
            byte[] buffer = new byte[ZipConstants.BUFFER_SIZE];
            while(true) {
               // Loops until end of stream; each chunk is reported with the caller's total, so
               // total is an expected size rather than something this method checks.
               int read = stream.read(buffer);
               if(read == -1) {
                  break;
               }

               out.write(buffer, 0, read);
               if(listener != null) {
                  listener.onProgress(read, total);
               }
            }

            // closeEntry and finish run only on success; after a failure out is just closed,
            // without finish.
            out.closeEntry();
            out.finish();
         } catch (CheckException e) {
            // CheckException passes through as is, and other exceptions are wrapped; Errors reach
            // the outer catch and are rethrown through sneakyThrow.
            throw e;
         } catch (Exception e) {
            throw new CheckException(e);
         } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(stream);
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Sets encryption fields on profile only when the archive headers are marked encrypted;
    * otherwise the profile is left untouched.
    */
   public final void applyEncryption(ArchiveEntry entry, Profile profile) {
      ZipInfo zipInfo = this.info;
      if(zipInfo.headers.encrypted) {
         char[] password = zipInfo.password;
         // With a password: active is true, chars holds the password, and mark is 99 with end 3
         // when the template entry uses encryption method 99, or 0 otherwise, including when entry
         // is null.
         if(password != null) {
            profile.active = true;
            int method = 0;
            int encryptionMethod;
            if(entry != null) {
               encryptionMethod = entry.encryptionMethod;
            } else {
               encryptionMethod = 0;
            }

            if(encryptionMethod == 99) {
               profile.end = 3;
               method = encryptionMethod;
            }

            profile.mark = method;
            profile.chars = password;
            return;
         }

         // Encrypted archive with no stored password: mark becomes -1 and active is left as it
         // was.
         profile.mark = -1;
      }
   }

   /**
    * Returns the list held by headers itself, not a copy, so callers that change it change info.
    */
   public final java.util.List getEntries() {
      if(!this.hasInfo()) {
         throw new CheckException("Error reading zip info!", 6);
      }
      return (ArrayList)this.info.headers.entries;
   }

   /**
    * Linear scan that compares whole names exactly; a later duplicate name overrides an earlier
    * match because the loop does not stop on a hit. An interrupt ends the scan early, with
    * whatever was found so far.
    */
   public final ArchiveEntry findEntry(java.lang.String name, boolean directory) {
      boolean hasInfo = this.hasInfo();
      ArchiveEntry found = null;
      if(hasInfo) {
         Thread thread = Thread.currentThread();
         ArrayList entries = (ArrayList)this.info.headers.entries;
         int size = entries.size();
         boolean isParent = false;
         for(int i = 0; i < size; i++) {
            ArchiveEntry entry = (ArchiveEntry)entries.get(i);
            if(thread.isInterrupted()) {
               break;
            }

            // For a directory lookup, any entry that matchesPrefix accepts against name marks the
            // folder as present.
            if(!isParent && directory && ItemUtils.matchesPrefix(entry.getName(), name)) {
               isParent = true;
            }

            if(entry.getName().equals(name)) {
               found = entry;
            }
         }

         // a folder that exists only as prefix of other entries
         if(isParent && found == null) {
            // The synthetic folder entry is not added to the entry list; it uses the comment
            // charset, or Charsets2.DEFAULT_CHARSET when that is null.
            ArchiveEntry folderEntry = new ArchiveEntry();
            Charset entryCharset = this.info.commentCharset;
            if(entryCharset == null) {
               entryCharset = Charsets2.DEFAULT_CHARSET;
            }

            folderEntry.charset = entryCharset;
            folderEntry.nameBytes = StringUtils2.getBytesOrNull(name, entryCharset);
            folderEntry.name = ZipUtils.normalizePath(name);
            folderEntry.isDirectory = true;
            return folderEntry;
         }

         return found;
      }

      // Without readable info the lookup fails through LongReducer.throwError instead of returning
      // null.
      LongReducer.throwError("Zip Info null!");
      return null;
   }

   /**
    * Looks through loaded entries first; on a miss it may drop info, and then calls readInfo with
    * the filter and returns its headers.value.
    */
   public final ArchiveEntry findMatch(EntryFilter filter) {
      ZipInfo zipInfo = this.info;
      if(zipInfo != null && zipInfo.headers != null) {
         for(ArchiveEntry entry : (java.util.List<ArchiveEntry>)this.getEntries()) {
            if(filter.accepts(entry)) {
               return entry;
            }
         }
      }

      ZipInfo current = this.info;
      if(current != null) {
         HeaderHolder headers = current.headers;
         // Loaded headers with no value mean the earlier read ran without this filter, so clearing
         // info forces readInfo to parse again with it.
         if(headers != null && (ArchiveEntry)headers.value == null) {
            this.info = null;
         }
      }

      HeaderHolder headers = this.readInfo(filter);
      if(headers != null) {
         return (ArchiveEntry)headers.value;
      }
      return null;
   }

   /**
    * Drops the first character and adds a slash for folders: ("/a/b", true) gives "a/b/" and
    * ("/a/b", false) gives "a/b"; an empty path throws.
    */
   public static java.lang.String toEntryPath(java.lang.String path, boolean directory) {
      java.lang.String result = path.substring(1);
      return directory ? result.concat("/") : result;
   }

   /**
    * Uses info only if it is already loaded, with no hasInfo call, so it returns null before the
    * first read.
    */
   public final java.lang.String getComment() {
      ZipInfo zipInfo = this.info;
      Charset commentCharset = null;
      if(zipInfo != null) {
         ImageBuffer endRecord = zipInfo.endRecord;
         if(endRecord == null) {
            LongReducer.throwRuntime("End of central directory is null!");
            return null;
         }

         byte[] data = endRecord.data;
         if(data != null && data.length > 0) {
            Pattern pattern = ZipUtils.backslashPattern;
            try {
               // A failed charset detection is only logged; the comment is then decoded with
               // Charsets.DEFAULT.
               commentCharset = Charsets.toCharset(Charsets.detectCharset(null, data, null), null);
            } catch (Throwable e) {
               AppLogger.errorTagged("Charset", StringUtils2.describeMessage(e));
            }

            return StringUtils2.decodeSafe(data, commentCharset == null ? Charsets.DEFAULT : commentCharset);
         }
      }

      return null;
   }

   /**
    * Opens the built-in reader at offset; only CheckException codes 7 and 8 move on to the
    * external library, and every other code is rethrown.
    */
   public final InputStream openEntry(ArchiveEntry entry, long offset) {
      boolean hasInfo = this.hasInfo();
      FileEntry7 target = null;
      if(hasInfo) {
         try {
            return new EntryStreamOpener(this.info, entry, this.zipReader).open(offset);
         } catch (CheckException e) {
            int code = e.errorCode;
            if(code != 7 && code != 8) {
               throw e;
            }

            AppLogger.errorTagged("ZipManager", StringUtils2.describeThrowable(e));
            AppLogger.verboseTagged("ZipManager", "Try again with external library...");
            ArchiveFileSystem2 library = this.externalLib;
            if(library == null) {
               FileEntry7 archive = this.file;
               char[] password = this.info.password;
               // The library is built once from the archive file and the password, converted to a
               // String when one is set, and kept in externalLib.
               library = ArchiveFileSystem2.load(archive, password != null ? new java.lang.String(password) : null);
               this.externalLib = library;
            }

            java.lang.String fullPath = StringUtils2.joinPath(this.path, entry.getName());
            try {
               // If the lookup fails, target stays null and is still passed to openInputStream.
               target = library.getEntry(fullPath);
            } catch (Throwable ignored) {
            }

            return library.openInputStream(16384, offset, target);
         }
      }

      LongReducer.throwRuntime("Zip Info null!");
      return null;
   }

   /**
    * Loads the central directory on first use; a read failure is logged in readInfo and shows up
    * here as false.
    */
   public final boolean hasInfo() {
      return this.readInfo(null) != null;
   }

   /**
    * A positive total in the zip64 extra wins; otherwise the 32-bit local header offset is used.
    */
   public static long getLocalOffset(ArchiveEntry entry) {
      RangeState range = entry.zip64Extra;
      if(range != null) {
         long offset = range.total;
         if(offset > 0L) {
            return offset;
         }
      }

      return entry.localHeaderOffset;
   }

   /**
    * Returns cached headers when present; otherwise locates the archive file into cache, parses
    * the central directory into a new ZipInfo and returns its headers, or null on any failure.
    */
   public final HeaderHolder readInfo(EntryFilter filter) {
      java.lang.String zipPath = this.path;
      ZipInfo zipInfo = this.info;
      if(zipInfo != null) {
         HeaderHolder headers = zipInfo.headers;
         if(headers != null) {
            return headers;
         }
      }

      Throwable error;
      try {
         AbstractFileSystem fileSystem = this.source;
         java.util.Map files = this.cache;
         // A content source is looked up directly; a shared-link source gets its size from the
         // HTTP Content-Length of the encoded URL.
         if(fileSystem instanceof ContentFileSystem) {
            FileEntry7 entry = fileSystem.getEntry(zipPath);
            if(entry != null) {
               files.put(zipPath, entry);
            }
         } else if(fileSystem instanceof SharedLinkFileSystem) {
            FileEntry7 entry = FileEntry7.create(zipPath, "", fileSystem, false);
            URLConnection connection = new URL(IoUtils.encodeUrl(zipPath)).openConnection();
            try {
               connection.connect();
               entry.size = connection.getContentLengthLong();
            } finally {
               if(connection instanceof HttpURLConnection) {
                  ((HttpURLConnection)connection).disconnect();
               }
            }
            files.put(zipPath, entry);
         } else if(zipPath != null) {
            // prefix shared by the parts of a split archive
            int index = zipPath.lastIndexOf(".z");
            java.lang.String splitPrefix;
            if(index > 0) {
               java.lang.String extension = zipPath.substring(index);
               boolean numbered = !extension.equalsIgnoreCase(".zip")
                     && extension.toLowerCase(Locale.ENGLISH).startsWith(".zip");
               java.lang.String base = StringUtils2.getFileName(zipPath.substring(0, index), false, false);
               splitPrefix = numbered
                     ? new StringBuilder().append(base).append(extension.substring(0, 4))
                     .append(extension.toLowerCase(Locale.ENGLISH).startsWith(".zip.") ? "." : "").toString()
                     : base + ".z";
            } else {
               // Paths without ".z" after the first character pass this literal to the filter as
               // the prefix.
               splitPrefix = "not_split!";
            }

            AbstractFileSystem current = this.source;
            if(current instanceof NetFileSystem) {
               BaseHttp engine = ((NetFileSystem)current).engine;
               FileEntry7 entry;
               if(engine != null) {
                  entry = engine.findEntry(zipPath);
               } else {
                  entry = null;
               }

               if(entry != null) {
                  this.file = entry;
                  files.put(zipPath, entry);
               }
            }

            try {
               // Parts in the parent folder are listed with a UniqueMatchFilter built from this
               // manager and the prefix; a listing failure is logged and reading goes on.
               AppUtils3.listFiles(StringUtils2.getParentPath(zipPath), new UniqueMatchFilter(this, splitPrefix));
            } catch (Throwable e) {
               AppLogger.errorFormat("ZipManager", "LIST_ZIP", zipPath + " > " + StringUtils2.describeThrowable(e));
            }

            // When nothing was cached, the known archive file is used under the archive path.
            if(files.size() == 0) {
               FileEntry7 archive = this.file;
               if(archive != null) {
                  files.put(zipPath, archive);
               }
            }
         }

         if(files.size() == 0) {
            AppLogger.errorTagged("ZipManager", "No zip file or zero size!");
            return null;
         }

         FileEntry7 entry = (FileEntry7)files.get(zipPath);
         long size = entry.size;
         // A zero or negative size stops the parse, and null is returned.
         if(size <= 0L) {
            AppLogger.errorTagged("ZipManager", "Zip file size is zero!");
            return null;
         }

         // A fresh ZipInfo replaces the old one before parsing, using the manager's path and
         // charset.
         this.info = new ZipInfo(this.path, this.charset);
         MapHelper.readCentralDirectory(this.info, this.path, this.zipReader, entry.path, size, filter);
         return this.info.headers;
      } catch (Throwable e) {
         error = e;
      }

      // Cancellations end quietly; other failures are logged with the file name.
      if(!ThreadUtils.isCancellation(error)) {
         AppLogger.errorFormat("ZipManager", "READ_INFO",
               StringUtils2.describeMessage(error) + " > " + StringUtils2.getFileName(zipPath, false, false));
      }
      return null;
   }

   /**
    * Rewrites the archive without the given files. The kept entries are copied byte for byte into
    * a temp file, their local offsets are updated, and a new central directory is written. The
    * original is then deleted and the temp file moved into its place. Failures before the swap
    * clear info, delete the temp file and throw CheckException code 6.
    */
   public final void removeEntries(ArrayList files, ProgressListener listener) {
      if(!this.hasInfo()) {
         LongReducer.throwRuntime("Zip Info null!");
         return;
      }
      if(!this.editable) {
         LongReducer.throwRuntime("Non editable. No headers!");
         return;
      }
      if(this.info.split) {
         LongReducer.throwRuntime("Cannot remove entries from split archive.");
         return;
      }

      VolumeRegistry itemUtils = AppImpl.volumeRegistry;
      java.lang.String zipPath = this.path;
      // Restricted paths get the temp file in the app cache and are moved back; otherwise the temp
      // file sits beside the archive, named path plus nanoTime, and is renamed.
      boolean useCache = itemUtils.isRestrictedPath(zipPath, false);
      FileEntry7 temp = null;
      ArchiveOutput output = null;
      MiRandomAccessFile input = null;
      try {
         java.lang.String tempPath;
         if(useCache) {
            tempPath = AppUtils2.getCacheFile(java.lang.String.valueOf(java.lang.System.nanoTime())).getPath();
         } else {
            tempPath = zipPath + java.lang.System.nanoTime();
         }

         temp = FileEntry7.create(tempPath, "", this.source, false);
         output = new ArchiveOutput(temp.path);
         ZipInfo zipInfo = this.info;
         // The last entry's data ends at the end record position, or at range.total when the
         // archive has a range.
         long endOffset = zipInfo.endRecord.position;
         if(zipInfo.hasRange) {
            RangeState range = zipInfo.range;
            if(range != null) {
               endOffset = range.total;
            }
         }

         input = new MiRandomAccessFile(zipPath, "r");
         ArrayList removed = new ArrayList<>();
         ArrayList removedOffsets = new ArrayList<>();
         Thread thread = Thread.currentThread();
         // A copy is iterated, so the live entry list stays unchanged until all bytes are copied.
         ArrayList entries = new ArrayList<>((ArrayList)this.info.headers.entries);
         java.util.List offsets = (ArrayList)this.info.headers.offsets;
         int size = entries.size();
         for(int i = 0; i < size; i++) {
            ArchiveEntry entry = (ArchiveEntry)entries.get(i);
            ArchiveProvider archiveProvider = this.provider;
            // FileEntry7 has no equals: an entry to remove is matched by its path.
            java.lang.String entryPath = FileEntry7.create(zipPath + entry.getName(), "", archiveProvider, entry.isDirectory).path;
            // Matched by full path, so every removal target must use the same path form that
            // FileEntry7.create gives here.
            if(files.stream().anyMatch(file -> entryPath.equals(((FileEntry7)file).path))) {
               removed.add(entry);
               // Removed offsets are recorded so that the offsets list can be pruned to match the
               // entries.
               removedOffsets.add(Long.valueOf(getLocalOffset(entry)));
               if(listener != null) {
                  listener.onProgressPath(zipPath + entry.getName(), entry.isDirectory);
               }
               if(listener != null) {
                  listener.onProgress(1L, 0L);
               }
               continue;
            }

            // copy the kept entry up to the start of the next one
            long start = getLocalOffset(entry);
            // An entry's data runs from its local offset to the next offset in headers.offsets.
            // The last entry is bounded by endOffset.
            int next = offsets.indexOf(start) + 1;
            // Example: offsets [0, 120, 500] with endOffset 800 copies 380 bytes for the entry at
            // 120, and 300 bytes for the entry at 500, whose next index 3 is past the list.
            long end = next >= entries.size() ? endOffset : ((Long)offsets.get(next)).longValue();
            if(ThreadUtils.isThreadInterrupted(thread)) {
               throw new Exception();
            }

            // The kept entry's offset is moved to where its copy starts in the temp file, so the
            // new central directory points at the right place.
            entry.localHeaderOffset = output.file.getFilePointer();
            // Negative or reversed bounds abort the whole rewrite; equal bounds copy nothing.
            if(start < 0L || end < 0L) {
               LongReducer.throwRuntime("Invalid offset for start and end of local file. Cannot remove file.");
            } else if(start > end) {
               LongReducer.throwRuntime("The start offset of header is greater than end offset.");
            } else if(start != end) {
               try {
                  input.seek(start);
                  long length = end - start;
                  int bufferSize = ZipConstants.BUFFER_SIZE;
                  byte[] buffer;
                  // The buffer never exceeds the bytes left, so reads do not run past this entry
                  // into the next one.
                  if(length < bufferSize) {
                     buffer = new byte[(int)length];
                  } else {
                     buffer = new byte[bufferSize];
                  }

                  long copied = 0L;
                  while(true) {
                     int read = input.read(buffer);
                     if(read == -1) {
                        break;
                     }

                     output.write(buffer, 0, read);
                     copied += (long)read;
                     // Stops exactly at length; a short read before that shrinks the buffer, so
                     // the last read takes only the remainder.
                     if(copied == length) {
                        break;
                     }

                     if(copied + buffer.length > length) {
                        buffer = new byte[(int)(length - copied)];
                     }
                  }
               } catch (Exception e) {
                  ErrorThrower.throwMapped(e);
               }
            }

            // Interrupts are checked before and after each copy and abort through the catch, which
            // deletes the temp file.
            if(ThreadUtils.isThreadInterrupted(thread)) {
               throw new Exception();
            }
            if(listener != null) {
               listener.onProgress(0L, 0L);
            }
         }

         ((ArrayList)this.info.headers.entries).removeAll(removed);
         ((ArrayList)this.info.headers.offsets).removeAll(removedOffsets);
         // The new end record starts where the copied data ends, and its size is set to the
         // remaining entry count.
         this.info.endRecord.position = output.file.getFilePointer();
         ZipInfo updated = this.info;
         updated.endRecord.size = ((ArrayList)updated.headers.entries).size();
         ((ArrayList)this.info.headers.entries).size();
         // The new central directory goes into the temp file, after the copied entries.
         this.info.writeCentralDirectory(output);
      } catch (Throwable e) {
         try {
            // Clearing info makes the next call re-read the unchanged original archive.
            this.info = null;
            if(temp != null) {
               temp.tryDelete(0);
            }

            throw new CheckException(StringUtils2.describeThrowable(e), 6);
         } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
         }
      }

      IoUtils.closeQuietly(input);
      IoUtils.closeQuietly(output);
      // Re-checks info before the original is deleted.
      if(!this.hasInfo()) {
         LongReducer.throwRuntime("Zip Info null!");
         return;
      }

      // replace the original archive with the rewritten one
      FileEntry7 original = FileEntry7.create(zipPath, "", this.source, false);
      // The original is deleted before the move, so a failed move leaves only the temp file on
      // disk.
      if(!original.tryDelete(0)) {
         LongReducer.throwRuntime("Couldn't delete old zip file");
         return;
      }

      AbstractFileSystem fileSystem = this.source;
      FileEntry7 moved;
      if(useCache) {
         try {
            moved = fileSystem.moveEntry(temp, original.path, null);
         } catch (Exception e) {
            moved = null;
         }
      } else {
         try {
            moved = fileSystem.rename(temp, original.getName());
         } catch (Exception e) {
            moved = null;
         }
      }

      if(moved == null) {
         LongReducer.throwRuntime("Couldn't rename modified zip file");
         return;
      }

      // info is cleared so the next hasInfo parses the rewritten file, and the external library
      // drops its handles to the old one.
      this.file = moved;
      if(this.info != null) {
         this.info = null;
      }

      ArchiveFileSystem2 library = this.externalLib;
      if(library != null) {
         try {
            library.resetHandles();
         } catch (Throwable ignored) {
         }
      }

      // The rewritten file is handed to FileStateTracker.addMedia.
      FileStateTracker.addMedia(this.file, false);
   }

   /**
    * An empty comment returns at once and writes nothing; otherwise the comment is stored in the
    * end record and the central directory is rewritten in place.
    */
   public final void setComment(java.lang.String comment, ZipInfo zipInfo) {
      if(StringUtils2.isEmpty(comment)) {
         return;
      }

      ImageBuffer endRecord = zipInfo.endRecord;
      if(endRecord == null) {
         LongReducer.throwRuntime("End of central directory is null!");
         return;
      }

      byte[] data;
      try {
         Charset commentCharset = ZipConstants.COMMENT_CHARSET;
         // The round trip through COMMENT_CHARSET replaces characters that the charset cannot
         // encode before the length check.
         java.lang.String text = StringUtils2.decodeSafe(StringUtils2.getBytesOrNull(comment, commentCharset), commentCharset);
         // The 65535 limit is checked on the decoded text's char count, not on the encoded bytes.
         if(text.length() > 65535) {
            throw new CheckException("Long comment length!");
         }

         data = StringUtils2.encodeString(text, commentCharset);
      } catch (UnsupportedEncodingException e) {
         ErrorThrower.throwMapped(e);
         return;
      }

      // The end record is updated before the write, so after a failed write the ZipInfo still
      // holds the new comment.
      endRecord.data = data;
      ArchiveOutput output = null;
      try {
         output = new ArchiveOutput(this.path);
         // Writes at range.total when the archive has a range, else at the end record position,
         // over the old central directory.
         long offset = zipInfo.hasRange ? zipInfo.range.total : zipInfo.endRecord.position;
         output.file.seek(offset);
         zipInfo.writeCentralDirectory(output);
      } catch (Throwable e) {
         try {
            throw new CheckException(e);
         } finally {
            IoUtils.closeQuietly(output);
         }
      }

      IoUtils.closeQuietly(output);
   }

   // lets checked exceptions pass through methods that do not declare them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call sites, so the unchecked cast lets any
      // throwable escape without being declared; the return type lets callers write throw
      // sneakyThrow(e).
      throw (T)thrown;
   }
}
