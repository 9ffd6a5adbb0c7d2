package libs;

import android.graphics.Point;

import java.io.InputStream;

/**
 * An image the image loader decodes from an entry: the size it is wanted at, the entry and its
 * file system, the key it is cached under, and its bytes.
 */
public abstract class SourceBase {
    public abstract Point getSize();

    public abstract FileEntry7 getSource();

    public abstract String getCacheKey();

    public abstract InputStream openStream();

    public abstract long getLength();

    public abstract AbstractFileSystem getSourceRoot();

    /** Another frame of the same image, cached under the key plus this number; 0 for the image itself. */
    public int variant;

    /** The EXIF orientation to decode with when the source knows it; null lets the decoder read it. */
    public Integer getMaxSize() {
        return null;
    }

    /** Frames (variant above 0) are shown as square thumbnails, so they are cropped once decoded. */
    public boolean needsProcessing() {
        return variant > 0;
    }
}
