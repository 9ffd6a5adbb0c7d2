package libs;

import android.graphics.Point;

import java.io.InputStream;

/**
 * Where an image loader reads one picture from: the entry, its cache key and size, the size to
 * decode for, and the stream itself. onProgress reports the bytes read so far.
 */
public abstract class ImageSource {

    public abstract Point getTargetSize();

    public abstract FileEntry7 getEntry();

    public abstract String getCacheKey();

    public abstract InputStream openStream();

    public abstract long getSize();

    public abstract AbstractFileSystem getFileSystem();

    /** Bytes read so far; nothing by default. */
    public void onProgress(long offset) {
    }

    /** A fixed rotation in degrees, or null to follow the image's own orientation. */
    public Integer getRotation() {
        return null;
    }
}
