/*
 * Feeds an ImagePage's item to the image-loading base class. Streams are opened from the item, or
 * from the link target for local .lnk files. Each stream is recorded in openStreams until
 * closeStream closes and removes it. Load progress becomes a percentage posted to the page's
 * circle view.
 */
package libs;

import android.graphics.Point;

import java.io.InputStream;
import java.util.ArrayList;

public final class LargeImageSource extends ImageSource {
    public final ImagePage source;
    /**
     * Every add and remove synchronizes on this list.
     */
    public final ArrayList openStreams = new ArrayList();
    /** The sub-image (frame or page) of a multi-image file chosen in the page's thumbnail strip. */
    public int selectedIndex;

    public LargeImageSource(ImagePage source) {
        super();
        this.source = source;
    }

    @Override
    public final Point getTargetSize() {
        return Dimens.getOrientedSize();
    }

    @Override
    public final FileEntry7 getEntry() {
        return this.source.item;
    }

    @Override
    public final String getCacheKey() {
        // The ".large" suffix keeps this source's cache entry separate from the item's own key.
        return this.source.item.getCacheKey() + ".large";
    }

    @Override
    public final InputStream openStream() {
        InputStream stream = this.source.item.isLocal && "lnk".equals(this.source.item.extension)
                ? AppUtils3.openLinkStream(0L, this.source.item.linkTarget)
                : this.source.item.openStream(0L);
        synchronized (this.openStreams) {
            this.openStreams.add(stream);
        }
        return stream;
    }

    @Override
    public final long getSize() {
        return this.source.item.size;
    }

    @Override
    public final AbstractFileSystem getFileSystem() {
        return this.source.item.getFileSystem();
    }

    @Override
    public final int hashCode() {
        return this.source.item.hashId;
    }

    @Override
    public final void onProgress(long offset) {
        if (this.source.circleView != null && this.source.stamp > 0L) {
            // Offsets of 0 or less count as 1. For example, offset 512 with stamp 2048 gives 25.0.
            // The stamp > 0 check above keeps the division from using zero.
            float progressPercent = (offset <= 0L ? 1L : offset) * 100.0F / this.source.stamp;
            this.source.circleView.post(new UiUpdateTask(this, progressPercent, (byte) 2));
        }
    }

    @Override
    public final Integer getRotation() {
        return this.source.item.rotationLocked ? 0 : null;
    }

    public final void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }

        IoUtils.closeQuietly(stream);
        synchronized (this.openStreams) {
            this.openStreams.remove(stream);
        }
    }

    @Override
    public final String toString() {
        return this.source.item.path;
    }
}
