/*
 * Presents the contents of an archive file as a file system, doing every archive operation through
 * a reflective reader that ensureReader creates. loadEntries reads the item list once into entries
 * and entryMap, which hold names relative to rootPath. findInfo, getFile, listEntries,
 * getFolderSizes and openFileStream all answer from that cached list. Reader handles come from
 * openHandle, which opens a fresh handle or lends out one cached handle, and each must go back
 * through releaseHandle. rewrite recompresses the contents over the original file, and
 * createArchive turns user options into reader arguments; both, like resetHandles, drop the cached
 * handle and entry list so later reads reopen the file.
 */
package libs;

import android.app.ActivityManager;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import com.fenbemex.beta.R;
import exceptions.EncryptedException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

public final class ArchiveFileSystem2 extends AbstractFileSystem {

    /**
     * Matches a path holding a segment that ends in a known archive extension followed by "/" and
     * more text. Only the extension is case-insensitive.
     */
    public static final Pattern archivePattern;
    /**
     * Same shape as archivePattern, but limited to the single-stream compression extensions that
     * load also uses to set singleStream.
     */
    public static final Pattern compressedPattern;
    /**
     * Set to true when loadEntries meets an encrypted item, or when isEncrypted catches an
     * EncryptedException.
     */
    public boolean encrypted;
    /**
     * True when the loaded entry count differs from the reader's item count less the skipped
     * nameless items. When it is true, extract copies entries one at a time instead of using the
     * reader's bulk extract.
     */
    public boolean hasDeprecatedHeaders;
    /**
     * Exclusive handle opened by extract; released when extract ends, whether it succeeds or
     * fails.
     */
    public PersistentCookieStore handle;
    /**
     * Cached result of getArchiveInfo; it stays null until a call succeeds.
     */
    public RecordInfo aInfo;
    /**
     * Created once by ensureReader and set back to null when the add-on is missing, so every
     * reader call must follow ensureReader or openHandle.
     */
    public ReflectionInvoker reader;
    public final AbstractFileSystem parent;
    /**
     * True for single-stream compressed files. Missing item times then fall back to the archive's
     * own time, and missing sizes get a fixed nonzero value.
     */
    public final boolean singleStream;
    /**
     * Resolved lazily by getArchiveFile and replaced by rewrite after it writes a new archive.
     */
    public FileEntry7 aFi;
    public java.lang.String password;
    /**
     * Null until loadEntries succeeds. resetHandles or a failed load clears it, which makes the
     * next access read the archive again.
     */
    public ArrayList entries;
    /**
     * Keyed by normalized entry name. A later item with the same name replaces the value but keeps
     * the position of the first one, so names in entries are unique.
     */
    public LinkedHashMap entryMap = new LinkedHashMap<>();
    /**
     * Sum of the sizes in entries; extract uses it as the progress total.
     */
    public long totalSize;
    /**
     * Path of the archive itself. Entry paths are rootPath followed by the entry name, so
     * path.substring(rootPath.length()) gives the key used in entryMap and findInfo.
     */
    public final java.lang.String rootPath;

    public ArchiveFileSystem2(boolean encrypted, boolean singleStream, FileEntry7 aFi, java.lang.String rootPath, AbstractFileSystem parent, java.lang.String password) {

        this.rootPath = rootPath;
        this.parent = parent;
        this.singleStream = singleStream;
        this.aFi = aFi;
        this.password = password;
    }

    /**
     * Passed as the last argument to the reader's openArchive, paired with the file it should
     * read.
     */
    public static ArchiveInStream createOpener(ArchiveFileSystem2 arcFs, FileEntry7 fi) {

        return new ArchiveInStream(arcFs, fi);
    }

    /**
     * singleStream is set only when the extension matches a whole pipe-delimited item, so "gz"
     * matches "|gz|" while "z" matches nothing. The match is case-sensitive. rootPath is taken
     * from the archive file's own path.
     */
    public static ArchiveFileSystem2 load(FileEntry7 aFi, java.lang.String password) {

        return new ArchiveFileSystem2(false, "|tgz|tbz2|gz|bz2|gzip|bzip2|lzma|xz|liz|lz4|lz5|zst|br|lz|pack|snappy|".contains("|" + aFi.ext + "|"), aFi, aFi.path, aFi.getFileSystem(), password);
    }

    @Override
    public final void addItems(ArrayList arrayList, java.lang.String path, CopyTaskListener listener) {

        // This file system cannot add items; the call always throws.
        throw AbstractFileSystem.unsupported();
    }

    /**
     * Works out the format hint to give the reader, then opens a new reader handle for the archive
     * file using the current password.
     */
    public final java.lang.Object openArchiveHandle() throws Exception {

        final FileEntry7 aFi = this.getArchiveFile();
        java.lang.String ext = aFi.ext;
        if (!StringUtils2.isEmpty(ext)) {
            // Aliases and split volumes are opened with the format they wrap
            switch (ext.toLowerCase(Locale.ROOT)) {
                // For a first split volume the hint is the extension of the base name, so
                // "data.7z.001" gives the extension that getExtension finds in "data.7z".
                case "001": {
                    ext = StringUtils2.getExtension(aFi.getBaseName());
                    break;
                }
                case "cb7": {
                    ext = "7z";
                    break;
                }
                case "cbr": {
                    ext = "rar";
                    break;
                }
                case "cbt": {
                    ext = "tar";
                    break;
                }
                case "cbz": {
                    ext = "zip";
                    break;
                }
                case "crx":
                case "cpgz": {
                    ext = "cpio";
                    break;
                }
                default:
                    break;
            }
            // The extension is placed inside a dummy path because the pattern needs a "/" after
            // the archive name. For example, "/xxxx.rar/xxx" matches, while an unknown extension
            // turns the hint into null.
            if (!archivePattern.matcher("/xxxx." + ext + "/xxx").matches()) {
                ext = null;
            }
        }

        final Thread currentThread = Thread.currentThread();

        // The arguments are the format hint (possibly null), the password, the archive path and an
        // opener stream source, in the order given by the Class array.
        return this.reader.invokeMethod("openArchive", new Class[]{java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Object.class}, new java.lang.Object[]{ext, this.password, aFi.path, createOpener(this, aFi)});
    }

    /**
     * Asks the reader to close the stream named by name on this handle. Nothing happens when the
     * handle, the reader or the handle's owner is null, and any error from the reader is ignored.
     */
    public final void closeStreamQuietly(PersistentCookieStore handle, java.lang.String name) {

        if (handle != null) {

            final ReflectionInvoker reader = this.reader;
            if (reader != null) {
                final java.lang.Object owner = handle.owner;

                if (owner != null) {
                    try {

                        reader.invokeMethod("closeStream", new Class[]{java.lang.Object.class, java.lang.String.class}, new java.lang.Object[]{owner, name});

                    } catch (java.lang.Throwable t) {
                    }
                }
            }
        }
    }

    /**
     * Recompresses the archive's current children into a new file, deletes the original and moves
     * the new file into its place. It then points this file system at the result.
     */
    @Override
    public final FileEntry7 rewrite(final ByteProgressListener byteProgressListener) throws Exception {

        final ArrayList list = new ArrayList();
        final AbstractFileSystem parent = this.parent;
        final FileEntry7 archive = this.getArchiveFile();
        final java.lang.String archivePath = archive.path;
        // A restricted location cannot hold the temporary file. In that case it is written to the
        // app cache and imported back. Otherwise it sits beside the archive and is moved, for
        // example "/x/a.zip" plus a nanoTime suffix.
        final boolean tempNeeded = AppImpl.volumeRegistry.isRestrictedPath(archivePath, false);
        FileEntry7 tempFile = null;

        try {
            final java.lang.String tempPath;
            if (tempNeeded) {
                tempPath = AppUtils2.getCacheFile(java.lang.String.valueOf(java.lang.System.nanoTime())).getPath();
            } else {
                tempPath = archivePath + java.lang.System.nanoTime();
            }

            tempFile = FileEntry7.create(tempPath, "", parent, false);
            // The list passed in is new and empty; the entries to write come from listChildren of
            // the archive path.
            AppUtils3.compressToArchive(tempPath, listChildren(archive.path), list, 50, password, null, byteProgressListener);
        } catch (final java.lang.Throwable t) {
            // On a failed compress, the partial temporary file is removed before the error is
            // wrapped and rethrown.
            if (tempFile != null) {
                tempFile.delete(0);
            }
            throw ViewUtils.wrapException(t);
        }

        final FileEntry7 oldFile = FileEntry7.create(archivePath, "", parent, false);
        // The old file is deleted first because the new file is moved or imported onto the same
        // path.
        if (oldFile.delete(0)) {
            FileEntry7 aFi2 = null;
            java.lang.Exception cause = null;
            try {
                if (tempNeeded) {
                    aFi2 = parent.importFile(tempFile, oldFile.path, true, null, null);
                } else {
                    aFi2 = parent.moveTo(tempFile, oldFile.path, null);
                }
            } catch (java.lang.Exception e) {
                // reported below as a failed rename
                cause = e;
            }

            // After a successful move, the cached handle and entry list belong to the deleted
            // file, so resetHandles drops them before the new archive is announced and returned.
            if (aFi2 != null) {
                this.aFi = aFi2;
                this.resetHandles();
                DeviceInfo.added(this.aFi);
                return this.getArchiveFile();
            }

            Diagnostics.report("Couldn't rename modified zip file");
            // The old archive is gone, so the rewritten one stays at its temporary path, which the
            // error names.
            throw ViewUtils.wrapIOException("Couldn't rename modified zip file > " + tempFile.path, cause);
        }
        Diagnostics.report("Couldn't delete old zip file");
        // When the old file cannot be deleted, the error names the archive path. The temporary
        // file is left where it is.
        throw ViewUtils.wrapIOException("Couldn't delete old zip file > " + archivePath, null);
    }

    /**
     * Builds the entry list from the reader's items on the first call and caches it for later
     * calls. PAX header items are turned into metadata for the entry that follows them.
     */
    public final java.util.List loadEntries() throws Exception {

        if (this.entries != null) {
            return this.entries;
        }

        final Thread currentThread = Thread.currentThread();
        // Entries are collected in a local map, so the fields change only after the whole list has
        // been read.
        final LinkedHashMap tempEntries = new LinkedHashMap();
        PersistentCookieStore handle = null;
        try {

            // The exclusive handle is closed by releaseHandle in the finally block, and the shared
            // cached handle is left alone.
            handle = this.openHandle(true);
            final java.lang.String extension = this.getArchiveFile().ext;
            final int count = (Integer) this.reader.invokeMethod("getNumberOfItems", new Class[]{java.lang.Object.class}, new java.lang.Object[]{handle.owner});
            // Counts items that should become entries. Each nameless item skipped below lowers it,
            // and the result is compared with the final entry count.
            int expectedCount = count;
            long paxModified = 0L;
            java.lang.String paxPath = null;
            for (int index = 0; index < count; index++) {
                // Checks for cancellation on items 0, 10, 20 and so on, rather than on every item.
                if (index % 10 == 0) {
                    ThreadUtils.checkpoint(currentThread);
                }
                final FileInfo fileInfo = new FileInfo();
                fileInfo.index = index;
                fileInfo.name = this.reader.getItemName(index, handle.owner);
                // Nameless items, or items named "/", are dropped from multi-item archives. A sole
                // nameless item is named after the archive instead: the base name plus "~." and
                // the extension, or the full name plus "~" when there is no extension.
                if (StringUtils2.isEmpty(fileInfo.name) || fileInfo.name.equals("/")) {
                    if (count > 1) {
                        expectedCount--;
                        continue;
                    }

                    if (!StringUtils2.isEmpty(extension)) {
                        fileInfo.name = this.getArchiveFile().getBaseName() + "~." + extension;
                    } else {
                        fileInfo.name = this.getArchiveFile().getName() + "~";
                    }
                }

                // Names stored as UTF-8 but read as single-byte text are decoded again
                if (fileInfo.name.contains("\u00d8\u00b1")) {
                    fileInfo.name = StringUtils2.decodeSafe(StringUtils2.getBytesOrNull(fileInfo.name, Charsets2.LATIN1), Charsets2.UTF8);
                }

                // A pending PAX path replaces the item's own name when it starts with that name,
                // such as a shortened stored name. For example, the PAX path "dir/a/long_name.txt"
                // replaces the item name "dir/a/long".
                if (!StringUtils2.isEmpty(paxPath) && paxPath.startsWith(fileInfo.name)) {
                    fileInfo.name = StringUtils2.normalizePath(paxPath, false);
                } else {
                    fileInfo.name = StringUtils2.normalizePath(fileInfo.name, false);
                }

                // Property 54, when present, becomes the entry's path. listEntries copies it to
                // targetPath.
                final java.lang.Object itemProperty = this.reader.getItemProperty(handle.owner, index, 54);
                if (itemProperty != null) {
                    fileInfo.path = StringUtils2.normalizePath((java.lang.String) itemProperty, false);
                }

                final java.lang.Object itemProperty2 = this.reader.getItemProperty(handle.owner, index, 6);
                // A missing value for property 6 counts as not a directory.
                fileInfo.isDirectory = itemProperty2 != null && (Boolean) itemProperty2;
                fileInfo.lastModified = (Long) this.reader.getItemProperty(handle.owner, index, 12);
                fileInfo.encrypted = (Boolean) this.reader.getItemProperty(handle.owner, index, 15);

                final java.lang.Object itemProperty3 = this.reader.getItemProperty(handle.owner, index, 28);
                if (itemProperty3 != null) {
                    itemProperty3.toString();
                }

                if (fileInfo.encrypted) {
                    this.encrypted = true;
                }

                // Times fall back first to the pending PAX mtime and then, for single-stream files
                // only, to the archive file's own time.
                if (fileInfo.lastModified == 0L) {
                    if (paxModified > 0L) {
                        fileInfo.lastModified = paxModified;
                    } else if (this.singleStream) {
                        fileInfo.lastModified = this.getArchiveFile().lastModified;
                    }
                }

                final java.lang.Object itemProperty4 = this.reader.getItemProperty(handle.owner, index, 7);
                // Directories and items with no size property get 0. A single-stream or Nsis item
                // with no size gets the constant instead, because openFileStream returns an empty
                // stream for any size of 0 or less.
                fileInfo.size = (!fileInfo.isDirectory && itemProperty4 != null) ? (Long) itemProperty4 : 0L;
                if (itemProperty4 == null && (this.singleStream || extension.equalsIgnoreCase("Nsis"))) {
                    fileInfo.size = 10737418241L;
                }

                // Ordinary items are stored under their final name. The pending PAX values are
                // then cleared, so they apply only to the entry that directly follows the header.
                if (!"/././@PaxHeader".equals(fileInfo.name) && !"@PaxHeader".equals(fileInfo.name)) {
                    tempEntries.put(fileInfo.name, fileInfo);

                    paxModified = 0L;
                    paxPath = null;
                } else {
                    // A PAX header carries the path and time of the entry that follows it
                    CountingInputStream paxStream = null;
                    try {
                        // The header is read with releaseOnClose false, so closing this stream
                        // does not give back the listing handle that the loop still needs.
                        paxStream = this.openRawStream(handle, index, 0L, false, fileInfo.encrypted, fileInfo.size, 16384);
                        final java.lang.String header = StringUtils2.decodeSafe(IoUtils.readAllBytes(paxStream), Charsets.UTF8);
                        IoUtils.closeQuietly(paxStream);
                        paxStream = null;
                        final int pathIndex = header.indexOf("path=");
                        if (pathIndex >= 0) {
                            // The value runs from just after "path=" to the next newline. If there
                            // is no newline, substring throws and the catch below discards both
                            // pending values.
                            paxPath = header.substring(pathIndex + 5, header.indexOf(10, pathIndex + 6));
                        }

                        final int timeIndex = header.indexOf("mtime=");
                        if (timeIndex >= 0) {
                            final java.lang.String mtime = header.substring(timeIndex + 6, header.indexOf(10, timeIndex + 7));
                            double seconds;
                            try {
                                if (!StringUtils2.isEmpty(mtime)) {
                                    seconds = Double.parseDouble(mtime);
                                } else {
                                    seconds = 0.0;
                                }
                            } catch (final NumberFormatException ex) {
                                seconds = 0.0;
                            }
                            // Fractional seconds become milliseconds; "12.5" gives 12500. An empty
                            // or unparsable value gives 0, which leaves the next entry's own time
                            // in use.
                            paxModified = (long) (seconds * 1000.0);
                        }
                    } catch (final java.lang.Throwable t) {
                        // A failure while reading the header drops its values instead of letting
                        // them apply to a later entry.
                        IoUtils.closeQuietly(paxStream);
                        paxModified = 0L;
                        paxPath = null;
                    }
                }
            }

            // A cancelled load throws here, and the catch below clears entries, so a partial list
            // is never cached.
            if (ThreadUtils.isCancelled(currentThread)) {
                throw new InterruptedException();
            }

            this.entryMap = tempEntries;
            this.entries = new ArrayList();
            final Iterator iterator = tempEntries.values().iterator();
            long totalSize = 0L;
            while (iterator.hasNext()) {
                final FileInfo fileInfo = (FileInfo) iterator.next();
                this.entries.add(fileInfo);
                totalSize += fileInfo.size;
            }
            this.totalSize = totalSize;

            // With 5 items, one nameless item skipped and two PAX headers, expectedCount is 4 but
            // there are only 2 entries, so the flag is set. Duplicate names lower the entry count
            // in the same way.
            this.hasDeprecatedHeaders = expectedCount != this.entries.size();
            if (this.hasDeprecatedHeaders) {
                AppLogger.warnTagged("Explorer", "Archive has deprecated headers > " + this.rootPath);
            }

            return this.entries;
        } catch (final Exception e) {
            // Clearing the list lets the next call try again instead of returning a stale or
            // partial result.
            this.entries = null;
            throw e;
        } finally {
            this.releaseHandle(handle);
        }
    }

    /**
     * Gives a handle back. The reader handle is closed only when saveNonEmpty is set, which
     * applies to exclusive handles, extra handles and a cached handle being discarded. Otherwise
     * the handle is just marked free by clearing saveAll. Errors while closing are ignored.
     */
    public final void releaseHandle(final PersistentCookieStore handle) {

        if (handle != null) {

            if (handle.saveNonEmpty) {
                final ReflectionInvoker reader = this.reader;
                if (reader != null) {
                    final java.lang.Object owner = handle.owner;
                    if (owner != null) {

                        try {
                            reader.invokeMethod("close", new Class[]{java.lang.Object.class}, new java.lang.Object[]{owner});
                        } catch (Throwable t) {
                        }
                    }
                }
            }

            final PersistentCookieStore cachedHandle = this.cachedHandle;
            if (handle == cachedHandle) {
                cachedHandle.saveAll = false;
            } else {
                handle.saveAll = false;
            }
        }
    }

    /**
     * Walks the selected entries depth-first and registers each file, and each empty directory,
     * with the reader's addItemInfo. It returns the total byte size of the files.
     */
    public final long collectItems(ArrayList list, ArrayList list2, java.lang.String basePath) {
        long n = 0;
        for (java.lang.Object item : list2) {
            final FileEntry7 fileEntry7 = (FileEntry7) item;
            // The base is fixed at the parent of each top-level item and passed unchanged into
            // recursion, so names keep the selected folder as their first segment.
            final java.lang.String base = basePath == null ? fileEntry7.getParentPath() : basePath;

            if (fileEntry7.isDirectory) {
                final ArrayList listChildren = fileEntry7.getFileSystem().listChildren(fileEntry7.path);

                // A non-empty directory is not added itself, only its contents; an empty one falls
                // through and is added so it is not lost.
                if (listChildren.size() > 0) {
                    n += this.collectItems(list, listChildren, base);
                    continue;
                }
            } else {
                n += fileEntry7.size;
            }

            // The archive name is the path below base. With base "/sd" and file "/sd/docs/a.txt",
            // substring(4) gives "docs/a.txt".
            final java.lang.String joinPath = StringUtils2.joinPath(fileEntry7.getParentPath(), fileEntry7.getName()).substring(base.length() + 1);
            final ReflectionInvoker reader = this.reader;
            reader.invokeMethod("addItemInfo", new Class[]{java.util.List.class, java.lang.String.class, boolean.class, java.lang.String.class, long.class, long.class}, new java.lang.Object[]{list, fileEntry7.path, fileEntry7.isDirectory, joinPath, fileEntry7.size, fileEntry7.lastModified});
        }
        return n;
    }

    /**
     * Returns null for a null info. The size is copied only for files, so directories keep
     * whatever size create gave them.
     */
    public final FileEntry7 toFileEntry(final java.lang.String path, final FileInfo fileInfo) {

        if (fileInfo == null) {
            return null;
        }
        final FileEntry7 create = FileEntry7.create(path, "", this, fileInfo.isDirectory);
        create.setModified(fileInfo.lastModified);
        if (!create.isDirectory) {
            create.size = fileInfo.size;
        }
        create.encrypted = fileInfo.encrypted;
        return create;
    }

    /**
     * Finds the entry with exactly this name. When allowImplicitDirectory is set, it also reports
     * a folder that appears only as part of deeper names.
     */
    public final FileInfo findInfo(final java.lang.String name, final boolean allowImplicitDirectory) throws Exception {
        final java.util.List loadEntries = this.loadEntries();
        FileInfo fileInfo = null;
        if (loadEntries == null) {
            Diagnostics.reportNull("Zip info null!");
            return null;
        }

        final Thread currentThread = Thread.currentThread();
        boolean implicitDirectory = false;
        // The scan continues after a match because any entry can also mark an implicit folder.
        // Cancellation stops it early with whatever has been found so far.
        for (final FileInfo fileInfo2 : (java.util.List<FileInfo>) this.loadEntries()) {

            if (ThreadUtils.isCancelled(currentThread)) {

                break;
            }

            if (!implicitDirectory && allowImplicitDirectory && VolumeRegistry.isUnderPath(fileInfo2.name, name)) {
                implicitDirectory = true;
            }
            if (fileInfo2.name.equals(name)) {
                fileInfo = fileInfo2;
            }
        }
        // A folder that only exists as the parent of other entries
        if (implicitDirectory && fileInfo == null) {
            // With only "a/b.txt" stored, findInfo("a", true) returns a synthetic directory named
            // "a" that has no time or size; with false it returns null.
            final FileInfo fileInfo3 = new FileInfo();
            fileInfo3.name = name;
            fileInfo3.isDirectory = true;
            return fileInfo3;
        }
        return fileInfo;
    }

    @Override
    public final java.util.Map getFolderSizes(final java.lang.String path) {
        final HashMap<java.lang.String, SizeCounter> hashMap = new HashMap<>();
        try {
            final java.lang.String substring = path.substring(this.rootPath.length());
            final Thread currentThread = Thread.currentThread();

            final int lastIndexOf = substring.lastIndexOf(47);
            final java.util.Iterator iterator = this.loadEntries().iterator();
            while (iterator.hasNext()) {
                final FileInfo fileInfo = (FileInfo) iterator.next();
                if (ThreadUtils.isCancelled(currentThread)) {
                    return hashMap;
                }
                if (!fileInfo.name.startsWith(substring + "/")) {
                    continue;
                }

                final java.lang.String name = fileInfo.name;
                // With substring "/docs" and name "/docs/sub/x.txt", the first search from 1 finds
                // 5 and the second from 6 finds 9, so the key is "sub". For "/docs/f.txt" the
                // second search gives -1 and the entry is skipped.
                final int index = name.indexOf(47, name.indexOf(47, lastIndexOf + 1) + 1);

                if (index < 0) {
                    continue;
                }
                final java.lang.String key = name.substring(substring.length() + 1, index);
                SizeCounter sizeCounter = hashMap.get(key);

                if (sizeCounter == null) {
                    sizeCounter = new SizeCounter();
                    hashMap.put(key, sizeCounter);
                }
                sizeCounter.add(fileInfo.size);
            }
            return hashMap;
        } catch (final java.lang.Throwable t) {
            return null;
        }
    }

    @Override
    public final java.lang.String getPassword() {
        return this.password;
    }

    @Override
    public final void setPassword(java.lang.String password) {
        this.password = password;
    }

    @Override
    public final AbstractFileSystem getParent() {
        return this.parent;
    }

    @Override
    public final java.lang.String getRootPath() {
        return this.rootPath;
    }

    @Override
    public final boolean isDamaged(final boolean value) {
        // Always reports the archive as undamaged.
        return false;
    }

    @Override
    public final boolean isExisting(final java.lang.String path) {

        final AbstractFileSystem parent = this.parent;
        if (parent == null) {
            return false;
        }
        // The full path is checked in the parent file system, not among the archive's entries.
        return parent.isExisting(path);
    }

    /**
     * An empty path or the root path reports the archive-wide flag. Any other path reports its
     * entry's flag, and a missing entry counts as not encrypted.
     */
    @Override
    public final boolean isEncrypted(java.lang.String path) {

        try {
            final java.lang.String rootPath2 = this.rootPath;
            if (StringUtils2.isEmpty(path)) {
                path = rootPath2;
            }

            this.loadEntries();
            if (!path.equals(rootPath2)) {
                final FileInfo fi = this.findInfo(path.substring(rootPath2.length()), false);
                return fi != null && fi.encrypted;
            }

            return this.encrypted;
        } catch (final java.lang.Throwable t) {
            // openHandle turns an open failure mentioning "encrypted" into EncryptedException,
            // which marks the whole archive as encrypted here. Any other failure answers false.
            if (t instanceof EncryptedException) {
                this.encrypted = true;
                return true;
            }
            return false;
        }
    }

    @Override
    public final InputStream openInputStream(final int mode, final int flags, final java.lang.String path) {

        try {
            if (this.getArchiveFile().getFileSystem().isAvailable()) {
                this.loadEntries();
                return this.openFileStream(16384, 0L, this.toFileEntry(path, this.findInfo(path.substring(this.rootPath.length()), false)));
            }
        } catch (final java.lang.Throwable t) {
        }
        return null;
    }

    /**
     * Opens one entry for reading on the shared handle. On success the handle is not released
     * here; it goes to the stream with releaseOnClose set to true.
     */
    @Override
    public final InputStream openFileStream(final int bufferSize, final long offset, final FileEntry7 fileEntry7) {

        int index = 0;
        // Empty entries get an empty in-memory stream without opening the archive.
        if (fileEntry7.size <= 0L) {
            return new ByteStream(new byte[0]);
        }

        PersistentCookieStore handle = null;
        try {
            this.loadEntries();
            handle = this.openHandle(false);
            long size;
            boolean entryEncrypted;
            // A single-stream file always reads item 0, because index keeps its initial 0. Other
            // archives look the entry up by name, and a missing name gives -1, which releases the
            // handle and returns null.
            if (!this.singleStream) {
                final java.lang.String substring = fileEntry7.path.substring(this.rootPath.length());
                final FileInfo fileInfo = (FileInfo) this.entryMap.get(substring);
                if (fileInfo != null) {
                    entryEncrypted = fileInfo.encrypted;
                    index = fileInfo.index;
                    size = fileInfo.size;
                } else {
                    size = 0L;
                    index = -1;
                    entryEncrypted = false;
                }
            } else {
                size = 0L;
                entryEncrypted = false;
            }

            if (index >= 0) {
                return this.openRawStream(handle, index, offset, true, entryEncrypted, size, bufferSize);
            }
            this.releaseHandle(handle);
        } catch (final java.lang.Throwable t) {
            this.releaseHandle(handle);
        }
        return null;
    }

    @Override
    public final FileEntry7 getFile(final java.lang.String path) throws Exception {

        this.loadEntries();
        // Unlike openInputStream, this allows implicit folders, so a folder that has no record of
        // its own still resolves to a directory entry.
        return this.toFileEntry(path, this.findInfo(path.substring(this.rootPath.length()), true));
    }

    @Override
    public final boolean supportsRandomAccess(final boolean value) {
        // Always reports that random access is not supported.
        return false;
    }

    /**
     * Reports the direct children of path to callback, creating one entry per child. A folder that
     * is only implied by deeper names becomes a directory entry whose size counts its distinct
     * direct children.
     */
    @Override
    public final FileEntry7 listEntries(final java.lang.String path, final TypeProbe callback) {
        try {
            final java.lang.String relative = path.substring(this.rootPath.length());
            final java.util.Map map = new HashMap<>();
            final java.util.Set counted = new HashSet<>();
            final Thread currentThread = Thread.currentThread();
            try {
                for (final FileInfo fileInfo : (java.util.List<FileInfo>) this.loadEntries()) {
                    final java.lang.String name = fileInfo.name;
                    if (ThreadUtils.isCancelled(currentThread)) {
                        return null;
                    }
                    if (!name.startsWith(relative + "/")) {
                        continue;
                    }
                    // Judging from how the result is used, the first segment is the child's name
                    // below path. A second segment exists only for deeper entries.
                    final java.util.List segments = StringUtils2.splitToList('/', relative.length(), 2, name);
                    if (segments.size() <= 0) {
                        continue;
                    }
                    final java.lang.String child = (java.lang.String) segments.get(0);
                    FileEntry7 entry;
                    boolean created;
                    if (segments.size() == 1) {
                        // A directory record reuses a folder entry already created from deeper
                        // names, updating its metadata without announcing it again. A file always
                        // gets a new entry, even if the name was seen before.
                        if (fileInfo.isDirectory) {
                            entry = (FileEntry7) map.get(child);
                        } else {
                            entry = null;
                        }
                        if (entry != null) {
                            created = false;
                        } else {
                            entry = FileEntry7.create(null, "", this, fileInfo.isDirectory);
                            entry.flags |= 4;
                            map.put(child, entry);
                            created = true;
                        }
                    } else {
                        // Deeper entries only count towards the size of their top folder
                        final FileEntry7 folder = (FileEntry7) map.get(child);
                        if (folder != null) {
                            if (name.startsWith(relative + "/" + child + "/")) {
                                final java.lang.String key = child + "/" + (java.lang.String) segments.get(1);
                                if (!counted.contains(key)) {
                                    folder.size += 1L;
                                    counted.add(key);
                                }
                            }
                            entry = null;
                            created = false;
                        } else {
                            // A folder first seen through a deeper entry starts with size 1 and
                            // takes its time, encryption flag and path from that deeper entry.
                            entry = FileEntry7.create(null, "", this, true);
                            entry.flags |= 4;
                            map.put(child, entry);
                            entry.size = 1L;
                            counted.add(child + "/" + (java.lang.String) segments.get(1));
                            created = true;
                        }
                    }
                    if (entry != null) {
                        entry.setModified(fileInfo.lastModified);
                        entry.setPath(path + "/" + child, this);
                        if (!entry.isDirectory) {
                            entry.size = fileInfo.size;
                        }
                        entry.encrypted = fileInfo.encrypted;
                        final java.lang.String targetPath = fileInfo.path;
                        if (targetPath != null) {
                            entry.targetPath = targetPath;
                        }
                        // Only newly created entries that pass the filter reach onEntry. A true
                        // result from onEntry stops the listing and returns that entry; otherwise
                        // null is returned after all entries.
                        if ((!callback.hasFilter() || callback.accepts(entry.getName(), entry.isDirectory)) && created && callback.onEntry(entry)) {
                            return entry;
                        }
                    }
                }
                return null;
            } catch (final java.lang.Throwable t) {
                // Errors that are not caused by cancellation are rethrown. A failure to open the
                // archive is replaced by the localized corrupted-archive message. A cancelled
                // listing returns null.
                if (!ThreadUtils.isCancelled(currentThread) && !ThreadUtils.isInterruption(t)) {
                    if (StringUtils2.describeMessage(t).contains("Archive file can't be opened")) {
                        throw new Exception(AppContext.getString(R.string.corrupted_archive_file));
                    }
                    throw ViewUtils.wrapException(t);
                }
                Diagnostics.reportInterrupted();
                return null;
            }
        } catch (final java.lang.Throwable t) {
            // rethrow lets checked exceptions leave a method that does not declare them.
            throw rethrow(t);
        }
    }

    /**
     * Resolves the archive file through the parent on first use and keeps the result. A file that
     * cannot be found raises a localized error every time.
     */
    public final FileEntry7 getArchiveFile() throws Exception {

        FileEntry7 aFi = this.aFi;
        final java.lang.String rootPath = this.rootPath;
        if (aFi == null) {
            aFi = this.parent.resolveFile(rootPath);
            this.aFi = aFi;
        }

        if (aFi == null) {
            AppLogger.debugTagged("MAIN_FILE", "Cannot read > " + rootPath);
            throw new java.lang.Exception(AppContext.getString(R.string.not_possible));
        }

        return aFi;
    }

    @Override
    public final FileEntry7 findUnsupported(final java.lang.String path) {
        // Unsupported here; the call always throws.
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final boolean processEntries(final java.util.List list, final ProgressListener progressListener) {
        // Unsupported here; the call always throws.
        throw AbstractFileSystem.unsupported();
    }

    /**
     * There are three outcomes. An exclusive request always gets a fresh handle that is closed on
     * release. A shared request gets the cached handle when it is free. Otherwise it gets a fresh
     * handle: it becomes the cache if none exists, or is an extra handle closed on release if the
     * cache is busy. For example, two streams open together use the cached handle and then an
     * extra one.
     */
    public final PersistentCookieStore openHandle(final boolean exclusive) throws java.lang.Exception {

        this.ensureReader();
        try {
            final PersistentCookieStore handle = new PersistentCookieStore();
            // saveAll marks the handle as lent out until releaseHandle clears it.
            handle.saveAll = true;
            if (exclusive) {
                handle.owner = this.openArchiveHandle();
                handle.saveNonEmpty = true;
                return handle;
            }
            final PersistentCookieStore cachedHandle = this.cachedHandle;
            if (cachedHandle == null) {
                handle.owner = this.openArchiveHandle();
                // The new cached handle keeps saveNonEmpty false, so releasing it leaves the
                // reader handle open for reuse.
                this.cachedHandle = handle;
                return handle;
            }
            // Reuse the cached handle while it is free
            if (!cachedHandle.saveAll) {
                cachedHandle.saveAll = true;
                return cachedHandle;
            }
            handle.owner = this.openArchiveHandle();
            handle.saveNonEmpty = true;
            return handle;
        } catch (java.lang.Throwable th) {
            // A failed open forgets the password and closes the cached handle, at once when it is
            // free or on release when it is busy. An error message
            // mentioning "encrypted" becomes an EncryptedException, which callers such as
            // isEncrypted recognise.
            this.password = null;
            final PersistentCookieStore stale = this.cachedHandle;
            if (stale != null) {
                stale.saveNonEmpty = true;
                if (!stale.saveAll) {
                    this.releaseHandle(stale);
                }
            }
            this.cachedHandle = null;
            if (StringUtils2.describeMessage(th).toLowerCase(Locale.ROOT).contains("encrypted")) {
                throw new EncryptedException();
            }
            throw ViewUtils.wrapException(th);
        }
    }

    /**
     * Collects archive-level details once and keeps them in aInfo. A failure leaves aInfo null, so
     * the next call tries again.
     */
    public final RecordInfo getArchiveInfo() throws Exception {

        final RecordInfo cached = this.aInfo;
        if (cached != null) {
            return cached;
        }
        PersistentCookieStore handle = null;
        RecordInfo info;
        try {
            info = new RecordInfo();
            info.name = this.password;
            final java.util.List list = this.loadEntries();
            handle = this.openHandle(false);
            final java.lang.Object encryptedProperty = this.reader.getArchiveProperty(15, handle.owner);
            final boolean noPassword = StringUtils2.isEmpty(info.name);
            final java.lang.String empty = "";
            // selected is true when a password is set, or when archive property 15 reads "true" in
            // any letter case.
            info.selected = !noPassword || encryptedProperty != null && "true".equalsIgnoreCase("" + encryptedProperty);
            if (list.size() > 0) {
                final FileInfo first = (FileInfo) list.get(0);
                this.reader.getItemProperty(handle.owner, 0, 15);
                final boolean firstEncrypted = first.encrypted;
            }
            this.reader.getArchiveProperty(13, handle.owner);
            this.reader.getArchiveProperty(38, handle.owner);
            info.count = list.size();
            final java.lang.Object comment = this.reader.getArchiveProperty(28, handle.owner);
            // Property 28 becomes text in info.path, or "" when it is absent.
            info.path = comment != null ? "" + comment : "";
            final java.lang.String method = (java.lang.String) this.reader.invokeMethod("getStringArchiveProperty", new Class[]{java.lang.Object.class, int.class}, new java.lang.Object[]{handle.owner, 22});
            if (!StringUtils2.isEmpty(method)) {
                // The property-22 string is split on ":" into at most 3 parts. For "X:opt:7", "X"
                // is parsed as the method type, "opt" becomes the option and 7 the level. An
                // unparsable or negative level becomes 0.
                final java.lang.String[] parts = StringUtils2.splitCached(method, 3, ":");
                if (parts.length > 0) {
                    info.methodType = CompressionMethod.parse(parts[0].trim());
                }
                if (parts.length > 1) {
                    final java.lang.String option = parts[1].trim();
                    final int id = CompressionMethod.id;
                    info.methodOption = !StringUtils2.isEmpty(option) ? option : empty;
                }
                if (parts.length > 2) {
                    final int level = AppUtils4.parseIntOr(-1, parts[2].trim());
                    final int id = CompressionMethod.id;
                    info.methodLevel = Math.max(level, 0);
                }
            }
            this.aInfo = info;
        } finally {
            this.releaseHandle(handle);
        }
        return info;
    }

    @Override
    public final boolean extract(final ProgressListener progressListener, final java.lang.String targetDir, final boolean extractNestedZips, final boolean skipExisting) throws Exception {

        final Thread currentThread = Thread.currentThread();

        boolean result;

        try {

            this.password = this.password;
            this.loadEntries();

            this.handle = this.openHandle(true);
            // Normal archives are extracted in one reader call. Archives with unusual headers take
            // the entry-by-entry path below, which reads each item through this file system.
            if (!this.hasDeprecatedHeaders) {

                final AbstractFileSystem targetFs = EncryptionChecker.get(targetDir);

                final TaskDispatcher2 taskDispatcher2 = new TaskDispatcher2(targetFs, progressListener, (byte) 0);

                this.reader.invokeMethod("extract", new Class[]{java.lang.Object.class, java.lang.String.class, java.lang.String.class, java.lang.Object.class, java.lang.Object.class}, new java.lang.Object[]{this.handle.owner, this.password, targetDir, progressListener, taskDispatcher2});
                result = true;

            } else {

                // Entries are copied one by one when the headers can't be extracted in one go
                final ArrayList nestedZips = new ArrayList();
                final Collection allEntries = this.loadEntries();
                final long totalSize = this.totalSize;
                final AbstractFileSystem targetFs = EncryptionChecker.get(targetDir);
                final Properties properties = new Properties();
                for (final FileInfo fileInfo : (Collection<FileInfo>) allEntries) {

                    // Names whose ".." segments climb above the root are skipped, so nothing is
                    // written outside targetDir.
                    if (leavesBaseFolder(fileInfo.name)) {
                        continue;
                    }
                    java.lang.String targetPath = targetDir + fileInfo.name;
                    if (progressListener != null) {
                        // The listener may change the target path; an empty result skips the
                        // entry.
                        targetPath = progressListener.onProgressPath(targetPath, fileInfo.isDirectory, fileInfo.lastModified, fileInfo.size);
                    }
                    if (StringUtils2.isEmpty(targetPath)) {
                        continue;
                    }

                    FileEntry7 resolveFile;
                    // With skipExisting, an existing target is kept only when its size equals the
                    // entry's size. Otherwise the entry is written again.
                    if (skipExisting) {
                        resolveFile = targetFs.getFile(targetPath);
                        if (resolveFile != null && resolveFile.size != fileInfo.size) {
                            resolveFile = null;
                        }
                    } else {
                        resolveFile = null;
                    }

                    if (resolveFile == null) {

                        if (fileInfo.isDirectory) {
                            resolveFile = targetFs.createFile(targetPath, progressListener);
                        } else {

                            targetFs.createFile(StringUtils2.getParentPath(targetPath), progressListener);
                            // The same Properties object is reused, and "modified" is overwritten
                            // before each file import.
                            properties.setProperty("modified", "" + fileInfo.lastModified);
                            final TaskDispatcher2 source = new TaskDispatcher2(this, targetPath, fileInfo);
                            resolveFile = targetFs.importStream(new ContentSource(source), 0L, targetPath, new ByteProgressListener(progressListener, totalSize, (byte) 0), properties, false);
                        }

                        // Extracted .zip files are only recorded here; they are unpacked after the
                        // loop finishes.
                        if (extractNestedZips && resolveFile != null && "zip".equalsIgnoreCase(resolveFile.ext)) {
                            nestedZips.add(resolveFile.path);
                        }
                    }
                    if (progressListener != null) {
                        progressListener.onProgressFi(resolveFile);
                    }
                }

                if (nestedZips.size() > 0) {
                    result = true;
                    // Each nested zip is extracted to the path that buildPathKey gives. A failure
                    // is logged and makes the result false, but the remaining zips are still
                    // processed.
                    for (int count = nestedZips.size(), i = 0; i < count; ++i) {
                        final java.lang.String zipPath = (java.lang.String) nestedZips.get(i);

                        try {

                            AppLogger.debugFormat("Explorer", "EXTRACT", zipPath);
                            AppUtils3.extractArchive(zipPath, AppUtils2.buildPathKey(zipPath), null, null, true, true);
                        } catch (final java.lang.Throwable t) {

                            AppLogger.errorFormat("Explorer", "RECURSIVE", StringUtils2.describeMessage(t));
                            result = false;
                        }
                    }
                } else {
                    result = true;
                }
            }
        } catch (final java.lang.Throwable t2) {
            try {
                // Any failure whose text contains "DATAERROR" becomes the localized wrong-key
                // message. Cancellation becomes InterruptedException, and anything else is
                // wrapped. The exclusive handle is released in every case.
                if (t2.toString().contains("DATAERROR")) {
                    throw new Exception(AppContext.getString(R.string.wrong_key));
                }
                if (!ThreadUtils.isCancelled(currentThread) && !ThreadUtils.isInterruption(t2)) {
                    throw ViewUtils.wrapException(t2);
                }
                throw new InterruptedException();
            } finally {
                this.releaseHandle(this.handle);
            }
        }
        this.releaseHandle(this.handle);
        return result;
    }

    /**
     * An encrypted entry with no password fails before the reader is called. The reader's stream
     * is wrapped with the handle and the release flag, then buffered, then counted against the
     * expected size from the starting offset.
     */
    public final CountingInputStream openRawStream(final PersistentCookieStore handle, final int index, final long offset, final boolean releaseOnClose, final boolean entryEncrypted, final long size, final int bufferSize) throws EncryptedException {

        if (entryEncrypted && StringUtils2.isEmpty(this.password)) {
            throw new EncryptedException();
        }

        final InputStream stream = (InputStream) this.reader.invokeMethod("getStream", new Class[]{java.lang.Object.class, int.class, long.class, java.lang.String.class}, new java.lang.Object[]{handle.owner, index, offset, this.password});
        return new CountingInputStream(new BufferedInput(new EntryStreamWrapper(this, stream, releaseOnClose, handle), bufferSize), size, null, offset);
    }

    /**
     * The add-on is checked on every call, so removing it makes the next operation fail with a
     * localized message. The reader is created only once.
     */
    public final void ensureReader() throws java.lang.Exception {

        if (!Addons.archive.isInstalled()) {

            this.reader = null;
            throw new Exception(AppContext.getString(R.string.install_update_addon));
        }

        if (this.reader == null) {
            this.reader = new ReflectionInvoker((byte) 1);
        }

    }

    /**
     * Closes the cached handle even if it is lent out, because saveNonEmpty forces releaseHandle
     * to close it. It then drops the entry list so the next access reads the archive again.
     */
    @Override
    public final void resetHandles() {

        final PersistentCookieStore cachedHandle = this.cachedHandle;
        if (cachedHandle != null) {
            cachedHandle.saveNonEmpty = true;
            this.releaseHandle(cachedHandle);
            this.cachedHandle = null;
        }

        this.entries = null;
    }

    /**
     * The one shared handle that openHandle lends out; saveAll is true while it is in use.
     */
    public PersistentCookieStore cachedHandle;

    /**
     * Writes a new archive from the selected items. The options fields are used as follows: port
     * is the format, encryption the method, retries the level, password the dictionary text, flags
     * an extra method value, label the archive password, secure header encryption, maxSize a block
     * size index, lastModified the volume size and hidden whether to keep the password.
     */
    @Override
    public final void createArchive(final ProgressListener progressListener, final java.lang.String archivePath, final ArrayList list, final java.util.List list2, final Pattern pattern, final ConnectionSettings options) throws Exception {

        this.ensureReader();

        final ArrayList list3 = new ArrayList();

        this.collectItems(list3, list, null);

        final StringBuilder trk = new StringBuilder();
        final int format = options.port;
        final java.lang.String method = options.encryption;
        int level = options.retries;
        final int id = CompressionMethod.id;
        // Map the generic level to the scale of the selected format
        switch (format) {
            // For format 48, level 0 becomes 1.
            case 48: {
                if (level == 0) {
                    level = 1;
                }
                break;
            }
            // For formats 35 and 20, Lizard methods shift the level into their own range. For
            // example, Lizard_LIZv1_Huffman at level 5 becomes 45.
            case 35:
            case 20: {
                switch (method) {
                    case "Lizard_LIZv1":
                        level += 20;
                        break;
                    case "Lizard_LIZv1_Huffman":
                        level += 40;
                        break;
                    case "Lizard_FastLZ4":
                        level += 10;
                        break;
                    case "Lizard_FastLZ4_Huffman":
                        level += 30;
                        break;
                    default:
                        break;
                }
                break;
            }
            // For format 22, levels 5, 7 and 9 become 6, 9 and 12; other levels pass unchanged.
            case 22: {
                if (level == 5) {
                    level = 6;
                } else if (level == 7) {
                    level = 9;
                } else if (level == 9) {
                    level = 12;
                }
                break;
            }
            case 23: {
                if (level == 5) {
                    level = 7;
                } else if (level == 7) {
                    level = 11;
                } else if (level == 9) {
                    level = 15;
                }
                break;
            }
            // For format 51, levels 3, 5, 7 and 9 become 5, 11, 17 and 20; 0 and 1 pass unchanged.
            case 51: {
                if (level == 3) {
                    level = 5;
                } else if (level == 5) {
                    level = 11;
                } else if (level == 7) {
                    level = 17;
                } else if (level == 9) {
                    level = 20;
                }
                break;
            }
            // For format 2, levels 3 to 9 rise by two steps each time, so 9 becomes 11; 0 and 1
            // stay as they are.
            case 2: {
                if (level == 0) {
                    level = 0;
                } else if (level == 1) {
                    level = 1;
                } else if (level == 3) {
                    level = 5;
                } else if (level == 5) {
                    level = 7;
                } else if (level == 7) {
                    level = 9;
                } else if (level == 9) {
                    level = 11;
                }
                break;
            }
            // For format 16, 0 becomes 1, 1 becomes 5, 3 becomes 7, and 5 or higher up to 9
            // becomes 9.
            case 16: {
                if (level == 0) {
                    level = 1;
                } else if (level == 1) {
                    level = 5;
                } else if (level == 3) {
                    level = 7;
                } else if (level == 5 || level == 7 || level == 9) {
                    level = 9;
                }
                break;
            }
            case 3: {
                if (level == 0) {
                    level = 1;
                } else if (level == 1) {
                    level = 3;
                } else if (level == 3) {
                    level = 5;
                } else if (level == 5) {
                    level = 7;
                } else if (level == 7 || level == 9) {
                    level = 9;
                }
                break;
            }
            default:
                break;
        }

        final java.lang.String dictionary = options.password;
        final java.lang.String methodName = options.encryption;
        long blockSize = 1073741824L;
        long parseLongOr;
        // The dictionary text is lowercased, so "64M" and "64m" both give 67108864 bytes. "512k"
        // gives 524288, plain digits are bytes, and empty or unparsable text gives 0.
        if (!StringUtils2.isEmpty(dictionary)) {
            final java.lang.String b = dictionary.toLowerCase(Locale.US);
            if (b.endsWith("k")) {
                parseLongOr = AppUtils4.parseLongOr(0L, b.substring(0, b.length() - 1)) * 1024L;
            } else if (b.endsWith("m")) {
                parseLongOr = AppUtils4.parseLongOr(0L, b.substring(0, b.length() - 1)) * 1048576L;
            } else if (b.endsWith("g")) {
                parseLongOr = AppUtils4.parseLongOr(0L, b.substring(0, b.length() - 1)) * 1073741824L;
            } else {
                parseLongOr = AppUtils4.parseLongOr(0L, b);
            }
        } else {
            parseLongOr = 0L;
        }
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) AppUtils4.appContext.getSystemService("activity")).getMemoryInfo(memoryInfo);

        long availMem;
        // availMem is used only when DeviceInfo reports memory info; otherwise it is 0.
        if (DeviceInfo.hasMemoryInfo()) {
            availMem = memoryInfo.availMem;
        } else {
            availMem = 0L;
        }
        AppLogger.debugTagged("Explorer", "Available memory > ".concat(DisplayUtils.formatSizeDecimal(2, availMem)));
        final long a = (long) (availMem * 0.95);
        double n4;
        if ("LZMA2".equals(methodName)) {
            n4 = 6.5;
        } else {
            n4 = 11.5;
        }
        final double n5 = n4;
        // Largest power of two not above the requested dictionary, shrunk until it fits in memory
        long n6;
        // A request of 48m, which is 50331648 bytes, starts from 33554432, since doubling that
        // would exceed the request.
        if (parseLongOr > 0L) {
            n6 = 1L;
            while (n6 * 2L <= parseLongOr) {
                n6 *= 2L;
            }
        } else {
            n6 = 0L;
        }
        // The dictionary is halved until its estimated need, the size times 6.5 for LZMA2 or 11.5
        // otherwise, fits in 95% of available memory. With no memory info, a is 0, so the
        // dictionary shrinks to 0 and options.password is left unchanged.
        while (n6 > 0L && (long) (n6 * n5) > a) {
            n6 /= 2L;
        }
        final long n7 = (long) (n6 * n5);
        long n8;
        if (n7 > 0L) {
            // Threads are the number of whole dictionary estimates that fit in usable memory, or 1
            // with no dictionary. That count is then limited through clampInt with 1 and the core
            // count.
            n8 = (int) (a / n7);
        } else {
            n8 = 1L;
        }
        final int clampInt = AppUtils4.clampInt(1, DeviceInfo.getCoreCount(), n8);
        // The adjusted size is written back to options.password in the largest whole unit:
        // 16777216 bytes gives appendUnit the count 16 with "m". When the size is 0 the text is
        // left as it was.
        if (n6 > 0L) {
            if (n6 >= 1073741824L) {
                options.password = StringUtils.appendUnit(new StringBuilder(), n6 / 1073741824L, "g");
            } else if (n6 >= 1048576L) {
                options.password = StringUtils.appendUnit(new StringBuilder(), n6 / 1048576L, "m");
            } else {
                options.password = StringUtils.appendUnit(new StringBuilder(), n6 / 1024L, "k");
            }
        }
        AppLogger.debugTagged("Explorer", "Dictionary: " + options.password + " | Threads: " + clampInt);
        java.lang.String methodId = options.encryption;
        // Lizard variants all share the id LIZARD; Zstandard and Brotli take upper-case ids. Every
        // other method name passes through unchanged.
        switch (methodId) {
            case "Lizard_LIZv1":
            case "Lizard_LIZv1_Huffman":
            case "Lizard_FastLZ4":
            case "Lizard_FastLZ4_Huffman":
                methodId = "LIZARD";
                break;
            case "Zstandard":
                methodId = "ZSTD";
                break;
            case "Brotli":
                methodId = "BROTLI";
                break;
            default:
                break;
        }
        // For format 35, the dictionary and the flags value are appended as method parameters. For
        // example, LZMA2 with "16m" and flags 64 gives "LZMA2:d16m:fb64".
        if (options.port == 35) {
            switch (options.encryption) {
                case "LZMA":
                case "LZMA2": {
                    methodId = new StringBuilder(methodId).append(":d").append(options.password).append(":fb").append(options.flags).toString();
                    break;
                }
                case "PPMd": {
                    methodId = new StringBuilder(methodId).append(":mem=").append(options.password).append(":o").append(options.flags).toString();
                    break;
                }
                default:
                    break;
            }
        }

        final int archiveFormat = options.port;
        final java.lang.String archivePassword = options.label;
        final SftpServerWidget callback = new SftpServerWidget(this, trk, progressListener, archivePath);
        final boolean encryptHeaders = options.secure;
        // Indexes 1 to 10 give sizes from 1048576 up to 536870912, doubling each step. Index 11
        // keeps the initial 1073741824, and 12 to 17 continue doubling up to 68719476736. Index 18
        // gives 9223372036854775806, and any other index gives 65536.
        switch (options.maxSize) {
            case 1:
                blockSize = 1048576L;
                break;
            case 2:
                blockSize = 2097152L;
                break;
            case 3:
                blockSize = 4194304L;
                break;
            case 4:
                blockSize = 8388608L;
                break;
            case 5:
                blockSize = 16777216L;
                break;
            case 6:
                blockSize = 33554432L;
                break;
            case 7:
                blockSize = 67108864L;
                break;
            case 8:
                blockSize = 134217728L;
                break;
            case 9:
                blockSize = 268435456L;
                break;
            case 10:
                blockSize = 536870912L;
                break;
            case 11:
                break;
            case 12:
                blockSize = 2147483648L;
                break;
            case 13:
                blockSize = 4294967296L;
                break;
            case 14:
                blockSize = 8589934592L;
                break;
            case 15:
                blockSize = 17179869184L;
                break;
            case 16:
                blockSize = 34359738368L;
                break;
            case 17:
                blockSize = 68719476736L;
                break;
            case 18:
                blockSize = 9223372036854775806L;
                break;
            default:
                blockSize = 65536L;
                break;
        }
        final long volumeSize = options.lastModified;

        // The arguments follow the order of the Class array: format, items, password, listener,
        // callback, method id, level, header flag, block size, threads, volume size.
        this.reader.invokeMethod("archive", new Class[]{int.class, java.util.List.class, java.lang.String.class, java.lang.Object.class, java.lang.Object.class, java.lang.String.class, int.class, boolean.class, long.class, int.class, long.class}, new java.lang.Object[]{archiveFormat, list3, archivePassword, progressListener, callback, methodId, level, encryptHeaders, blockSize, clampInt, volumeSize});
        // When a volume size was set and the callback filled trk with a path, that file is
        // resolved and passed to the listener.
        if (options.lastModified > 0L && trk.length() > 0 && progressListener != null) {
            progressListener.onProgressFi(this.parent.resolveFile(trk.toString()));
        }
        // Unless hidden is set, the password is forgotten once the archive has been written.
        if (!options.hidden) {
            this.password = null;
        }
    }

    /**
     * Tracks folder depth across the segments and ignores empty and "." segments. "a/../../x"
     * drops to -1 and returns true, while "a/../b" returns false.
     */
    private static boolean leavesBaseFolder(final java.lang.String name) {
        int depth = 0;
        for (final java.lang.String segment : name.split("/")) {
            if (segment.isEmpty() || ".".equals(segment)) {
                continue;
            }
            if ("..".equals(segment)) {
                if (--depth < 0) {
                    return true;
                }
            } else {
                depth++;
            }
        }
        return false;
    }

    /**
     * The cast to T is erased at run time, so a checked exception is thrown without being
     * declared. The return type lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // The dot before the extension is a literal, and only the text after (?i) ignores case.
        // The required "/" after the archive name is why openArchiveHandle adds "/xxx" to its test
        // path.
        archivePattern = Pattern.compile("(.*?)/([^/]*)\\.(?i)(zip|zip.001|zip001|jar|xip|epub|maff|acsm|hwt|opf|7z|rar|tar|mib|tgz|tbz2|txz|gz|bz2|gzip|bzip2|xz|liz|lz4|lz5|zst|br|lz|7z.001|mtz|crx|mil|mit|mia|pak|b1|z|z01|lzma|snappy|arj|zipx|pack|lla|klwp|obb|dump|ar|cpio|cpgz|gtar|iso|img|ejb3|par|ear|war|sar|rpm|deb|cab|chm|hfs|lzh|nsis|split|udf|wim|xar|apm|lha|msi|ntfs|fat|vhd|mbr|swm|mslz|cramfs|dmg|elf|macho|mub|pe|squashfs|ppmd|001|seven_zip|ext|gpt|ihex|qcow2|uefi|vdi|vmdk|swf|flv|apk|cbz|cbr|cbt|cb7|arsc|dex|shed|yaf|afs|eaz|pkpass|espass|mrc|apks|xapk|apkm|aar|pk3|pk4|pk7|ipk3|ipk7|ozip|mcpack|docx|pptx|xlsx|odt|odp|ods|apex|bin)/(.*?)$");
        compressedPattern = Pattern.compile("(.*?)/([^/]*)\\.(?i)(tgz|tbz2|gz|bz2|gzip|bzip2|lzma|xz|liz|lz4|lz5|zst|br|lz|pack|snappy)/(.*?)$");
    }
}
