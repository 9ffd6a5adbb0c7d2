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
}
