package libs;

import android.graphics.Bitmap;
import android.system.Os;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Base of every file system: local storage, archives, network and cloud storages, encrypted
 * volumes. The subclasses name their operations file by file, so one operation stands here under
 * each of its names. Where no subclass overrides it, an operation works on the local file system
 * (java.io.File); the names of one operation hand on to the one that FileEntry7 calls, so a
 * subclass that overrides any of them serves the entries' own calls too.
 */
public abstract class AbstractFileSystem {
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public String password;
    public String query;
    public boolean active = true;

    public static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not supported by this file system");
    }

    public static UnsupportedOperationException notSupported() {
        return unsupported();
    }

    public static IllegalStateException createError(String message) {
        return new IllegalStateException(message);
    }

    /** Whether files of fs can be opened for editing in place. */
    public static boolean supportsEditing(AbstractFileSystem fs) {
        return fs != null && !fs.isVirtual() && !fs.isRemote();
    }

    public static boolean isAccessible(AbstractFileSystem fs) {
        return fs != null && fs.isReady() && fs.active;
    }

    /**
     * Checked before an entry is opened or shared. An entry of a non-local file system or of an archive, a file the
     * app can read, or one on a volume reached through its document tree needs nothing: false, the
     * caller goes on. A local file the app can't read (a restricted folder) is checked through root
     * on a worker thread: reachable, next runs on the UI thread; else a "not possible" toast. Then
     * the result is true: the caller stops and next continues.
     */
    public static boolean checkAccess(final android.app.Activity activity, FileEntry7 entry, final Runnable next) {
        final String path = entry.path;
        if (!entry.isLocal || entry.getFileSystem() != null && entry.getFileSystem().isArchive() || StringUtils2.isEmpty(path) || new File(path).canRead()
                || AppImpl.volumeRegistry.isExternalPath(path)) {
            return false;
        }
        new WorkerThread(new Runnable() {
            @Override
            public void run() {
                RootAccess root = RootAccess.getInstance();
                if (root.isRooted() && root.isAccessible(path)) {
                    activity.runOnUiThread(next);
                } else {
                    ToastUtils.show(activity, com.fenbemex.beta.R.string.not_possible, 0, false);
                }
            }
        }).start();
        return true;
    }

    /** Whether entry can be opened with the password, trying it as the file system's own. */
    public static boolean canDecrypt(FileEntry7 entry, String password) {
        AbstractFileSystem fs = entry.getFileSystem();
        if (fs == null) {
            return false;
        }
        String old = fs.password;
        fs.setPassword(password);
        try (InputStream in = entry.openStream(0L)) {
            return in != null && in.read() >= -1;
        } catch (Exception e) {
            fs.setPassword(old);
            return false;
        }
    }

    public static SpaceInfo getSpaceInfo(String path) {
        return EncryptionChecker.get(path).getSpaceInfo(path, false);
    }

    /**
     * Copies the tree under entry into target, folder by folder; stops when thread is interrupted.
     * flags and padding are handed on unread (NetFileSystem.copyInto passes its own through).
     */
    public static void copyTree(FileEntry7 entry, Object flags, FileEntry7 target, Object padding, boolean recursive, boolean smokeTest, boolean overwrite, Thread thread, boolean encrypt) {
        AbstractFileSystem src = entry.getFileSystem();
        AbstractFileSystem dst = target.getFileSystem();
        if (src == null || dst == null || thread.isInterrupted()) {
            return;
        }
        for (Object o : src.listChildren(entry.path)) {
            FileEntry7 child = (FileEntry7) o;
            String to = StringUtils2.joinPath(target.path, child.name);
            if (child.isDirectory) {
                FileEntry7 made = dst.localEntry(to) != null && !(dst instanceof NetFileSystem) ? dst.localEntry(to) : dst.createDirectoryQuietly(to);
                if (recursive && made != null) {
                    copyTree(child, flags, made, padding, true, smokeTest, overwrite, thread, encrypt);
                }
            } else if (!smokeTest && (overwrite || !dst.exists(to))) {
                try (InputStream in = child.openStream(0L); OutputStream out = dst.openOutputStream(child.size, to)) {
                    copyStream(in, out);
                } catch (Exception e) {
                    throw sneakyThrow(e);
                }
            }
        }
    }

    /** Uploads entry to realPath of the file system that owns that path. */
    public static FileEntry7 upload(Object activity, FileEntry7 entry, Object type, String realPath, String realId, ProgressListener listener) {
        AbstractFileSystem dst = EncryptionChecker.get(realPath);
        try (InputStream in = entry.openStream(0L); OutputStream out = dst.openOutputStream(entry.size, realPath)) {
            copyStream(in, out);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return dst.localEntry(realPath) != null ? dst.localEntry(realPath) : FileEntry7.create(realPath, realId, dst, false);
    }

    // ---- local work that the defaults share

    private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    public boolean isLocalPath(String path) {
        return path != null && path.startsWith("/") && !isRemote() && !isVirtual();
    }

    public String getRootPathDefault() {
        return "/";
    }

    public FileEntry7 localEntry(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return FileEntry7.create(path, "", this, file.isDirectory());
    }

    private FileEntry7 createDirectoryQuietly(String path) {
        try {
            return createFolder(path, null, 755);
        } catch (Exception e) {
            return null;
        }
    }

    public FileEntry7 localMkdir(String path) {
        File file = new File(path);
        if (!file.isDirectory() && !file.mkdirs()) {
            throw createError("Cannot create folder " + path);
        }
        return FileEntry7.create(path, "", this, true);
    }

    public FileEntry7 localCreate(String path) {
        File file = new File(path);
        try {
            if (!file.exists() && !file.createNewFile()) {
                throw createError("Cannot create file " + path);
            }
        } catch (java.io.IOException e) {
            throw sneakyThrow(e);
        }
        return FileEntry7.create(path, "", this, false);
    }

    public FileEntry7 localMove(FileEntry7 entry, String dstPath) {
        File dst = new File(dstPath);
        if (!new File(entry.path).renameTo(dst)) {
            FileEntry7 copied = localCopy(entry, dstPath);
            localDelete(new File(entry.path));
            return copied;
        }
        return FileEntry7.create(dstPath, "", this, dst.isDirectory());
    }

    public FileEntry7 localCopy(FileEntry7 entry, String dstPath) {
        if (entry.isDirectory) {
            FileEntry7 made = localMkdir(dstPath);
            for (Object o : listChildren(entry.path)) {
                FileEntry7 child = (FileEntry7) o;
                localCopy(child, StringUtils2.joinPath(dstPath, child.name));
            }
            return made;
        }
        try (InputStream in = entry.openStream(0L); OutputStream out = new FileOutputStream(dstPath)) {
            copyStream(in, out);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return FileEntry7.create(dstPath, "", this, false);
    }

    public FileEntry7 localSymlink(String target, String linkPath) {
        try {
            Os.symlink(target, linkPath);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        FileEntry7 entry = FileEntry7.create(linkPath, "", this, new File(linkPath).isDirectory());
        entry.linkTarget = target;
        entry.symlink = true;
        return entry;
    }

    private static boolean isLink(File file) {
        try {
            return android.system.OsConstants.S_ISLNK(Os.lstat(file.getPath()).st_mode);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean localDelete(File file) {
        File[] children = file.isDirectory() && !isLink(file) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                localDelete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public InputStream localInput(FileEntry7 entry, long offset) {
        try {
            FileInputStream in = new FileInputStream(entry.path);
            if (offset > 0) {
                in.getChannel().position(offset);
            }
            return in;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Writes path from offset on; a negative offset or 0 truncates the file first. */
    public OutputStream localOutput(long offset, String path) {
        try {
            if (offset <= 0) {
                return new FileOutputStream(path);
            }
            RandomAccessFile raf = new RandomAccessFile(path, "rw");
            raf.setLength(offset);
            raf.seek(offset);
            return new FileOutputStream(raf.getFD()) {
                @Override
                public void close() throws java.io.IOException {
                    super.close();
                    raf.close();
                }
            };
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public boolean localSetLength(String path, long length) {
        try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
            raf.setLength(length);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean localChmod(String path, int mode) {
        try {
            Os.chmod(path, Integer.parseInt("" + mode, 8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean localChown(String path, int uid, int gid) {
        try {
            Os.chown(path, uid, gid);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean localAccess(String path, int mode) {
        try {
            return Os.access(path, mode);
        } catch (Exception e) {
            return false;
        }
    }

    // ---- operations that callers name

    /**
     * The children of the folder path, as listEntries hands them on, each numbered by its place
     * there as a cursor listing numbers its rows (ImagePage tells pages apart by that number).
     */
    public ArrayList listChildren(String path) {
        ArrayList result = new ArrayList();
        listEntries(path, new EncryptionCheckFilter(result, (byte) 0));
        for (int i = 0; i < result.size(); i++) {
            ((FileEntry7) result.get(i)).position = i;
        }
        return result;
    }

    public ArrayList list(String path) {
        return listChildren(path);
    }

    /**
     * The item count (point.x) and byte size (timestamp) under a folder when the file system knows
     * them without listing it; null makes the caller list the folder.
     */
    public TouchTracker computeSize(FileEntry7 folder) {
        return null;
    }

    public FileEntry7 walk(String path, FileVisitor visitor) {
        return listEntries(path, visitor);
    }

    /**
     * The entry at path as getEntry(String) (the name the file systems override) gives it; null
     * when it does not exist. No file system overrides the names below, which hand on here.
     */
    private FileEntry7 entryOrNull(String path) {
        try {
            return getEntry(path);
        } catch (exceptions.NotExistsException e) {
            return null;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Null as well where the file system can't reach the file (a server gone): the callers test for null. */
    public FileEntry7 lookup(String path) {
        try {
            return getEntry(path);
        } catch (Exception e) {
            return null;
        }
    }

    public FileEntry7 resolve(String path) {
        return entryOrNull(path);
    }

    public FileEntry7 resolveFile(String path) {
        return entryOrNull(path);
    }

    public FileEntry7 openEntry(String path) {
        return entryOrNull(path);
    }

    public FileEntry7 createEntry(String path) {
        return createFile(path, null);
    }

    public FileEntry7 withName(FileEntry7 entry, String name) {
        return FileEntry7.create(StringUtils2.joinPath(entry.getParentPath(), name), "", this, entry.isDirectory);
    }

    public FileEntry7 resolveEntryAt(FileEntry7 parent, String path, ProgressListener listener) {
        FileEntry7 found = localEntry(path);
        return found != null ? found : localCreate(path);
    }

    public boolean contains(String path) {
        return exists(path);
    }

    public void addEntry(FileEntry7 entry) {
    }

    public InputStream openInputStream(FileEntry7 entry, long offset) {
        return openInputStream(getBufferSize(), offset, entry);
    }

    public OutputStream openOutput(long offset, String path) {
        return openOutput(-1L, offset, path);
    }

    public boolean setModified(FileEntry7 entry, long time, boolean full, boolean silent) {
        return setLastModified(entry, time, full, silent);
    }

    /** A path under folder for name that nothing holds yet: "name (2).ext", "name (3).ext" and so on. */
    public String getUniquePath(boolean append, String path, String ext, AtomicInteger index, boolean folder, boolean silent) {
        String candidate = path;
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        String base = dot > slash + 1 && !folder ? path.substring(0, dot) : path;
        String suffix = dot > slash + 1 && !folder ? path.substring(dot) : "";
        while (exists(candidate) || append) {
            append = false;
            candidate = base + " (" + index.incrementAndGet() + ")" + suffix;
        }
        return candidate;
    }

    public String resolveUniqueName(boolean append, String path, String ext, AtomicInteger index, boolean folder, boolean silent) {
        return getUniquePath(append, path, ext, index, folder, silent);
    }

    public SpaceInfo spaceInfo(String path, boolean user) {
        return getSpaceInfo(path, user);
    }

    public SpaceInfo cachedSpaceInfo(String path) {
        return getSpaceInfo(path, false);
    }

    public Bitmap getThumbnailBitmap(int width, int height, String path) {
        return getThumbnail(width, height, path);
    }

    public String[] getPaths() {
        return new String[] {getRootPathDefault()};
    }

    public String getCacheId() {
        return getClass().getSimpleName();
    }

    public BaseHttp getHttp() {
        return null;
    }

    public Object getCredentials() {
        return password;
    }

    public void setQuery(String value) {
        this.query = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void release() {
        this.active = false;
    }

    /** Whether this is an archive open for adding: a copy or move into it adds the items. */
    public boolean isOpen() {
        return active && isArchive();
    }

    public boolean isReleasable() {
        return false;
    }

    public boolean isCached() {
        return false;
    }

    public boolean isVirtual() {
        return false;
    }

    /** An archive or book read as a folder: nothing is installed, encrypted or moved up in it. */
    public boolean isArchive() {
        return this instanceof ArchiveProvider || this instanceof ArchiveFileSystem2 || this instanceof ArchiveProvider2;
    }

    /** Whether entries can get a public link here (the selection menu's unshare). */
    public boolean isShareable() {
        return false;
    }

    /** A NetFileSystem's files (FTP, SMB, SFTP, cloud and other sources not on a local path) are remote: opened through a copy or a stream, not edited in place. */
    public boolean isRemote() {
        return this instanceof NetFileSystem;
    }

    public boolean isRemote(String path) {
        return isRemote();
    }

    public boolean isLocal(String path) {
        return !isRemote();
    }

    public boolean hasFileIds() {
        return false;
    }

    /** Folder icons are looked up on every file system, remote ones too (ThumbnailLoader checks !isLocal). */
    public boolean supportsFolderIcons() {
        return true;
    }

    public boolean supportsLookup() {
        return true;
    }

    public String describe(String path) {
        return path;
    }

    public boolean accepts(String s) {
        return true;
    }

    public void addFiles(ArrayList arrayList, String str, CopyTaskListener copyTaskListener) {
        throw unsupported();
    }

    public void addItems(ArrayList arrayList, String path, CopyTaskListener listener) {
        throw unsupported();
    }

    public boolean canCopy(boolean aBoolean) {
        return true;
    }

    public boolean canRead(boolean clear) {
        return true;
    }

    public boolean canRename(boolean aBoolean) {
        return true;
    }

    public boolean canWrite(boolean b) {
        return true;
    }

    public boolean changeAccess(String str, int mode, boolean entry) {
        return localChmod(str, mode);
    }

    public boolean checkAccess(String str, int mode, boolean entry) {
        return localAccess(str, mode);
    }

    public boolean checkError(boolean silent) {
        return false;
    }

    public boolean chgrp(String str, int i, boolean z) {
        return localChown(str, -1, i);
    }

    public boolean chmod(String str, int i, boolean z) {
        return localChmod(str, i);
    }

    public boolean chown(String str, int i, boolean z) {
        return localChown(str, i, -1);
    }

    public void clearCache(boolean disk_cache) {
    }

    public void compress(ProgressListener progressListener, String str, ArrayList arrayList, List list, Pattern pattern, ConnectionSettings connectionSettings) throws Exception {
        createArchive(progressListener, str, arrayList, list, pattern, connectionSettings);
    }

    public String computeHash(FileEntry7 rp, boolean hash) throws Exception {
        return null;
    }

    public FileEntry7 copy(FileEntry7 net, String str, ProgressListener listener) {
        return copy(net, str, false, listener, null);
    }

    /**
     * Copies the entry to the path. The file systems override this name; copyEntry, copyFile,
     * copyTo and the short copy hand on here. By default a local copy.
     */
    public FileEntry7 copy(FileEntry7 fileEntry, String s, boolean b, ProgressListener progressListener, Properties properties) {
        return localCopy(fileEntry, s);
    }

    public FileEntry7 copyEntry(FileEntry7 fi, String toPath, boolean z, ProgressListener progressListener, Properties properties) {
        return copy(fi, toPath, z, progressListener, properties);
    }

    public FileEntry7 copyFile(FileEntry7 entry, String dstPath, boolean append, ProgressListener listener, Properties props) {
        return copy(entry, dstPath, append, listener, props);
    }

    public FileEntry7 copyFromSource(ContentSource contentSource, long j, String str, ProgressListener progressListener, Properties properties, boolean z) {
        throw unsupported();
    }

    public boolean copyInto(FileEntry7 entry, Object flags, Object padding, boolean smokeTest, boolean overwrite, boolean enc) {
        return false;
    }

    public FileEntry7 copyTo(FileEntry7 fileEntry, String str) {
        return copy(fileEntry, str, false, null, null);
    }

    public void createArchive(ProgressListener progressListener, String archivePath, ArrayList list, List list2, Pattern pattern, ConnectionSettings options) throws Exception {
        throw unsupported();
    }

    public FileEntry7 createDir(String s, ProgressListener progressListener) {
        return createFolder(s, progressListener, 755);
    }

    public FileEntry7 createDirWithMode(String s, ProgressListener progressListener, int n) {
        return createFolder(s, progressListener, n);
    }

    public FileEntry7 createDirectory(String str) {
        return createFolder(str, null, 755);
    }

    public FileEntry7 createDirectory(String name, ProgressListener listener, int flags) {
        return createFolder(name, listener, flags);
    }

    public FileEntry7 createDirectoryDefault(String path, ProgressListener listener) {
        return createFolder(path, listener, 755);
    }

    public FileEntry7 createFile(String str) {
        return createFile(str, null);
    }

    /** Makes an empty file; the file systems override this name, the others hand on here. */
    public FileEntry7 createFile(String s, ProgressListener progressListener) {
        return localCreate(s);
    }

    public FileEntry7 createFile(String str, ProgressListener listener, int i) {
        return createFile(str, listener);
    }

    public FileEntry7 createFile(ByteSource parent, long parentLastModfied, String name, ProgressListener listener, Properties attributes, boolean tentative) {
        return localCreate(name);
    }

    public FileEntry7 createFolder(String str) {
        return createFolder(str, null, 755);
    }

    /**
     * Makes the folder path (mode as octal digits, 755 where callers give none). The file systems
     * override this name; every other name of it hands on here. By default it is a local mkdir.
     */
    public FileEntry7 createFolder(String path, ProgressListener prg, int mode) {
        return localMkdir(path);
    }

    public OutputStream createOutput(long offset, String fileId) {
        return openOutputStream(offset, fileId);
    }

    public FileEntry7 createSymlink(String str, String str2, boolean z) throws Exception {
        return localSymlink(str, str2);
    }

    public boolean delete(List list, ProgressListener progressListener) throws Exception {
        boolean ok = true;
        for (Object item : list) {
            ok &= item instanceof FileEntry7 && deleteEntry((FileEntry7) item, 0, progressListener, false);
        }
        return ok;
    }

    /**
     * Deletes the entry (mode as the callers give it: 1 to the trash...). The file systems override
     * this name; deleteEntry, deleteFile and remove hand on here. By default a local delete.
     */
    public boolean delete(FileEntry7 path, int flags, ProgressListener lst, boolean save_state) throws Exception {
        return localDelete(new File(path.path));
    }

    public boolean deleteEntry(FileEntry7 fileEntry, int mode, ProgressListener progressListener, boolean skip) {
        try {
            return delete(fileEntry, mode, progressListener, skip);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public boolean deleteFile(FileEntry7 entry, int fsId, ProgressListener listener, boolean shellMode) throws Exception {
        return delete(entry, fsId, listener, shellMode);
    }

    public TouchTracker describe(FileEntry7 entry) throws Exception {
        return null;
    }

    public void disconnect(boolean z) {
    }

    /**
     * Ejects the volume at path (DocSource.ejectRoot): an encrypted volume is locked (unmount) and
     * the file system lets go of its source (disconnect: a USB partition is released through
     * UsbHelper). A plain local folder has nothing to eject; the probe is handed no entry.
     */
    public void eject(String path, TypeProbe probe) {
        unmount(false);
        disconnect(false);
    }

    /** Runs the command, in dir where the file system uses it; a local file system runs it under the name runBinary (FileUtils). */
    public String[] exec(String dir, String cmdLine) throws Exception {
        return runBinary(dir, cmdLine);
    }

    /** Whether getEntry finds the path (false when it fails); local file systems override this. */
    public boolean exists(String str) {
        try {
            return getEntry(str) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Unpacks the whole archive into targetDir; ZIP archives (ArchiveProvider) do it as extractTo. */
    public boolean extract(ProgressListener progressListener, String targetDir, boolean extractNestedZips, boolean skipExisting) throws Exception {
        return extractTo(progressListener, targetDir, extractNestedZips, skipExisting);
    }

    public boolean extractTo(ProgressListener progressListener, String str, boolean recursive, boolean skipExisting) throws Exception {
        return false;
    }

    public FileEntry7 find(String path, boolean shellMode) throws Exception {
        return getEntry(path);
    }

    public FileEntry7 findEntry(String path) {
        return entryOrNull(path);
    }

    public FileEntry7 findFile(String s) {
        return entryOrNull(s);
    }

    public FileEntry7 findFirst(String path, TypeProbe pathProbe) {
        return listEntries(path, pathProbe);
    }

    public FileEntry7 findLimited(String id, BaseAction task) {
        return listEntries(id, (TypeProbe) task);
    }

    public FileEntry7 findRootEntry(String str, String str2, boolean z) {
        return localEntry(str);
    }

    public FileEntry7 findUnsupported(String path) {
        return entryOrNull(path);
    }

    public Map getAttributes(String str) {
        return new HashMap();
    }

    public AbstractFileSystem getBaseFileSystem() {
        return this;
    }

    public String getBasePath(FileEntry7 rp) {
        return rp.path;
    }

    public int getBufferSize() {
        return 65536;
    }

    public String getCanonicalPath(String str) {
        try {
            return new File(str).getCanonicalPath();
        } catch (java.io.IOException e) {
            return str;
        }
    }

    public LinkedHashMap getDefaultOptions() {
        return new LinkedHashMap();
    }

    public LinkedHashMap getDefaults() {
        return new LinkedHashMap();
    }

    /**
     * The options text of a storage of this kind, as the storage dialog shows it: one "key=value"
     * line per default key, with the value from options where it has the key, then the keys of
     * options that are no defaults. Example: defaults {trust=no, timeout=} and options "timeout=30"
     * give "trust=no\ntimeout=30".
     */
    public String optionsText(String options) {
        Properties given = new Properties();
        try {
            given.load(new java.io.StringReader(options != null ? options : ""));
        } catch (java.io.IOException ignored) {
        }
        StringBuilder text = new StringBuilder();
        LinkedHashMap defaults = getDefaults();
        for (Object key : defaults.keySet()) {
            Object value = given.containsKey(key) ? given.get(key) : defaults.get(key);
            text.append(key).append('=').append(value != null ? value : "").append('\n');
        }
        for (String key : given.stringPropertyNames()) {
            if (!defaults.containsKey(key)) {
                text.append(key).append('=').append(given.getProperty(key)).append('\n');
            }
        }
        return text.toString().trim();
    }

    public AbstractFileSystem getDelegate() {
        return this;
    }

    public String getDownloadUrl(FileEntry7 src, boolean ovr) throws Exception {
        return null;
    }

    public BaseHttp getEngine() {
        return null;
    }

    /** The entry at path; hands on to getEntry(path, false) (no permission prompt), which the local file system overrides. */
    public FileEntry7 getEntry(String path) throws Exception {
        return getEntry(path, false);
    }

    public FileEntry7 getEntry(String name, BaseAction item) throws Exception {
        return listEntries(name, (TypeProbe) item);
    }

    public FileEntry7 getEntry(String str, boolean z) throws Exception {
        return localEntry(str);
    }

    public String getEntryPath(FileEntry7 net) {
        return net.path;
    }

    public FileEntry7 getFile(String path) throws Exception {
        return getEntry(path);
    }

    /** The buffer size, under the name the volume and archive file systems use. */
    public int getFlags() {
        return getBufferSize();
    }

    public Map getFolderSizes(String path) {
        return new HashMap();
    }

    public String[] getHashAlgorithms() {
        return new String[0];
    }

    public String[] getHashNames() {
        return new String[0];
    }

    public Map getInfo(String s) {
        return new HashMap();
    }

    public FileEntry7 getItem(String path) {
        return entryOrNull(path);
    }

    /** The exceptions are those the encrypted volumes pass on from the file system under them. */
    public TouchTracker getKeyInfo(FileEntry7 entry) throws exceptions.InternalLockException, exceptions.NotExistsException, exceptions.UnauthorizedException,
            java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
            java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException, org.json.JSONException {
        return null;
    }

    public String getKeyString() {
        return null;
    }

    public String getLink(FileEntry7 node, boolean path) {
        return node.path;
    }

    public String getLocalPath(FileEntry7 entry) {
        return entry.path;
    }

    public AbstractFileSystem getParent() {
        return null;
    }

    public String getPassword() {
        return password;
    }

    /** The file system's own path: an archive's, as ArchiveProvider or getRootPath gives it. */
    public String getPath() {
        return getRootPath();
    }

    public String getPath(FileEntry7 item) {
        return item.path;
    }

    public String getRemotePath(FileEntry7 node) {
        return node.path;
    }

    public String getRootPath() {
        return getRootPathDefault();
    }

    public SpaceInfo getSpace(String s, boolean b) {
        return getSpaceInfo(s, b);
    }

    public SpaceInfo getSpaceInfo(String path, boolean forDelete) {
        return null;
    }

    public SpaceInfo getStorageSpace(String id, boolean fix_root) {
        return getSpaceInfo(id, fix_root);
    }

    public Bitmap getThumbnail(int wd, int hv, String path) {
        return null;
    }

    public boolean handles(String s) {
        return true;
    }

    public FileEntry7 importFile(FileEntry7 src, String dstPath, boolean isMove, ProgressListener listener, Properties props) {
        return localCopy(src, dstPath);
    }

    public FileEntry7 importStream(ContentSource contentSource, long j, String str, ProgressListener progressListener, Properties properties, boolean z) {
        return upload(contentSource, j, str, progressListener, properties, z);
    }

    public boolean isArchiveSupported(boolean z) {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isClosed() {
        return false;
    }

    public boolean isConnected() {
        return true;
    }

    public boolean isConnected(boolean z) {
        return true;
    }

    public boolean isConnected2() {
        return true;
    }

    public boolean isDamaged(boolean value) {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isEnabled(boolean found) {
        return true;
    }

    public boolean isEncrypted(String path) {
        return false;
    }

    public boolean isEncryptedPath(String path) {
        return false;
    }

    public boolean isEntryEncrypted(String path) {
        return false;
    }

    public boolean isExecutable(String path, int fsId, boolean shellMode) {
        return new File(path).canExecute();
    }

    public boolean isExisting(String path) {
        return new File(path).exists();
    }

    public boolean isLenient(boolean upconv) {
        return false;
    }

    public boolean isLink() {
        return false;
    }

    public boolean isLocked(boolean flag) {
        return false;
    }

    public boolean isOk() {
        return true;
    }

    public boolean isReadOnly(boolean force) {
        return false;
    }

    public boolean isReadable(String path, int fsId, boolean shellMode) {
        return new File(path).canRead();
    }

    public boolean isReady() {
        return true;
    }

    public boolean isReady(boolean excitedMode) {
        return true;
    }

    public boolean isRecycleSupported(boolean z) {
        return false;
    }

    public boolean isRemovable(boolean flag) {
        return false;
    }

    public boolean isRestricted(boolean masked) {
        return false;
    }

    public boolean isSpecialPath(String path) {
        return false;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isSupported(String path) {
        return true;
    }

    public boolean isSynced(String path) {
        return true;
    }

    public boolean isWritable(boolean force) {
        return false;
    }

    public boolean isWritable(String path, int fsId, boolean shellMode) {
        return new File(path).canWrite();
    }

    public FileEntry7 list(String str, BaseAction action) {
        return listEntries(str, (TypeProbe) action);
    }

    public FileEntry7 listChildren(String path, BaseAction action) {
        return listEntries(path, (TypeProbe) action);
    }

    public FileEntry7 listDir(String dir, TypeProbe probe) {
        return listEntries(dir, probe);
    }

    /**
     * Lists the folder fullPath, handing each child that the probe's name filter lets through to
     * the probe; the child it answers true for ends the listing and is returned, else null. The
     * file systems override this name, and every other name of the listing hands on to it; by
     * default the folder is read with java.io.File.
     */
    public FileEntry7 listEntries(String fullPath, TypeProbe fileExtractor) {
        File[] files = new File(fullPath).listFiles();
        if (files != null) {
            for (File file : files) {
                boolean folder = file.isDirectory();
                if (fileExtractor.hasFilter() && !fileExtractor.accepts(file.getName(), folder)) {
                    continue;
                }
                FileEntry7 entry = FileEntry7.create(file.getPath(), "", this, folder);
                if (fileExtractor.onEntry(entry)) {
                    return entry;
                }
            }
        }
        return null;
    }

    public FileEntry7 listFiles(String starting, TypeProbe probe) {
        return listEntries(starting, probe);
    }

    /** The browse list's name of the listing (FileListLoader, through BaseFileModel's loader). */
    public FileEntry7 load(String path, TypeProbe probe) {
        return listEntries(path, probe);
    }

    public String[] listNames(String str, String str2) throws Exception {
        return new String[0];
    }

    /** The entry at path from a listing of its parent: NetFileSystem's lookup past its cache. */
    public FileEntry7 lookup(String path, boolean resolve) throws Exception {
        String name = IoUtils.getName(path);
        for (Object entry : listChildren(StringUtils2.getParentPath(path))) {
            if (((FileEntry7) entry).name.equals(name)) {
                return (FileEntry7) entry;
            }
        }
        throw new exceptions.NotExistsException(path);
    }

    public FileEntry7 lookupFile(String s, boolean b) throws Exception {
        return getEntry(s);
    }

    public String mapPath(String s) {
        return s;
    }

    public boolean markModified(FileEntry7 src, long size, boolean deleting, boolean silence) {
        return new File(src.path).setLastModified(size);
    }

    /**
     * Moves the entry to the path. The file systems override this name; moveEntry, moveItem and
     * moveTo (the operation engine's name) hand on here. By default a local move.
     */
    public FileEntry7 move(FileEntry7 item, String newName, ProgressListener listener) throws Exception {
        return localMove(item, newName);
    }

    public FileEntry7 moveEntry(FileEntry7 entry, String str, ProgressListener listener) {
        return moveTo(entry, str, listener);
    }

    public FileEntry7 moveItem(FileEntry7 src, String dst, ProgressListener lst) throws Exception {
        return move(src, dst, lst);
    }

    public FileEntry7 moveTo(FileEntry7 fileEntry, String str, ProgressListener progressListener) {
        try {
            return move(fileEntry, str, progressListener);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public String normalize(String str) {
        return str;
    }

    public String normalizeName(String str) {
        return str;
    }

    public String normalizePath(String path) {
        return path;
    }

    public String normalizeResult(String result) {
        return result;
    }

    public String normalizeUrl(String url) {
        return url;
    }

    public InputStream openByPath(int mode, int flags, String item) {
        return openInputStream(mode, 0L, localEntry(item));
    }

    public InputStream openEntryStream(int bufferSize, long offset, FileEntry7 fileEntry) {
        return openInputStream(bufferSize, offset, fileEntry);
    }

    public InputStream openFileStream(int bufferSize, long offset, FileEntry7 fileEntry7) {
        return openInputStream(bufferSize, offset, fileEntry7);
    }

    public InputStream openInput(FileEntry7 net, long offset) {
        return openInputStream(getBufferSize(), offset, net);
    }

    public InputStream openInput(int mode, int flags, String path) {
        return openInputStream(mode, 0L, localEntry(path));
    }

    public InputStream openInput(int i, long j, FileEntry7 fileEntry7) {
        return openInputStream(i, j, fileEntry7);
    }

    public InputStream openInputStream(int mode, int flags, String path) {
        return openInputStream(mode, 0L, localEntry(path));
    }

    public InputStream openInputStream(int i, long j, FileEntry7 entry) {
        return localInput(entry, j);
    }

    public OutputStream openOutput(long size, long start, String id) {
        return openOutputStream(start, id);
    }

    public OutputStream openOutputStream(long length, String path) {
        return localOutput(length, path);
    }

    public OutputStream openOutputUnsized(long start, String id) {
        return openOutputStream(start, id);
    }

    public InputStream openStream(FileEntry7 fi, long j) {
        return openInputStream(getBufferSize(), j, fi);
    }

    public OutputStream openStream(long j, String str) {
        return openOutput(-1L, j, str);
    }

    public InputStream openStream(int n, int n2, String s) {
        return openInputStream(n, 0L, localEntry(s));
    }

    public InputStream openStream(int bufSize, long start, FileEntry7 entry) {
        return openInputStream(bufSize, start, entry);
    }

    public InputStream openThumbnail(int dim, int h, String path) {
        return openInputStream(dim, 0L, localEntry(path));
    }

    /** The exceptions are those the encrypted volumes pass on from the file system under them. */
    public TouchTracker openTracker(FileEntry7 fileEntry) throws exceptions.InternalLockException, exceptions.NotExistsException, exceptions.UnauthorizedException,
            java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
            java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException, org.json.JSONException {
        return null;
    }

    public OutputStream openWrite(long offset, String path) {
        return openOutputStream(offset, path);
    }

    public boolean processEntries(List list, ProgressListener progressListener) {
        return false;
    }

    public InputStream read(FileEntry7 fileEntry7, long j) {
        return openInputStream(getBufferSize(), j, fileEntry7);
    }

    public boolean remove(FileEntry7 entry) {
        return deleteEntry(entry, 0, null, false);
    }

    public void removeItems(ArrayList items, VarargsPredicate callback) throws Exception {
        for (Object item : items) {
            deleteEntry((FileEntry7) item, 0, null, false);
        }
    }

    public FileEntry7 rename(FileEntry7 src, String dst) {
        String path = StringUtils2.joinPath(src.getParentPath(), dst);
        // Another item of that name is kept: the rename is refused, as an archive's rename refuses it (a case-only rename goes on).
        if (!src.path.equalsIgnoreCase(path) && exists(path)) {
            throw sneakyThrow(new exceptions.AlreadyExistsException());
        }
        return localMove(src, path);
    }

    public FileEntry7 renameSafely(FileEntry7 fi, String str) {
        return localMove(fi, StringUtils2.joinPath(fi.getParentPath(), str));
    }

    public void reset() {
    }

    public void reset(boolean z) {
    }

    public void resetHandles() {
    }

    public void resetState(boolean list) {
    }

    public String resolveId(String path) {
        return path;
    }

    public String resolvePath(String str) {
        return str;
    }

    public FileEntry7 rewrite(ByteProgressListener byteProgressListener) throws Exception {
        throw unsupported();
    }

    public String[] runBinary(String args, String pathExec) {
        return new String[0];
    }

    public boolean setFileSize(FileEntry7 entry, long fileSize, boolean clear, boolean shellMode) {
        return localSetLength(entry.path, fileSize);
    }

    public boolean setGroup(String s, int n, boolean b) {
        return localChown(s, -1, n);
    }

    public boolean setLastModified(FileEntry7 fi, long j, boolean z, boolean z2) {
        return setModifiedTime(fi, j, z, z2);
    }

    public boolean setMode(String dir, int mod, boolean isBackground) {
        return chmod(dir, mod, isBackground);
    }

    public boolean setModifiedTime(FileEntry7 fi, long modified, boolean override, boolean noNetCheck) {
        return setTimestamp(fi, modified, override, noNetCheck);
    }

    public boolean setOwner(String s, int n, boolean b) {
        return localChown(s, n, -1);
    }

    public void setPassphrase(String passphrase) {
        this.password = passphrase;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean setPermission(String s, int n, boolean b) {
        return localChmod(s, n);
    }

    public boolean setTimestamp(FileEntry7 fileEntry7, long j, boolean z, boolean z2) {
        return new File(fileEntry7.path).setLastModified(j);
    }

    public void shutdown(boolean force) {
    }

    public boolean supportsAuthCode() {
        return false;
    }

    public boolean supportsBatch() {
        return false;
    }

    public boolean supportsCustomApp() {
        return false;
    }

    public boolean supportsDirectCopy(boolean flag) {
        return false;
    }

    public boolean supportsDirectMove(boolean flag) {
        return false;
    }

    public boolean supportsLinks() {
        return false;
    }

    public boolean supportsRandomAccess(boolean value) {
        return true;
    }

    public boolean supportsResume(boolean download) {
        return true;
    }

    public boolean supportsSearch(boolean z) {
        return false;
    }

    public boolean supportsSeek(boolean z) {
        return true;
    }

    public boolean supportsSizeCheck(boolean strict) {
        return true;
    }

    public boolean supportsSymlinks() {
        return false;
    }

    public boolean supportsWrite(boolean z) {
        return true;
    }

    public FileEntry7 toLocalEntry(String str, TypeProbe netParams) {
        return listEntries(str, netParams);
    }

    public String toRealPath(String virtualPath) {
        return virtualPath;
    }

    public String toRemotePath(String path) {
        return path;
    }

    public void unmount(boolean force) {
    }

    public FileEntry7 updateArchive(ByteProgressListener byteProgressListener) throws Exception {
        throw unsupported();
    }

    public FileEntry7 upload(String dstPath, TypeProbe type) {
        return listEntries(dstPath, type);
    }

    public FileEntry7 upload(ContentSource stream, long size, String path, ProgressListener lst, Properties props, boolean move) {
        throw unsupported();
    }

    public FileEntry7 uploadFile(ContentSource source, long off, String path, ProgressListener progress, Properties props, boolean noNetCheck) {
        return upload(source, off, path, progress, props, noNetCheck);
    }

    public boolean usesNetwork(String path) {
        return false;
    }

    public boolean verifyAccess(String str, int uid, boolean entry) {
        return localAccess(str, uid);
    }

    public FileEntry7 writeContent(ContentSource content, long offset, String dstPath, ProgressListener listener, Properties properties, boolean overwrite) {
        throw unsupported();
    }

    public FileEntry7 writeEntry(ContentSource contentSource, long j, String str, ProgressListener listener, Properties properties, boolean z) {
        throw unsupported();
    }

    public FileEntry7 writeFile(ContentSource contentSrc, long offset, String path, ProgressListener listener, Properties props, boolean isMove) {
        return upload(contentSrc, offset, path, listener, props, isMove);
    }

    /** Writes the content to str: an extracted archive entry lands in a local or remote folder through its upload. */
    public FileEntry7 writeFromSource(ContentSource contentSource, long j, String str, ProgressListener progressListener, Properties properties, boolean flag) {
        return upload(contentSource, j, str, progressListener, properties, flag);
    }
}
