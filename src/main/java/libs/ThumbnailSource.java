/*
 * Presents a file entry as an image source of a fixed size. Each stream opens at offset 0 of the
 * entry and is recorded in openStreams. The cache key appends ".large" to the entry path, and the
 * length and file system come from the entry.
 */
package libs;

import java.io.InputStream;
import java.util.ArrayList;

public final class ThumbnailSource extends SourceBase {
    public final ArrayList openStreams = new ArrayList();
    public final FileEntry7 source;
    public final android.graphics.Point size;

    public ThumbnailSource(FileEntry7 fileEntry7, android.graphics.Point point) {
        this.source = fileEntry7;
        this.size = point;
    }

    @Override
    public final android.graphics.Point getSize() {
        return this.size;
    }

    @Override
    public final FileEntry7 getSource() {
        return this.source;
    }

    @Override
    public final java.lang.String getCacheKey() {
        // Example: "/sdcard/a.jpg" gives the key "/sdcard/a.jpg.large".
        return this.source.getPath() + ".large";
    }

    @Override
    public final InputStream openStream() {
        InputStream Post = this.source.openStream(0L);
        // The list is guarded by its own monitor, so concurrent opens cannot corrupt it; any code
        // reading it must lock the same object.
        synchronized (this.openStreams) {
            this.openStreams.add(Post);
        }
        return Post;
    }

    @Override
    public final long getLength() {
        return this.source.size;
    }

    @Override
    public final AbstractFileSystem getSourceRoot() {
        return this.source.getFileSystem();
    }
}
