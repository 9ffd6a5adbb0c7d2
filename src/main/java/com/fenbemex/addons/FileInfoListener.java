/*
 * Wraps one FileEntry7 and answers stream, metadata, rename, delete and link queries by delegating
 * to that entry or to the file system returned by its fileSystem(). Tagger hands instances to
 * TagSource and to the tagger addon. size() is the one method that replaces the held entry, using
 * a fresh lookup by path. Getters such as lastModified() or canWrite() read fields of whichever
 * entry is held at the time.
 */
package com.fenbemex.addons;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fenbemex.providers.FileProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import libs.FileStateTracker;
import libs.SdFileSystem;
import libs.FileUtils;
import libs.BitmapHolder;
import libs.LocalServer;
import libs.FileEntry7;
import libs.MiRandomAccessFile;
import libs.SettingsFlags;
import libs.ByteStream;
import libs.StreamUtils;
import libs.ImageUtils;
import libs.StringUtils;
import libs.StringUtils2;

/**
 * Adapter that exposes a FileEntry7 to the addon through plain methods. Every operation goes through
 * the item's own file system.
 */
public class FileInfoListener {
    /**
     * Not final, because size() swaps it for the entry found by a fresh lookup.
     */
    private FileEntry7 file;

    public FileInfoListener(FileEntry7 fi) {
        file = fi;
    }

    public InputStream stream(long off) {
        return file.openStream(off);
    }

    public byte[] bytes(long off) {
        // Opens a stream at off and hands it to StreamUtils.readBytes, with buffer() as the buffer
        // size.
        return StreamUtils.readBytes(stream(off), buffer(), 0L, true);
    }

    public Object outputStream() {
        return file.openOutputStream(false);
    }

    public Object randomAccessFile(String mode) throws FileNotFoundException {
        // Any failure while building the random-access file, runtime errors included, becomes a
        // FileNotFoundException with no message.
        try {
            return new MiRandomAccessFile(file, mode);
        } catch (Throwable th) {
            throw new FileNotFoundException();
        }
    }

    public long size() {
        // Looks the path up again instead of reading the cached size. A found entry replaces file,
        // so later getters see its fields. A missing file yields 0, the same as an empty file.
        FileEntry7 cfs = file.fileSystem().findEntry(file.path);
        if (cfs != null) {
            file = cfs;
            return cfs.size;
        }
        return 0;
    }

    public String name() {
        return file.getName();
    }

    public String path() {
        return file.path;
    }

    public String parent() {
        return file.getParentPath();
    }

    public String extension() {
        return file.extension;
    }

    public String mimeType() {
        return file.getMimeType();
    }

    public long lastModified() {
        return file.lastModified;
    }

    public boolean exists() {
        return file.fileSystem().findEntry(file.path) != null;
    }

    public boolean directory() {
        return file.isDirectory;
    }

    public boolean canWrite() {
        return file.writable;
    }

    public int buffer() {
        return file.getBufferSize();
    }

    public boolean renameTo(String name) {
        try {
            // Success means the file system returned a non-null entry. The held entry is not
            // replaced, so path() still reports the old path afterwards.
            return file.fileSystem().rename(file, name) != null;
        } catch (Throwable th) {
            return false;
        }
    }

    public boolean delete() {
        return file.delete(0);
    }

    public boolean setLastModified(long value) {
        try {
            return file.fileSystem().setLastModified(file, value, false, false);
        } catch (Throwable th) {
            return false;
        }
    }

    public Object parentFile() {
        return new FileInfoListener(FileEntry7.create(file.getParentPath(), "", file.fileSystem(), true));
    }

    public Object newFile(String name) {
        return new FileInfoListener(FileEntry7.create(name, "", file.fileSystem(), false));
    }

    public Object createTempFile(String type, String ext, String dir) throws IOException {
        try {
            // The name is type, then the current time in milliseconds, then ext, joined under dir.
            // For example, type "img", time 1000 and ext ".tmp" give "img1000.tmp". It is always
            // resolved through SdFileSystem, whatever file system this entry uses, and failures
            // are rethrown as IOException with the original message.
            return new FileInfoListener(SdFileSystem.fromPath(StringUtils2.joinPath(dir, type + System.currentTimeMillis() + ext)));
        } catch (Throwable ex) {
            throw new IOException(StringUtils.getMessage(ex));
        }
    }

    public Uri contentPath() {
        return FileProvider.buildUri(file);
    }

    public Uri httpLink() {
        return LocalServer.getInstance().toUri(file);
    }

    public Bitmap decodeBytes(byte[] bytes, String mime, int maxWidth) {
        SettingsFlags options = new SettingsFlags();
        // TIFF is detected only from the MIME string, ignoring case. maxWidth bounds both the
        // width and the height of the decode.
        options.isTiff = "image/tiff".equalsIgnoreCase(mime);
        options.name = "tagger-art";
        BitmapHolder result = ImageUtils.decodeInternal(options, new ByteStream(bytes), bytes.length, null, maxWidth, maxWidth, ImageUtils.defaultFilter, 1, null);
        if (result != null) {
            return result.bitmap;
        }
        return null;
    }

    public void notifyFileCreated(String path) {
        FileStateTracker.addMedia(SdFileSystem.fromPath(path), true);
    }
}
