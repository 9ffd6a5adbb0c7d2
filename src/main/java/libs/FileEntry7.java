package libs;

import android.graphics.Point;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One file or folder of an AbstractFileSystem: its path, the flags and sizes that the lists show,
 * and the operations that hand on to the file system that owns it. The file systems and their
 * callers read and write the public fields directly; several of them name the same value, so
 * create() and the setters fill each of those names. Entries order by path, as files do, so an
 * entry stands where a File or a Uri of the same item may (the readers' book source).
 */
public class FileEntry7 implements Cloneable, Comparable<FileEntry7> {
    /** A shallow copy: the copy shares the file system, lists and other objects that this holds. */
    @Override
    public FileEntry7 clone() {
        try {
            return (FileEntry7) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public boolean One, browsable, cached, canRead, canWrite, cancelled, changed, counted;
    public boolean decrypted, directory, encrypted, folder, hasChildren, hasInode, hasLabel, hasMediaUri;
    public boolean hasThumbnail, hasUri, hidden, ignored, indexed, internal, invalid, isArchive;
    public boolean isCached, isDir, isDirectory, isEncrypted, isFile, isFolder, isHidden, isLocal;
    public boolean isLocked, isMedia, isRemote, isSecured, isTagged, isWritable, listable, marked;
    public boolean measure, needsUpdate, open, openable, pending, permissionsLoaded, previewable, readOnly;
    public boolean readable, regular, remote, rooted, rotationLocked, sharedChanged, sizeUnknown, special;
    public boolean succeeded, symlink, textCandidate, thumbLoaded, thumbnailable, usesPathId, valid, visible;
    public boolean writable;
    public long accessTime, accessed, accessedTime, attributes, cacheSize, category, changeTime, contentSize;
    public long coverTypeFlag, createdTime, dataSize, date, dirSize, diskSize, duration, fileType;
    public long folderSize, lastModified, lastPosition, length, mediaType, mode, modified, modifiedTime;
    public long originalSize, position, serial, size, sizeBytes, startPosition, thumbnailTime, timestamp;
    public long freeSpace, inode, total, totalSize, totalSpace, type, typeCode, typeFlag, typeFlags, usedSize;
    public int childCount, expectedId, flags, hashId, id, itemId, kind, loadToken;
    public int major, matchEnd, matchLength, matchStart, mediaCategory, minor, remoteFlags, stateFlags;
    public int version;
    /** The thumbnail tag (getThumbKey() * 10 + size bucket) of the view that shows this entry. */
    public long thumbTag;
    /** The media-index job that is loading this entry's details, while one runs. */
    public Object pendingTask;
    /** "0" for a plain file, which is found again by its path; else the id of its media row. */
    public String storageId = "0";
    /** The storage a path lies on, when it is reached through another path (RootShell). */
    public String volumePath;
    public String Xi, absolutePath, alias, attrs, baseName, basePath, cacheKey, caption;
    public String comment, contentHash, coverPath, crc32, display, displayName, dropboxHash, ext;
    public String extension, fileName, folderPath, fullLocation, group, groupLabel, hash, hashValue;
    public String infoSource, key, keyName, label, link, linkMarker, linkPath, linkTarget;
    public String linkTo, listLabel, location, md5, md5Hash, mimeType, name, nameHint;
    public String note, origin, owner, packageName, parentPath, path, pathId, quickXorHash;
    public String rawName, realPath, remotePath, rootPath, salt, sha1, sha1Hash, sha256;
    public String sha256Hash, shareName, source, sourceInfo, status, subtitle, suffix, targetPath;
    public String thumbPath, thumbUrl, thumbnailKey, thumbnailUrl, title, uniqueId, url, uuid;
    public AtomicBoolean cachedBool;
    public Point childCounts;
    public Point counts;
    public Uri documentUri;
    public AtomicBoolean shared;
    public Point thumbSize;
    public Uri uri;
    public Object Omega, appData, details, extra, extras, imageInfo, match;
    public Object meta, metadata, options, ownership, packageInfo, root, securityInfo;
    /** The mode string ("drwxr-xr-x") with owner and group, once they are known. */
    public Permissions permissions;
    /** Media details and per-folder counts (FileStateTracker, the cloud listings). */
    public ContentInfo2 info, mediaInfo;
    public Object tag, thumbnail, trashEntry, treeRoot;
    /** A link that opens as itself rather than at its target, and a path below a folder to go on to once it opens (BrowseDrawerController.openItem). */
    public boolean keepLink;
    public String pendingName;

    private AbstractFileSystem store;
    private boolean pinned;

    public FileEntry7() {
        this.path = "";
        this.name = "";
        this.ext = "";
        this.extension = "";
        this.Xi = "";
        this.displayName = "";
        this.label = "";
        this.title = "";
        this.linkTarget = "";
        this.mimeType = "";
        this.id = -1;
        this.matchStart = -1;
        this.matchEnd = -1;
    }

    /** The entry at path, with id as the file system's own id for it (a remote id, or ""). */
    public static FileEntry7 create(String path, String id, AbstractFileSystem fs, boolean dir) {
        FileEntry7 entry = new FileEntry7();
        entry.remotePath = id;
        entry.sourceInfo = id;
        entry.setDirectory(dir);
        entry.setPath(path == null ? "" : path, fs);
        if (fs == null || fs.isLocalPath(entry.path)) {
            File file = new File(entry.path);
            if (file.exists()) {
                entry.setModified(file.lastModified());
                if (!dir) {
                    entry.setSize(file.length());
                }
                entry.setHidden(file.isHidden());
                entry.canRead = entry.readable = file.canRead();
                entry.canWrite = entry.writable = entry.isWritable = file.canWrite();
                entry.isLocal = true;
            }
        }
        return entry;
    }

    public static FileEntry7 fromPath(String path, AbstractFileSystem fs) {
        return create(path, "", fs, false);
    }

    public static FileEntry7 fromUrl(String url, String id, AbstractFileSystem fs, boolean dir) {
        FileEntry7 entry = create(url, id, fs, dir);
        entry.url = url;
        return entry;
    }

    /** A copy of this entry; a non-null path or file system replaces this one's. */
    public FileEntry7 newCopy(String newPath, AbstractFileSystem fs) {
        FileEntry7 copy = create(newPath != null ? newPath : path, remotePath, fs != null ? fs : store, isDirectory);
        copy.size = size;
        copy.length = length;
        copy.setModified(lastModified);
        copy.mimeType = mimeType;
        copy.label = label;
        copy.flags = flags;
        copy.hidden = hidden;
        copy.isHidden = isHidden;
        copy.linkTarget = linkTarget;
        copy.permissions = permissions;
        return copy;
    }

    // ---- path and names

    public void setPath(String newPath, AbstractFileSystem fs) {
        this.store = fs;
        this.path = newPath;
        this.absolutePath = newPath;
        this.cacheKey = newPath;
        this.id = this.hashId = StringUtils2.hashString(newPath);
        this.hidden = this.hidden || hiddenInSettings();
        this.pinned = this.pinned || pinnedInSettings();
        this.url = newPath;
        String trimmed = newPath.endsWith("/") && newPath.length() > 1 ? newPath.substring(0, newPath.length() - 1) : newPath;
        String simple = trimmed.substring(trimmed.lastIndexOf('/') + 1);
        if (simple.length() == 0) {
            simple = trimmed;
        }
        setName(simple);
        int slash = trimmed.lastIndexOf('/');
        this.parentPath = slash > 0 ? trimmed.substring(0, slash) : (slash == 0 ? "/" : "");
        this.isLocal = fs == null || fs.isLocalPath(newPath);
        this.isRemote = this.remote = !this.isLocal;
    }

    public void setName(String newName) {
        this.name = newName == null ? "" : newName;
        this.fileName = this.name;
        this.rawName = this.name;
        this.baseName = baseNameOf(this.name);
        String e = isDirectory ? "" : extensionOf(this.name);
        this.ext = e;
        this.extension = e;
        this.Xi = e;
        this.suffix = e;
        this.category = this.mediaType = isDirectory ? 0L : FileStateTracker.categoryOfExtension(e);
        if (!isDirectory && e.length() > 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e.toLowerCase(Locale.ROOT));
            // The app's own table names the types the system doesn't know (app bundles, databases ...).
            if (mime == null) {
                mime = MimeTypes.getMimeType(e);
            }
            if (!StringUtils2.isEmpty(mime)) {
                this.mimeType = mime;
            }
        }
        boolean dot = this.name.startsWith(".");
        this.hidden = this.hidden || dot;
        this.isHidden = this.isHidden || dot;
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }

    private static String baseNameOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getPath() { return path; }
    public String getFullPath() { return path; }
    public String getFilePath() { return path; }
    public String getDisplayPath() { return StringUtils2.isEmpty(displayName) ? path : StringUtils2.joinPath(getParentPath(), displayName); }
    public String getOpenPath() { return path; }
    public String getResolvedPath() { return StringUtils2.isEmpty(realPath) ? (StringUtils2.isEmpty(linkTarget) ? path : linkTarget) : realPath; }
    public String getScanPath() { return StringUtils2.isEmpty(realPath) ? path : realPath; }
    public String getLink() { return linkTarget; }
    public boolean hasLinkTarget() { return !StringUtils2.isEmpty(linkTarget); }

    /** The path below the file system's root, without a leading slash. */
    public String getRelativePath() {
        String root = store == null ? "" : store.getRootPath();
        String rel = root != null && root.length() > 0 && path.startsWith(root) ? path.substring(root.length()) : path;
        while (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        return rel;
    }

    public String getParentPath() {
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : (slash == 0 ? "/" : "");
    }

    public String getBaseDir() { return isDirectory ? path : getParentPath(); }
    public String getParentRef() { return StringUtils2.isEmpty(remotePath) ? getParentPath() : store instanceof NetFileSystem ? ((NetFileSystem) store).resolveId(getParentPath()) : getParentPath(); }

    public String getName() { return name; }
    public String getFileName() { return name; }
    public String getSimpleName() { return baseName; }
    public String getBaseName() { return baseName; }
    public String getLowerName() { return name.toLowerCase(Locale.ROOT); }
    public String getExtension() { return ext; }
    public String getDisplayName() { return StringUtils2.isEmpty(displayName) ? (StringUtils2.isEmpty(label) ? name : label) : displayName; }
    public String getTitle() { return StringUtils2.isEmpty(title) ? getDisplayName() : title; }
    public String getSortName() { return getDisplayName().toLowerCase(Locale.ROOT); }
    public String getDefaultPrefix() { return baseName; }
    public String getItem() { return StringUtils2.isEmpty(label) ? baseName : label; }
    public String cacheName() { return Integer.toHexString(StringUtils2.hashString(path)) + "-" + lastModified; }
    public String getId() { return StringUtils2.isEmpty(remotePath) ? path : remotePath; }

    public void setDisplayName(String value) { this.displayName = value == null ? "" : value; }
    public void setTitle(String value) { this.title = value; }
    public void setLabel(String value) { this.label = value; this.hasLabel = !StringUtils2.isEmpty(value); }
    public void addLabel(String value) { setLabel(StringUtils2.isEmpty(label) ? value : label + ", " + value); }
    public void setStatus(String value) { this.status = value; }
    public void setStorageId(String value) { this.storageId = value; }
    /** The attribute text: the cloud item's, or the root helper's last column. */
    public void setAttributes(String value) { this.attrs = value; }
    public void setRealId(String value) { this.realPath = value; }
    public void setThumb(String value) { this.thumbPath = value; this.thumbUrl = value; this.hasThumbnail = !StringUtils2.isEmpty(value); }

    // ---- keys

    public String getCacheKey() { return (store == null ? "" : store.getClass().getSimpleName() + ":") + path; }
    public String getKey() { return StringUtils2.isEmpty(key) ? path + ":" + lastModified + ":" + size : key; }
    public String getUniqueKey() { return path + "|" + lastModified; }
    public String getGroupKey() { return isDirectory ? "" : ext.toLowerCase(Locale.ROOT); }
    public String getIconKey() { return isDirectory ? "dir" : ext.toLowerCase(Locale.ROOT); }
    /**
     * A positive 59-bit hash of the cache key, date and size, so that key * 10 + bucket (the
     * thumbnail tag) stays a positive long.
     */
    public long getThumbKey() {
        String text = getCacheKey() + ":" + lastModified + ":" + size;
        long hash = 1125899906842597L;
        for (int i = 0; i < text.length(); i++) hash = 31 * hash + text.charAt(i);
        hash &= 0x07FFFFFFFFFFFFFFL;
        return hash == 0 ? 1 : hash;
    }
    public String getRootPath() { return StringUtils2.isEmpty(rootPath) ? (store == null ? "/" : store.getRootPath()) : rootPath; }
    public String getMountKey() { return StringUtils2.isEmpty(rootPath) ? path : rootPath; }

    // ---- type

    public void setDirectory(boolean dir) {
        this.isDirectory = this.isDir = this.isFolder = this.directory = this.folder = this.One = dir;
        this.isFile = this.regular = !dir;
        this.listable = dir;
        if (dir) {
            this.mimeType = "vnd.android.document/directory";
        }
    }

    public void setDirectory(Boolean dir) { setDirectory(dir != null && dir); }

    public boolean isDirectory() { return isDirectory; }
    public boolean isFolder() { return isDirectory; }
    public boolean isContainer() { return isDirectory || isArchive; }
    public boolean isArchive() { return isArchive || EncryptionChecker.isArchive(path); }
    public boolean isArchived() { return store != null && store.getClass().getSimpleName().startsWith("Archive"); }
    public boolean isRoot() { String p = getRelativePath(); return p.length() == 0 || "/".equals(path); }
    public boolean canMoveUp() { return !isRoot(); }
    public boolean isHidden() { return hidden || isHidden; }
    public void setHidden(boolean value) { this.isHidden = value || name.startsWith("."); this.hidden = this.isHidden || hiddenInSettings(); }
    /** Whether the selection menu's hide put this item on the hidden list (hidden_files), so that it stays hidden when listed again. */
    private boolean hiddenInSettings() { return AppImpl.storage != null && AppImpl.storage.isHidden(id); }
    public boolean isLink() { return symlink || !StringUtils2.isEmpty(linkTarget); }
    public void setLink(boolean value) { this.symlink = value; }
    public boolean isVirtual() { return store != null && store.isVirtual(); }
    public boolean isRemote() { return !isLocal; }
    public boolean isLocalFile() { return isLocal && new File(path).isFile(); }
    public boolean isLocked() { return isLocked || (!canRead && isLocal && !new File(path).canRead()); }
    public boolean isUnavailable() { return isLocal && !new File(path).exists(); }
    public boolean isExcluded() { return ignored || invalid; }
    public boolean isResolved() { return !StringUtils2.isEmpty(realPath) || !isLink(); }
    public boolean isDirty() { return changed || needsUpdate; }
    public boolean isMulti() { return counts != null && counts.x > 1; }
    public boolean needsRootAccess() { return isLocal && !isDirectory ? !new File(path).canRead() && new File(path).exists() : isLocal && !new File(path).canRead(); }
    public boolean hasContentSize() { return contentSize > 0; }
    public boolean hasSpaceInfo() { return totalSpace > 0; }
    public boolean isPinned() { return pinned; }
    public void setPinned(boolean value) { this.pinned = value; }
    /** Whether the selection menu's pin put this item on the pinned list (the uris table's pid 5), so that it stays pinned when listed again. */
    private boolean pinnedInSettings() { return AppImpl.zipHelper != null && AppImpl.zipHelper.mapFor(5).containsKey(path); }
    public void setExternal(boolean value) { this.isLocal = !value; this.remote = this.isRemote = value; }
    public void setScanned(boolean value) { this.counted = value; }
    public void setLoaded(boolean value) { this.permissionsLoaded = value; }
    public void setFlags(int value) { this.flags = value; }
    public int getFlags() { return flags; }
    public int getType() { return (int) type; }
    public int getHashTypes() { return flags; }
    public void setTimeout(int value) { this.thumbnailTime = value; }
    public boolean check(int mask) { return (flags & mask) == mask; }

    public String getMimeType() {
        if (StringUtils2.isEmpty(mimeType) && !isDirectory) {
            String mime = ext.length() == 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
            return mime == null ? "application/octet-stream" : mime;
        }
        return mimeType;
    }

    public String resolveMimeType() { return mimeType = getMimeType(); }

    public String getMimeCategory() {
        String mime = getMimeType();
        int slash = mime.indexOf('/');
        return slash > 0 ? mime.substring(0, slash) : mime;
    }

    // ---- sizes and times

    public void setSize(long value) { this.size = this.length = this.sizeBytes = this.dataSize = value; }
    public long length() { return size; }
    public long size() { return size; }
    public long totalSize() { return isDirectory ? dirSize : size; }
    public int getSize() { return (int) size; }
    public long getLength() { return size; }
    public void setDocSize(long value) { this.contentSize = value; setSize(value); }
    public void setModified(long value) { this.lastModified = this.modified = this.modifiedTime = this.timestamp = this.date = value; }
    public long getLastModified() { return lastModified; }
    public long getModifiedTime() { return lastModified; }
    public void setLastPosition(long value) { this.lastPosition = value; }
    public int getBufferSize() { return store == null ? 65536 : store.getBufferSize(); }
    public int getPeekSize() { return (int) Math.min(size > 0 ? size : 8192L, 8192L); }
    public int getReadSize() { return (int) Math.min(size > 0 ? size : 65536L, 65536L); }

    public String getExtraInfo() { return StringUtils2.isEmpty(label) ? "" : label; }

    public String getInfo(boolean withPath, boolean withSize, boolean withDate) {
        StringBuilder sb = new StringBuilder();
        if (withPath) {
            sb.append(getParentPath());
        }
        if (withSize && !isDirectory) {
            if (sb.length() > 0) sb.append("  ");
            sb.append(size);
        }
        if (withDate && lastModified > 0) {
            if (sb.length() > 0) sb.append("  ");
            sb.append(java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(lastModified)));
        }
        return sb.toString();
    }

    /** The entry's date as LocaleHelper.formatSmartDate gives it, with the relative time on a line below when asked. */
    public String formatDate(boolean fullDate, boolean addTime, boolean withRelative) {
        String text = LocaleHelper.formatSmartDate(date, fullDate, addTime);
        String relative = withRelative ? LocaleHelper.formatRelativeTime(date) : null;
        return StringUtils2.isEmpty(relative) ? text : text + "\n" + relative;
    }

    public String summary() {
        return path + " (" + size + " bytes)";
    }

    // ---- permissions

    public void setPermissions(String mode, String ownerName, String groupName) {
        this.permissions = new Permissions(mode, ownerName, groupName);
        this.owner = ownerName;
        this.group = groupName;
        this.permissionsLoaded = true;
    }

    public String getPermissions() { return permissions == null || permissions.flags == null ? "" : permissions.flags; }

    // ---- the file system

    public AbstractFileSystem getFileSystem() { return store; }
    public AbstractFileSystem fileSystem() { return store; }
    public AbstractFileSystem getFs() { return store; }
    public AbstractFileSystem getStorage() { return store; }
    public AbstractFileSystem getSource() { return store; }
    public AbstractFileSystem getProvider() { return store; }
    public AbstractFileSystem provider() { return store; }
    public AbstractFileSystem getRoot() { return store; }

    public Uri getUri() { return isLocal ? Uri.fromFile(new File(path)) : (uri != null ? uri : Uri.parse(path)); }

    public AbstractFileSystem getOptions() { return options instanceof AbstractFileSystem ? (AbstractFileSystem) options : fs(); }
    public Object getThumbnail() { return thumbnail; }
    public Object getValue() { return extra; }
    public java.nio.charset.Charset getCharset() { return java.nio.charset.StandardCharsets.UTF_8; }

    private AbstractFileSystem fs() {
        return store != null ? store : EncryptionChecker.get(path);
    }

    /** Reads the entry again from its file system. */
    public void refresh() {
        FileEntry7 fresh;
        try {
            fresh = fs().getEntry(path);
        } catch (Exception e) {
            fresh = null;
        }
        if (fresh != null) {
            setDirectory(fresh.isDirectory);
            setSize(fresh.size);
            setModified(fresh.lastModified);
            this.hasChildren = fresh.hasChildren;
        }
    }

    public void invalidate() {
        this.changed = true;
        this.counts = null;
        this.dirSize = 0;
    }

    public ArrayList listChildren() {
        return fs().listChildren(path);
    }

    public boolean existsIn(int mode) { return fs().exists(path); }

    public FileEntry7 createChild(String childName, ProgressListener listener) {
        return fs().createFile(StringUtils2.joinPath(path, childName), listener);
    }

    public FileEntry7 prepare(ByteProgressListener listener) {
        return this;
    }

    // ---- streams

    public InputStream openStream(long offset) {
        return fs().openInputStream(getBufferSize(), offset, this);
    }

    public InputStream openStream(int offset) { return openStream((long) offset); }

    /** Opens the entry for writing; append keeps what is there (local files only). */
    public OutputStream openOutputStream(boolean append) {
        if (append && isLocal) {
            try {
                return new FileOutputStream(path, true);
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }
        return fs().openOutputStream(append ? size : -1L, path);
    }

    /** A local file with this entry's content: the file itself when readable, else a copy in the cache folder. */
    public File toLocalFile(String dirPath, String fileName) {
        if (isLocal && new File(path).canRead()) {
            return new File(path);
        }
        File dir = new File(dirPath != null ? dirPath : AppUtils2.getTempDir());
        File target = new File(dir, fileName != null ? fileName : "temp-" + Math.abs(StringUtils2.hashString(path)) + (ext.length() > 0 ? "." + ext : ""));
        try (InputStream in = openStream(0L); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return target;
    }

    public File toTempFile() { return toLocalFile(null, null); }

    // ---- changes

    public boolean delete(int mode) {
        return fs().deleteEntry(this, mode, null, false);
    }

    public boolean delete() { return delete(0); }
    public boolean tryDelete(int mode) {
        try {
            return delete(mode);
        } catch (Exception e) {
            return false;
        }
    }

    /** Overwrites the content with zeros before it deletes the entry. */
    public boolean wipe(int mode) {
        if (isLocal && !isDirectory) {
            try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(path, "rw")) {
                byte[] zeros = new byte[65536];
                long left = raf.length();
                while (left > 0) {
                    int n = (int) Math.min(left, zeros.length);
                    raf.write(zeros, 0, n);
                    left -= n;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return delete(mode);
    }

    @Override
    public int compareTo(FileEntry7 other) {
        return path.compareTo(other.path);
    }

    /** The same item, as two listings (two tabs, a relist) make it: equal paths. */
    @Override
    public boolean equals(Object other) {
        return other instanceof FileEntry7 && java.util.Objects.equals(path, ((FileEntry7) other).path);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return path;
    }
}
