/*
 * Presents content URIs as a file system. Entries come from a resolver query of size, format,
 * display name and modification date. Reads and writes go through resolver streams, and deletion
 * calls the resolver's delete. There is no native listing: listEntries copies the content into a
 * file in the temp directory, caches that local entry in entryCache keyed by path, and hands the
 * listing to EncryptionChecker.localRoot, appending any part of the path below the cached key.
 * Copying, renaming and creating directories throw the unsupported error, and thumbnails are
 * always null.
 */
package libs;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.fenbemex.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class ContentFileSystem extends NetFileSystem {
    /**
     * Maps a content path string to the entry of its local temp copy; every read and write of it
     * in listEntries happens while synchronized on the map itself.
     */
    public final KeyedMap entryCache = new KeyedMap();
    /**
     * Path prefix length below which parent lookups in listEntries stop climbing.
     */
    public final String root;

    public ContentFileSystem(String root) {
        this.root = root;
    }

    @Override
    public final InputStream openThumbnail(int width, int height, String fileId) {
        return null;
    }

    /**
     * Finds the nearest cached ancestor of str by walking parent paths via
     * StringUtils2.getParentPath. If none is found, it copies str's content into a temp file and
     * caches that under str. It then lists the local path formed from the cached entry's path plus
     * the unmatched remainder. Example: if key k matched and str is k + "/b", then "/b" is joined
     * onto k's local path; with nothing cached, str itself is copied and the remainder is empty.
     */
    @Override
    public final FileEntry7 listEntries(String str, TypeProbe netParams) {
        try {
            String cacheKey;
            FileEntry7 cached;
            synchronized (entryCache) {
                cacheKey = str;
                while (true) {
                    cached = (FileEntry7) entryCache.get(cacheKey);
                    if (cached == null && cacheKey.length() > root.length()) {
                        String parentKey = StringUtils2.getParentPath(cacheKey);
                        // Climbing stops once the parent equals the key ignoring case, so a path
                        // with no shorter parent cannot loop forever.
                        if (!cacheKey.equalsIgnoreCase(parentKey)) {
                            cacheKey = parentKey;
                            continue;
                        }
                    }
                    if (cached == null) {
                        // The temp file name comes from the resolved entry; without one it is
                        // built from the last path segment plus an extension for the MIME type of
                        // any Intent cached for str in AppUtils4.cache.
                        FileEntry7 meta = getEntry(str);
                        String name;
                        if (meta != null) {
                            name = meta.getName();
                        } else {
                            name = "content-" + StringUtils2.getFileName(str, false, false);
                            synchronized (AppUtils4.cache) {
                                Intent intent = (Intent) AppUtils4.cache.get(str);
                                if (intent != null) {
                                    String type = intent.getType();
                                    if (!StringUtils2.isEmpty(type)) {
                                        name = name + "." + MimeTypes.extensionForMime(type);
                                    }
                                }
                            }
                        }
                        java.io.File localFile = new java.io.File(AppUtils2.getTempDir(), name);
                        InputStream stream = openStream(65536, 0L, FileEntry7.create(str, "", this, false));
                        try {
                            if (stream == null) {
                                throw new NullPointerException("NULL STREAM!");
                            }
                            // An existing temp copy is reused only if it is non-empty and its
                            // length equals the stream's available() count; otherwise the file is
                            // prepared and fully rewritten.
                            if (!localFile.exists() || localFile.length() == 0L || localFile.length() != stream.available()) {
                                SdFileSystem.prepareFile(localFile);
                                IoUtils3.copyToStream(stream, SdFileSystem.openFileOutput(localFile, false), 262144);
                            }
                        } finally {
                            IoUtils.closeQuietly(stream);
                        }
                        cached = SdFileSystem.toEntry(localFile);
                        // Caches under the full str, not the ancestor, and resets cacheKey so the
                        // remainder computed below is empty.
                        entryCache.put(str, cached);
                        cacheKey = str;
                    }
                    break;
                }
            }
            String path = str.length() > cacheKey.length() ? str.substring(cacheKey.length()) : "";
            return EncryptionChecker.localRoot.listEntries(StringUtils2.joinPath(cached.path, path), netParams);
        } catch (Throwable th) {
            // Checked exceptions from copying or listing leave unwrapped through sneakyThrow.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final String normalizePath(String path) {
        return path;
    }

    @Override
    public final String getEntryPath(FileEntry7 net) {
        return net.path;
    }

    @Override
    public final FileEntry7 copy(FileEntry7 net, String str, ProgressListener listener) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final FileEntry7 writeContent(ContentSource content, long offset, String dstPath, ProgressListener listener, Properties properties, boolean overwrite) {
        try {
            BoundedStream contentInput = null;
            long declaredLength;
            long actualLength;
            try {
                contentInput = content.open(offset);
                declaredLength = contentInput.length;
                if (listener != null) {
                    // Reports the starting offset and declared total before copying, so progress
                    // begins at the resumed point.
                    listener.onProgressOffset(offset, declaredLength);
                }
                actualLength = IoUtils3.copyStream(contentInput.input, createOutput(offset, dstPath), offset, contentInput.length, SdFileSystem.bufferSize, listener, true);
            } finally {
                IoUtils.closeQuietly(contentInput);
            }
            boolean lengthMatch = actualLength == declaredLength;
            if (!lengthMatch) {
                AppLogger.warnTagged("Explorer", StringUtils.startBuilder(actualLength, "dst length != src length: ", " - ").append(declaredLength).toString());
            }
            boolean isEncrypted = properties != null && properties.getProperty("encrypt") != null;
            if (!lengthMatch && !isEncrypted) {
                return null;
            }
            try {
                return getEntry(dstPath);
            } catch (Throwable ignored) {
                return null;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final InputStream openInput(FileEntry7 net, long offset) {
        // Always passes 65536 along with the caller's offset and entry.
        return openStream(65536, offset, net);
    }

    @Override
    public final OutputStream openOutput(long offset, long position, String path) {
        // Only position reaches createOutput, so it alone decides append versus truncate.
        return createOutput(position, path);
    }

    @Override
    public final InputStream openInputStream(int bufferSize, long skipBytes, FileEntry7 cFile) {
        CountingInputStream ss = null;
        try {
            InputStream contentStream = openInputStream(IoUtils.parseUri(cFile.path, false));
            if (contentStream != null) {
                FileEntry7 meta = getEntry(cFile.path);
                ss = new CountingInputStream(contentStream, meta != null ? meta.size : 0);
                if (meta != null) {
                    ss.bytesRead = meta.size;
                    ss.label = meta.getName();
                    ss.info = meta.info;
                    ss.extras = meta.extras;
                } else {
                    ss.bytesRead = (long) contentStream.available();
                }
                IoUtils3.skipFully(ss, skipBytes);
                return ss;
            }
            return null;
        } catch (Throwable th) {
            AppLogger.errorFormat("CONTENT", "IS", StringUtils2.fullMessage(th));
            IoUtils.closeQuietly(ss);
            return null;
        }
    }

    @Override
    public final boolean delete(FileEntry7 net, int flags, ProgressListener progressListener, boolean force) {
        // True only when the resolver reports at least one deleted row for the entry's path parsed
        // as a Uri.
        return AppUtils4.resolver.delete(Uri.parse(net.path), null, null) > 0;
    }

    @Override
    public final boolean supportsDirectMove(boolean flag) {
        return false;
    }

    @Override
    public final boolean supportsDirectCopy(boolean flag) {
        return false;
    }

    @Override
    public final int getBufferSize() {
        return 65536;
    }

    @Override
    public final OutputStream createOutput(long offset, String fileId) {
        try {
            // A non-negative offset opens in append mode, a negative one truncates: offset 0
            // appends, -1 truncates. Failures are logged and give null.
            return openOutputStream(offset >= 0, Uri.parse(fileId));
        } catch (Throwable ex) {
            AppLogger.errorFormat("CONTENT", "OS", StringUtils2.fullMessage(ex));
            return null;
        }
    }

    /**
     * Gives null for a null Uri or when the resolver throws, so callers need only a null check.
     */
    public static InputStream openInputStream(Uri uri) {
        if (uri != null) {
            try {
                return AppUtils4.resolver.openInputStream(uri);
            } catch (Throwable th) {
                return null;
            }
        }
        return null;
    }

    /**
     * Wraps the resolver output in a BufferingOutputStream of SdFileSystem.bufferSize; "wa"
     * appends and "w" writes from the start. Failures are logged with the Uri and give null.
     */
    public static BufferingOutputStream openOutputStream(boolean append, Uri uri) {
        try {
            return new BufferingOutputStream(AppUtils4.resolver.openOutputStream(uri, append ? "wa" : "w"), SdFileSystem.bufferSize);
        } catch (Throwable ex) {
            AppLogger.errorFormat("Explorer", "OPEN_OUT_STREAM", uri + " > " + StringUtils2.describeMessage(ex));
            return null;
        }
    }

    @Override
    public final FileEntry7 createDirectory(String str) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final FileEntry7 rename(FileEntry7 net, String str) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final FileEntry7 getEntry(String entryId) throws IOException {
        String mime = "";
        FileEntry7 user = FileEntry7.create(entryId, "", this, false);
        if (FileStateTracker.isContentMixUri(entryId)) {
            user.setDirectory(true);
            return user;
        }
        Uri mediaUri = IoUtils.parseUri(entryId, false);
        Cursor query = null;
        Object[] queryMedia = null;
        try {
            query = IoUtils.query(AppUtils4.resolver, mediaUri, null, null, null);
            if (query != null && query.moveToFirst()) {
                String name = "";
                long fsize = 0;
                long lastModified = 0;
                boolean isDir = false;
                for (int i = 0; i < query.getColumnCount(); i++) {
                    // A column that fails to read is logged and skipped, so the remaining columns
                    // are still read.
                    try {
                        String columnName = query.getColumnName(i);
                        switch (columnName) {
                            case "_size":
                                fsize = query.getLong(i);
                                break;
                            case "format":
                                // format 12289 marks a folder
                                isDir = query.getInt(i) == 12289;
                                break;
                            case "_display_name":
                                name = query.getString(i);
                                break;
                            case "date_modified":
                            case "last_modified":
                                lastModified = query.getLong(i);
                                break;
                        }
                    } catch (Throwable ex) {
                        AppLogger.errorFormat("MediaHelper", "COL_NAME", StringUtils2.fullMessage(ex));
                    }
                }
                try {
                    mime = AppUtils4.resolver.getType(mediaUri);
                } catch (Throwable ignored) {
                }
                // The array holds name, size, directory flag, date and MIME type in that order;
                // the reads below index it by position.
                queryMedia = new Object[]{name, fsize, isDir, lastModified, mime};
            }
        } catch (Throwable ex2) {
            AppLogger.errorFormat("MediaHelper", "CONTENT_DATA", StringUtils2.fullMessage(ex2) + "\n" + mediaUri);
        } finally {
            IoUtils.closeQuietly(query);
        }
        Object[] obj = queryMedia;
        if (obj != null) {
            String displayName = (String) obj[0];
            if (!StringUtils2.isEmpty(displayName)) {
                // The display name is made safe for a file name. An extension from the MIME type
                // is appended only when the name has none and the type is neither empty nor
                // application/octet-stream.
                String fname = StringUtils2.toSafeFileName(displayName);
                user.setName(fname);
                if (StringUtils2.isEmpty(StringUtils2.getExtension(fname))) {
                    String type = (String) obj[4];
                    if (!StringUtils2.isEmpty(type) && !"application/octet-stream".equals(type)) {
                        String ext = MimeTypes.extensionForMime(type);
                        if (!StringUtils2.isEmpty(ext)) {
                            user.setName(user.name + "." + ext);
                        }
                    }
                }
            }
            user.size = (Long) obj[1];
            user.setDirectory((Boolean) obj[2]);
            // Example: 1700000000 fits in an int, so it becomes 1700000000000 ms; larger values
            // are kept as they are.
            long date = ((Long) obj[3]).longValue();
            // values that fit in an int are taken as seconds
            user.setModified(date <= 2147483647L ? date * 1000 : date);
        }
        // No positive size was supplied, so the stream is opened. If it cannot be opened, the
        // entry does not exist and null is returned; otherwise available(), clamped at 0, becomes
        // the size.
        if (!user.isDir && user.size <= 0) {
            InputStream is = null;
            try {
                is = openInputStream(IoUtils.parseUri(entryId, false));
                if (is == null) {
                    return null;
                }
                user.size = (long) Math.max(0, is.available());
            } finally {
                IoUtils.closeQuietly(is);
            }
            return user;
        }
        return user;
    }

    /**
     * The unchecked cast lets any Throwable leave a method without a throws clause. It never
     * returns normally; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...) to end a path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
