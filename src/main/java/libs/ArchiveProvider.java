/*
 * Exposes a ZIP-style archive as a file system whose paths are the archive's own path followed by
 * a path inside it, and hands reading and writing to a ZipManager built in the constructor.
 * Path-taking methods cut archivePath off with stripPrefix and look the remainder up among the
 * manager's loaded entries, so their inputs must begin with archivePath. Methods that change the
 * archive in place first require both supported and writable, and several re-apply the stored
 * password before touching entries. Static helpers build a new archive by streaming entries and
 * folders into a ZipOutput. listEntries and extractTo turn the archive's numeric error codes into
 * localized messages.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import com.fenbemex.beta.R;
import exceptions.AlreadyExistsException;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.regex.Pattern;

public final class ArchiveProvider extends AbstractFileSystem {
    /**
     * Splits a full path at an archive-like file: group 1 is the folder, group 2 the base name,
     * group 3 the extension (matched case-insensitively after the (?i) flag) and group 4 the inner
     * path. For "/sd/x/App.ZIP/dir/f" the groups are "/sd/x", "App", "ZIP" and "dir/f". A slash
     * must follow the extension, so a bare archive path without one does not match.
     */
    public static final Pattern ARCHIVE_PATTERN = Pattern.compile("(.*?)/([^/]+)\\.(?i)(zip|zip.001|zip001|mib|mtz|war|ear|mil|mit|mia|pak|klwp|obb|mib0|apk|jar|epub|maff|acsm|hwt|opf|shed|eaz|pkpass|espass|mrc|apks|xapk|apkm|aar|pk4|mcpack|ipk3|ozip)/(.*?)$");
    public final ZipManager archive;
    public final java.lang.String archivePath;
    /**
     * Set by listEntries the first time it reads the archive comment, so the comment is fetched at
     * most once per provider.
     */
    public boolean commentRead;
    /**
     * Filled lazily by buildInfo and returned unchanged on later calls while it is non-null.
     */
    public RecordInfo cachedInfo;
    /**
     * Kept as text so it can be copied into the archive info again once that info has been loaded.
     */
    public java.lang.String password;
    public final boolean supported;
    public final boolean writable;

    public ArchiveProvider(boolean writable, FileEntry7 fileEntry, java.lang.String path, AbstractFileSystem source, java.lang.String password) {
        this.writable = writable;
        // Together with writable, this gates every in-place change, and openInput returns null
        // when it is false.
        this.supported = VolumeRegistry.isRemotePath(path);
        this.archivePath = path;
        Charset cs;
        // Only a ".zip" extension uses the user's configured encoding. Every other extension is
        // read as UTF-8.
        if (!"zip".equalsIgnoreCase(StringUtils2.getFileExtension(path))) {
            cs = Charsets.UTF_8;
        } else {
            SettingsStore settings = AppImpl.storage;
            Charset cachedCs = settings.charset;
            // The looked-up charset is cached on the shared settings object, so the preference is
            // parsed only once. It can stay null, and null is then handed to ZipManager as is.
            if (cachedCs == null) {
                cachedCs = Charsets.lookup(settings.preferences.getString("archive_encoding", null), null);
                settings.charset = cachedCs;
            }
            cs = cachedCs == null ? null : cachedCs;
        }
        this.archive = new ZipManager(path, fileEntry, cs);
        // Back-references let the manager reach this provider, and give getParent and exists the
        // file system that holds the archive file.
        this.archive.provider = this;
        this.archive.source = source;
        // Stores the password and, if the archive info is already loaded, copies it there.
        setPassword(password);
    }

    /**
     * Copies the first item that PackageHelper.collectApkSplits finds for archivePath into the
     * temp folder and returns that file. The file name is the hash of archivePath, then "-", then
     * the item's name, so a second call for the same archive reuses the file already there instead
     * of copying again. An empty result raises a NullPointerException with "empty!". IO errors are
     * rethrown unchecked, and the input stream is closed in every case.
     */
    public static java.io.File cacheEntry(java.lang.String archivePath) {
        java.io.File massAge;
        InputStream inputStream = null;
        try {
            ArrayList arrayList = new ArrayList();
            PackageHelper.collectApkSplits(archivePath, arrayList);
            if (arrayList.size() != 0) {
                FileEntry7 fileEntry = (FileEntry7) arrayList.get(0);
                inputStream = fileEntry.openStream(0L);
                java.lang.String fileEntry2 = fileEntry.getName();
                java.lang.String downloadDir = AppUtils2.getTempDir();
                DigestAlgorithm algorithm = HashUtils.quickXorProvider;
                massAge = new java.io.File(downloadDir, StringUtils2.hashString(archivePath) + "-" + fileEntry2);
                // An existing file is trusted as a complete earlier copy, so a copy interrupted
                // half-way would be reused as it stands.
                if (!massAge.exists()) {
                    SdFileSystem.prepareFile(massAge);
                    StreamCopier.copyToStream(inputStream, SdFileSystem.openFileOutput(massAge, false), 65536);
                }
            } else {
                throw new NullPointerException("empty!");
            }
        } catch (java.io.IOException e) {
            throw sneakyThrow(e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return massAge;
    }

    /**
     * Writes one file entry into zipOutputStream: it opens the entry header, streams exactly
     * fileEntry.size bytes from fileSystem, then closes the entry. Empty files get a header with
     * no data, and no stream is opened for them. A null stream from the source raises a
     * NullPointerException. Progress start and done are reported around the copy when a listener
     * is given.
     */
    public static void copyEntry(FileEntry7 fileEntry, AbstractFileSystem fileSystem, ZipOutput zipOutputStream, Profile objectSettings, ProgressListener progressListener) {
        if (progressListener != null) {
            progressListener.onProgressPath(fileEntry.path, fileEntry.isDirectory);
        }
        zipOutputStream.putNextEntry(fileEntry, objectSettings);
        InputStream inputStream = null;
        try {
            if (fileEntry.size > 0L) {
                inputStream = fileSystem.openInputStream(fileEntry, 0L);
                if (inputStream != null) {
                    StreamCopier.copyStream(inputStream, zipOutputStream, 0L, fileEntry.size, fileEntry.getBufferSize(), progressListener, false);
                } else {
                    throw new NullPointerException("Null stream!");
                }
            }
        } catch (java.io.IOException e) {
            throw sneakyThrow(e);
        } finally {
            // closeEntry runs even after a failed copy, so the output is left between entries. Its
            // own error is swallowed so that it cannot mask the original exception.
            try {
                zipOutputStream.closeEntry();
            } catch (Throwable ignored) {
            }
            IoUtils.closeQuietly(inputStream);
        }
        if (progressListener != null) {
            progressListener.onProgressDone(fileEntry.path, fileEntry.isDirectory);
        }
    }

    /**
     * Finds the first entry accepted by entryFilter and reads at most limit bytes of it. The
     * result is null when nothing matches, when the entry is too large or when anything fails;
     * errors are only logged. With releaseAfter the provider's loaded state is dropped afterwards,
     * whether or not the read succeeded.
     */
    public static byte[] readEntryBytes(ArchiveProvider archiveProvider, EntryFilter entryFilter, int limit, boolean releaseAfter) {
        byte[] bytes = null;
        try {
            ZipManager deviceInfo = archiveProvider.archive;
            ArchiveEntry findMatching = deviceInfo.findMatch(entryFilter);
            if (findMatching != null) {
                long size = findMatching.uncompressedSize;
                // Entries above the size limit are not loaded into memory
                if (size > (DeviceInfo.hasLargeHeap() ? 2048 : 800) * 1024L) {
                    AppLogger.debugFormat("Explorer", "LARGE LEN", "" + size);
                } else {
                    bytes = ThreadUtils.readBytes(deviceInfo.openEntry(findMatching, 0L), limit);
                }
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("Explorer", StringUtils2.describe(th));
        } finally {
            if (releaseAfter) {
                archiveProvider.release();
            }
        }
        return bytes;
    }

    /**
     * Builds a complete archive on outputStream2 from list, using the manager's path and charset
     * for the new ZipInfo. Folders are written recursively, with list2 passed down to the child
     * filter, and files are copied directly. Both the ZipOutput and the caller's stream are closed
     * in the finally block, even after a failure, so callers must not reuse outputStream2.
     */
    public static void writeEntries(ZipManager deviceInfo, OutputStream outputStream2, ConnectionSettings connectionSettings, java.util.List list, java.util.List list2, ProgressListener progressListener) {
        ZipOutput outputStream = null;
        try {
            deviceInfo.getClass();
            outputStream = new ZipOutput(outputStream2, new ZipInfo(deviceInfo.path, deviceInfo.charset));
            Profile objectSettings;
            // Without settings, a Profile built with 0 is used, so neither the comment nor the
            // label fields are applied.
            if (connectionSettings != null) {
                deviceInfo.setComment(connectionSettings.user, outputStream.model);
                objectSettings = new Profile(connectionSettings.retries);
                // A non-empty label switches the profile on and supplies its characters. With a
                // non-zero timeout, mark becomes 99 and end becomes 3; with zero, mark becomes 0
                // and end becomes -1.
                if (!StringUtils2.isEmpty(connectionSettings.label)) {
                    objectSettings.active = true;
                    objectSettings.mark = connectionSettings.timeout != 0 ? 99 : 0;
                    objectSettings.end = connectionSettings.timeout == 0 ? -1 : 3;
                    objectSettings.chars = connectionSettings.label.toCharArray();
                }
            } else {
                objectSettings = new Profile(0);
            }
            for (FileEntry7 fileEntry : (java.util.List<FileEntry7>) list) {
                objectSettings.prefix = StringUtils2.isEmpty(null) ? null : null;
                AbstractFileSystem fileSystem = fileEntry.getFileSystem();
                if (fileEntry.isDirectory) {
                    writeDirectory(fileEntry, list2, fileSystem, fileEntry.getName(), outputStream, objectSettings, progressListener);
                } else {
                    copyEntry(fileEntry, fileSystem, outputStream, objectSettings, progressListener);
                }
            }
            // finish must come before the close in the finally block, so that the archive's
            // closing records are written.
            outputStream.finish();
        } finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(outputStream2);
        }
    }

    /**
     * Writes a header-only entry for the folder itself, then lists its children through a
     * CopyFilter. That filter receives the output, the profile, the listener and the top-level
     * name str, so the folder's contents are added after its own entry.
     */
    public static void writeDirectory(FileEntry7 fileEntry, java.util.List list, AbstractFileSystem fileSystem, java.lang.String str, ZipOutput zipOutputStream, Profile objectSettings, ProgressListener progressListener) {
        if (progressListener != null) {
            progressListener.onProgressPath(fileEntry.path, fileEntry.isDirectory);
        }
        zipOutputStream.putNextEntry(fileEntry, objectSettings);
        zipOutputStream.closeEntry();
        if (progressListener != null) {
            progressListener.onProgressDone(fileEntry.path, fileEntry.isDirectory);
        }
        fileSystem.listChildren(fileEntry.path, new CopyFilter(list, objectSettings, str, fileSystem, zipOutputStream, progressListener));
    }

    @Override
    public final void addFiles(ArrayList arrayList, java.lang.String str, CopyTaskListener copyTaskListener) {
        // Appending needs both flags. Otherwise the shared not-supported error is thrown before
        // anything is touched.
        if (!this.supported || !this.writable) {
            throw AbstractFileSystem.notSupported();
        }
        java.lang.String stripPrefix = stripPrefix(str);
        // The LinkedHashSet drops duplicate entries while keeping the caller's order, before they
        // are added under the stripped target folder.
        LinkedHashSet linkedHashSet = new LinkedHashSet(arrayList);
        this.archive.addFiles(linkedHashSet, stripPrefix, copyTaskListener, null, null);
    }

    @Override
    public final FileEntry7 rename(FileEntry7 fileEntry, java.lang.String str) {
        try {
            if (!this.supported || !this.writable) {
                throw AbstractFileSystem.notSupported();
            }
            setPassword(this.password);
            java.lang.String concat = StringUtils2.joinPath(StringUtils2.getParentPath(fileEntry.path), str);
            // With archivePath "/sd/a.zip" and a new path "/sd/a.zip/dir/y.txt", the
            // archive-relative name is "/dir/y.txt". That is the key used in the existence check.
            java.lang.String stripPrefix = stripPrefix(concat);
            if (this.archive.findEntry(stripPrefix, fileEntry.isDirectory) != null) {
                throw new AlreadyExistsException();
            }
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            linkedHashSet.add(fileEntry);
            java.lang.String stripPrefix2 = stripPrefix(fileEntry.getParentPath());
            ProgressListener progressListener = new ProgressListener();
            this.archive.addFiles(linkedHashSet, stripPrefix2, progressListener, null, concat);
            // The old entries are removed only after the copy has succeeded, so a failed add
            // leaves the original entry in place.
            ArrayList arrayList = new ArrayList();
            AppUtils3.collectFiles(this, fileEntry, arrayList);
            this.archive.removeEntries(arrayList, null);
            return getEntry(concat);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Loads the entries, then records two things: whether a password is set or the archive headers
     * are marked encrypted, and the archive comment, stored as "" when there is none. The result
     * is cached in cachedInfo and returned on every later call.
     */
    public final RecordInfo buildInfo() {
        RecordInfo deviceInfoDo = this.cachedInfo;
        if (deviceInfoDo != null) {
            return deviceInfoDo;
        }
        ZipManager deviceInfo = this.archive;
        deviceInfo.getEntries();
        RecordInfo deviceInfoDo2 = new RecordInfo();
        deviceInfoDo2.selected = !StringUtils2.isEmpty(this.password) || (deviceInfo.hasInfo() && deviceInfo.info.headers.encrypted);
        java.lang.String comment = deviceInfo.getComment();
        if (comment != null) {
            comment = "" + comment;
        } else {
            comment = "";
        }
        deviceInfoDo2.path = comment;
        this.cachedInfo = deviceInfoDo2;
        return deviceInfoDo2;
    }

    @Override
    public final FileEntry7 updateArchive(ByteProgressListener byteProgressListener) throws Exception {
        ZipManager deviceInfo = this.archive;
        FileEntry7 fileEntry = deviceInfo.file;
        char[] cArr = deviceInfo.info.password;
        ArchiveFileSystem2 archiveFs = ArchiveFileSystem2.load(fileEntry, cArr != null ? new java.lang.String(cArr) : null);
        try {
            deviceInfo.file = archiveFs.rewrite(byteProgressListener);
        } finally {
            // The handles of the temporary ArchiveFileSystem2 are reset even when the rewrite
            // throws.
            archiveFs.resetHandles();
        }
        if (deviceInfo.info != null) {
            deviceInfo.info = null;
        }
        ArchiveFileSystem2 externalLib = deviceInfo.externalLib;
        if (externalLib != null) {
            try {
                externalLib.resetHandles();
            } catch (Throwable unused) {
            }
        }
        deviceInfo.getEntries();
        return deviceInfo.file;
    }

    /**
     * Simply cuts off archivePath.length() characters without checking the prefix. It therefore
     * only works for paths that start with archivePath, and a shorter string throws
     * StringIndexOutOfBoundsException. For example, "/sd/a.zip/dir/f" with archivePath "/sd/a.zip"
     * becomes "/dir/f".
     */
    public final java.lang.String stripPrefix(java.lang.String str) {
        return str.substring(this.archivePath.length());
    }

    // Drops the loaded archive state and removes this archive from the cache
    public final void release() {
        ZipManager deviceInfo = this.archive;
        if (deviceInfo != null) {
            if (deviceInfo.info != null) {
                deviceInfo.info = null;
            }
            ArchiveFileSystem2 externalLib = deviceInfo.externalLib;
            if (externalLib != null) {
                try {
                    // Errors while resetting are ignored, so the cache removal below still runs.
                    externalLib.resetHandles();
                } catch (Throwable unused) {
                }
            }
            synchronized (EncryptionChecker.instances) {
                // The two-argument remove drops the cache mapping only while it still points at
                // this provider, so a newer provider cached under the same path stays.
                EncryptionChecker.instances.remove(this.archivePath, this);
            }
        }
    }

    @Override
    public final java.util.Map<java.lang.String, SizeCounter> getFolderSizes(java.lang.String path) {
        java.util.Map<java.lang.String, SizeCounter> map = new HashMap();
        try {
            java.lang.String substring = path.substring(this.archivePath.length());
            Thread thread = Thread.currentThread();
            int lastIndexOf = substring.lastIndexOf((int) '/');
            for (ArchiveEntry archiveEntry : (java.util.List<ArchiveEntry>) this.archive.getEntries()) {
                if (thread.isInterrupted()) {
                    return map;
                }
                if (archiveEntry.getEntryPath().startsWith(substring + "/")) {
                    java.lang.String name = archiveEntry.getEntryPath();
                    // The inner indexOf finds the slash that ends path's own last segment; the
                    // outer one finds the slash after the child name. For "/d/sub/f.txt" with
                    // lastIndexOf 0 these are 2 and 6, so childName is substring(3, 6), which is
                    // "sub". No second slash means -1, and the entry is skipped.
                    int indexOf2 = name.indexOf((int) '/', name.indexOf((int) '/', lastIndexOf + 1) + 1);
                    if (indexOf2 >= 0) {
                        java.lang.String childName = name.substring(substring.length() + 1, indexOf2);
                        SizeCounter counter = map.get(childName);
                        if (counter == null) {
                            counter = new SizeCounter();
                            map.put(childName, counter);
                        }
                        counter.add(archiveEntry.uncompressedSize);
                    }
                }
            }
            return map;
        } catch (Throwable unused) {
            return null;
        }
    }

    @Override
    public final boolean isLocked(boolean flag) {
        return false;
    }

    @Override
    public final FileEntry7 writeFromSource(ContentSource contentSource, long j, java.lang.String str, ProgressListener progressListener, Properties properties, boolean flag) {
        ZipManager deviceInfo = this.archive;
        if (!this.supported || !this.writable) {
            throw AbstractFileSystem.notSupported();
        }
        BoundedStream boundedStream = null;
        try {
            if (deviceInfo.findEntry(stripPrefix(str), false) != null) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(FileEntry7.create(str, "", this, false));
                deviceInfo.removeEntries(arrayList, null);
            }
            boundedStream = contentSource.open(j);
            if (progressListener != null) {
                progressListener.onProgressOffset(j, boundedStream.offset);
            }
            this.archive.addStream(boundedStream.input, boundedStream.offset, boundedStream.length, stripPrefix(str), progressListener);
            return getEntry(str);
        } finally {
            IoUtils.closeQuietly(boundedStream);
        }
    }

    @Override
    public final AbstractFileSystem getParent() {
        return this.archive.source;
    }

    @Override
    public final InputStream openInput(int mode, int flags, java.lang.String path) {
        try {
            if (!this.supported) {
                return null;
            }
            // The read uses a 16 KiB buffer, and any failure is turned into a null stream rather
            // than an exception.
            return openEntryStream(16384, 0L, FileEntry7.create(path, "", this, false));
        } catch (Throwable unused) {
            return null;
        }
    }

    @Override
    public final FileEntry7 getEntry(java.lang.String str) {
        ZipManager deviceInfo = this.archive;
        deviceInfo.getEntries();
        // The archive's own path is its root folder, "/" inside it.
        ArchiveEntry findEntry = deviceInfo.findEntry(this.archivePath.equals(str) ? "/" : stripPrefix(str), true);
        if (findEntry == null) {
            return null;
        }
        FileEntry7 entry = FileEntry7.create(str, "", this, findEntry.isDirectory);
        entry.setModified(findEntry.getModified());
        if (!entry.isDirectory) {
            entry.size = findEntry.uncompressedSize;
        }
        entry.encrypted = findEntry.isEncrypted;
        return entry;
    }

    @Override
    public final boolean isRemovable(boolean flag) {
        return false;
    }

    @Override
    public final java.lang.String getPassword() {
        return this.password;
    }

    @Override
    public final void setPassword(java.lang.String str) {
        this.password = str;
        if (!StringUtils2.isEmpty(str)) {
            char[] toCharArray = str.toCharArray();
            ZipManager deviceInfo = this.archive;
            if (deviceInfo.hasInfo()) {
                deviceInfo.info.password = toCharArray;
            }
        }
    }

    @Override
    public final FileEntry7 move(FileEntry7 fileEntry, java.lang.String str, ProgressListener progressListener) {
        throw AbstractFileSystem.notSupported();
    }

    /**
     * Hands every entry under path (the archive itself or a folder in it), at any depth and in the
     * archive's order, to visitor.onEntry until it answers true or the thread is interrupted.
     */
    public final void extract(java.lang.String path, TypeProbe visitor) {
        java.lang.String inner = stripPrefix(path);
        Thread thread = Thread.currentThread();
        for (ArchiveEntry next : (java.util.List<ArchiveEntry>) this.archive.getEntries()) {
            if (thread.isInterrupted()) {
                break;
            }
            if (!next.getEntryPath().startsWith(inner + "/")) {
                continue;
            }
            // The entry's in-archive path is prefixed with archivePath again because getEntry
            // expects a full path. Entries that getEntry cannot resolve are skipped.
            FileEntry7 entry = getEntry(this.archivePath + next.getEntryPath());
            if (entry != null && visitor.onEntry(entry)) {
                break;
            }
        }
    }

    @Override
    public final FileEntry7 listEntries(java.lang.String path, TypeProbe action) {
        try {
            ZipManager deviceInfo = this.archive;
            java.lang.String path2 = stripPrefix(path);
            java.util.Map hashMap = new HashMap();
            java.util.Set hashSet = new HashSet();
            Thread currentThread = Thread.currentThread();
            try {
                for (ArchiveEntry next : (java.util.List<ArchiveEntry>) deviceInfo.getEntries()) {
                    if (currentThread.isInterrupted()) {
                        break;
                    }
                    if (!next.getEntryPath().startsWith(path2 + "/")) {
                        continue;
                    }
                    // The call splits the remainder after path2 into at most two segments. One
                    // segment means a direct child; two mean something deeper, with the first
                    // segment naming the child folder.
                    java.util.List splitToList = StringUtils2.splitToList('/', path2.length(), 2, next.getEntryPath());
                    if (splitToList.size() <= 0) {
                        continue;
                    }
                    java.lang.String str = (java.lang.String) splitToList.get(0);
                    FileEntry7 entry;
                    boolean isNew;
                    // Files always get a new entry. A folder whose name was already built from
                    // deeper entries is reused instead, so its explicit entry only refreshes the
                    // metadata below and the folder is not offered twice.
                    if (splitToList.size() == 1) {
                        if (next.isDirectory) {
                            entry = (FileEntry7) hashMap.get(str);
                        } else {
                            entry = null;
                        }
                        if (entry == null) {
                            entry = FileEntry7.create(null, "", this, next.isDirectory);
                            entry.flags |= 4;
                            hashMap.put(str, entry);
                            isNew = true;
                        } else {
                            isNew = false;
                        }
                    } else {
                        // Deeper entries only create or count the immediate child folder
                        FileEntry7 existing = (FileEntry7) hashMap.get(str);
                        if (existing == null) {
                            entry = FileEntry7.create(null, "", this, true);
                            entry.flags |= 4;
                            hashMap.put(str, entry);
                            // A synthetic folder's size counts its distinct immediate children
                            // rather than bytes. For example, "/d/a/x", "/d/a/y" and "/d/a/z/q"
                            // under "/d" give "a" a size of 3, and hashSet stops "z" from being
                            // counted again for any further entries below it.
                            entry.size = 1L;
                            hashSet.add(str + "/" + ((java.lang.String) splitToList.get(1)));
                            isNew = true;
                        } else {
                            if (next.getEntryPath().startsWith(path2 + "/" + str + "/")) {
                                java.lang.String str2 = str + "/" + ((java.lang.String) splitToList.get(1));
                                if (!hashSet.contains(str2)) {
                                    existing.size += 1L;
                                    hashSet.add(str2);
                                }
                            }
                            entry = null;
                            isNew = false;
                        }
                    }
                    if (entry != null) {
                        entry.setModified(next.getModified());
                        entry.setPath(path + "/" + str, this);
                        if (!entry.isDirectory) {
                            entry.size = next.uncompressedSize;
                        }
                        entry.encrypted = next.isEncrypted;
                        // Only entries built by this entry of the walk can be returned. A reused
                        // folder has its metadata updated but is never handed back a second time.
                        if ((!action.isTokenMatcher() || action.isLegacyConfig(entry.getName(), entry.isDirectory)) && isNew && action.isNotWaitingCondition(entry)) {
                            return entry;
                        }
                    }
                }
            } catch (CheckException e) {
                if (ThreadUtils.isInterruption(e.getCause())) {
                    LongReducer.throwInterrupted();
                    return null;
                }
                int i = e.errorCode;
                if (i == 4) {
                    throw new Exception(LocaleHelper.getString(R.string.not_archive_file));
                } else if (i == 6) {
                    throw new Exception(LocaleHelper.getString(R.string.corrupted_archive_file));
                } else if (i == 7) {
                    throw new Exception(LocaleHelper.getString(R.string.not_supported));
                } else {
                    throw e;
                }
            }
            try {
                // The comment is read only on the first walk that finishes without returning an
                // entry. A non-empty comment is only logged, and the result is null either way.
                if (!this.commentRead) {
                    this.commentRead = true;
                    java.lang.String comment = deviceInfo.getComment();
                    if (!StringUtils2.isEmpty(comment)) {
                        AppLogger.errorFormat("Explorer", "COMMENT", comment);
                        return null;
                    }
                }
                return null;
            } catch (Throwable th) {
                AppLogger.errorTagged("Explorer", StringUtils2.stackTrace(th));
                return null;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final java.lang.String normalizeName(java.lang.String str) {
        return str;
    }

    @Override
    public final boolean isEncryptedPath(java.lang.String path) {
        java.lang.String stripPrefix;
        try {
            if (StringUtils2.isEmpty(path)) {
                path = this.archivePath;
            }
            boolean equals = this.archivePath.equals(path);
            if (equals) {
                setPassword(this.password);
                if (!this.archive.hasInfo() || !this.archive.info.headers.encrypted) {
                    return false;
                }
                return true;
            }
            stripPrefix = stripPrefix(path);
            ArchiveEntry findEntry = this.archive.findEntry(stripPrefix, false);
            if (findEntry != null && findEntry.isEncrypted) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            AppLogger.errorFormat("Explorer", "ENC", StringUtils2.describe(e));
            return false;
        }
    }

    @Override
    public final boolean isEncrypted(java.lang.String path) {
        try {
            if (StringUtils2.isEmpty(path)) {
                path = this.archivePath;
            }
            java.lang.String stripPrefix = stripPrefix(path);
            ArchiveEntry findMatching = this.archive.findMatch(new NameMatchFilter(stripPrefix, this.archivePath.equals(path)));
            if (findMatching != null && findMatching.isEncrypted) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            AppLogger.errorFormat("Explorer", "ENC", StringUtils2.describe(e));
            return false;
        }
    }

    @Override
    public final InputStream openInputStream(int bufferSize, long offset, FileEntry7 fileEntry) {
        ZipManager deviceInfo = this.archive;
        try {
            ArchiveEntry findEntry = deviceInfo.findEntry(stripPrefix(fileEntry.path), false);
            if (findEntry != null) {
                setPassword(this.password);
                // The entry stream starts at offset and is buffered with bufferSize. The counting
                // wrapper is given the entry's full uncompressed size and the starting offset.
                return new CountingInputStream(new BufferedInput(deviceInfo.openEntry(findEntry, offset), bufferSize), findEntry.uncompressedSize, null, offset);
            }
        } catch (Throwable th) {
            AppLogger.errorDefault(StringUtils2.describe(th));
        }
        return null;
    }

    @Override
    public final boolean extractTo(ProgressListener progressListener, java.lang.String str, boolean recursive, boolean skipExisting) throws Exception {
        ZipManager deviceInfo = this.archive;
        try {
            setPassword(this.password);
            ArrayList arrayList = new ArrayList();
            Collection entries = deviceInfo.getEntries();
            long j = deviceInfo.info.totalSize;
            AbstractFileSystem targetFs = EncryptionChecker.get(str);
            Properties properties = new Properties();
            for (java.lang.Object item : entries) {
                ArchiveEntry next = (ArchiveEntry) item;
                if (hasParentSegment(next.getEntryPath())) {
                    AppLogger.errorFormat("Explorer", "EXTRACT", next.getEntryPath());
                    continue;
                }
                java.lang.String str2 = str + next.getEntryPath();
                if (progressListener != null) {
                    str2 = progressListener.onProgressPath(str2, next.isDirectory, next.getModified(), next.uncompressedSize);
                }
                if (StringUtils2.isEmpty(str2)) {
                    continue;
                }
                FileEntry7 fileEntry;
                if (skipExisting) {
                    fileEntry = targetFs.getEntry(str2);
                    // An existing target is kept only when its size equals the entry's
                    // uncompressed size. For example, a 100-byte file on disk for a 120-byte entry
                    // is written again.
                    if (fileEntry != null && fileEntry.size != next.uncompressedSize) {
                        fileEntry = null;
                    }
                } else {
                    fileEntry = null;
                }
                if (fileEntry == null) {
                    if (next.isDirectory) {
                        fileEntry = targetFs.createFolder(str2, progressListener, 755);
                    } else {
                        // Parent folders are created before each file, because files can appear in
                        // the archive before any entry for their folder.
                        targetFs.createFolder(StringUtils2.getParentPath(str2), progressListener, 755);
                        properties.setProperty("modified", "" + next.getModified());
                        // The entry's modified time travels in properties. The byte listener is
                        // given the archive's total size j, so progress covers the whole
                        // extraction rather than a single file.
                        fileEntry = targetFs.writeFromSource(new ContentSource(new TaskDispatcher2(this, next, (byte) 14)), 0L, str2, new ByteProgressListener(progressListener, j, (byte) 1), properties, false);
                    }
                    if (recursive && fileEntry != null && "zip".equalsIgnoreCase(fileEntry.extension)) {
                        arrayList.add(fileEntry.path);
                    }
                }
                if (progressListener != null) {
                    progressListener.onProgressFi(fileEntry);
                }
            }
            // Nested archives are extracted only after the outer loop has finished, and a failure
            // in one is logged without stopping the others.
            if (arrayList.size() > 0) {
                int size = arrayList.size();
                boolean z3 = true;
                for (int i = 0; i < size; i++) {
                    java.lang.String str3 = (java.lang.String) arrayList.get(i);
                    try {
                        AppLogger.debugFormat("Explorer", "EXTRACT", str3);
                        AppUtils3.extractArchive(str3, AppUtils2.buildPathKey(str3), null, null, true, true);
                    } catch (Throwable th) {
                        AppLogger.errorFormat("Explorer", "RECURSIVE", StringUtils2.describe(th));
                        z3 = false;
                    }
                }
                return z3;
            }
            return true;
        } catch (Exception e) {
            if (ThreadUtils.isInterruption(e.getCause())) {
                LongReducer.throwInterrupted();
                return false;
            }
            if (e instanceof CheckException && ((CheckException) e).errorCode == 4) {
                throw new Exception(LocaleHelper.getString(R.string.not_archive_file));
            } else if (e instanceof CheckException && ((CheckException) e).errorCode == 6) {
                throw new Exception(LocaleHelper.getString(R.string.corrupted_archive_file));
            } else if (e instanceof CheckException && ((CheckException) e).errorCode == 7) {
                throw new Exception(LocaleHelper.getString(R.string.not_supported));
            } else {
                throw e;
            }
        }
    }

    @Override
    public final void compress(ProgressListener progressListener, java.lang.String str, ArrayList arrayList, java.util.List list, Pattern pattern, ConnectionSettings connectionSettings) {
        OutputStream outputStream;
        if (connectionSettings.lastModified > 0L) {
            outputStream = new ArchiveOutput(str, connectionSettings.lastModified, progressListener);
        } else {
            outputStream = AppUtils3.openOutput(-1L, str);
        }
        if (outputStream != null) {
            writeEntries(this.archive, outputStream, connectionSettings, arrayList, list, progressListener);
            if (!connectionSettings.hidden) {
                this.password = null;
                return;
            }
            return;
        }
        LongReducer.throwNullPointer(StringBuilders.concat("out null > ", str));
    }

    @Override
    public final java.lang.String getPath() {
        return this.archivePath;
    }

    @Override
    public final int getBufferSize() {
        return 65536;
    }

    @Override
    public final boolean exists(java.lang.String str) {
        AbstractFileSystem source = this.archive.source;
        if (source == null) {
            return false;
        }
        // True when the containing file system has the path itself, or when the path lies inside
        // this archive and names an existing entry. Without a source it is always false.
        return source.exists(str) || str.startsWith(this.archivePath + "/") && getEntry(str) != null;
    }

    @Override
    public final FileEntry7 createFolder(java.lang.String path, ProgressListener progressListener, int mode) {
        try {
            if (!this.supported || !this.writable) {
                throw AbstractFileSystem.notSupported();
            }
            java.lang.String stripPrefix = stripPrefix(path);
            ZipManager deviceInfo = this.archive;
            if (deviceInfo.findEntry(stripPrefix, true) == null) {
                java.io.File file = new java.io.File(AppUtils2.getTempDir(), "" + java.lang.System.currentTimeMillis());
                java.io.File file2 = new java.io.File(file, StringUtils2.getFileName(path, false, false));
                FileEntry7 entry;
                try {
                    int flags = SdFileSystem.modeFlags;
                    file2.mkdirs();
                    entry = SdFileSystem.toEntry(file2);
                    java.lang.String bundle = StringUtils2.getParentPath(stripPrefix);
                    ProgressListener byteProgressListener = new ProgressListener();
                    deviceInfo.getClass();
                    LinkedHashSet linkedHashSet = new LinkedHashSet();
                    linkedHashSet.add(entry);
                    deviceInfo.addFiles(linkedHashSet, bundle, byteProgressListener, null, null);
                    entry = getEntry(path);
                    if (entry != null && progressListener != null) {
                        progressListener.onProgressPath(entry.path, true);
                        progressListener.onProgressFi(entry);
                    }
                } finally {
                    SdFileSystem.deleteFile(file2, false);
                    file.delete();
                }
                return entry;
            }
            throw new AlreadyExistsException();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final FileEntry7 createFile(java.lang.String str, ProgressListener progressListener) {
        throw AbstractFileSystem.notSupported();
    }

    @Override
    public final boolean delete(java.util.List list, ProgressListener progressListener) {
        if (!this.supported || !this.writable) {
            throw AbstractFileSystem.notSupported();
        }
        setPassword(this.password);
        ArrayList arrayList = new ArrayList();
        for (FileEntry7 fileEntry : (java.util.List<FileEntry7>) list) {
            AppUtils3.collectFiles(this, fileEntry, arrayList);
        }
        this.archive.removeEntries(arrayList, progressListener);
        return true;
    }

    @Override
    public final boolean delete(FileEntry7 fileEntry, int mode, ProgressListener progressListener, boolean skip) {
        if (!this.supported || !this.writable) {
            throw AbstractFileSystem.notSupported();
        } else if (skip) {
            return false;
        } else {
            java.util.List arrayList = new ArrayList();
            arrayList.add(fileEntry);
            delete(arrayList, progressListener);
            return true;
        }
    }

    // Tells whether an entry path contains a ".." component
    private static boolean hasParentSegment(java.lang.String entryPath) {
        if (entryPath == null) {
            return false;
        }
        // The split accepts both forward and back slashes. For example, "a/../b" and "a\..\b" both
        // give true, while "a..b" gives false.
        for (java.lang.String part : entryPath.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked and never fails, so the original throwable
        // propagates unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
