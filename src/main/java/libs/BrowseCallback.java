package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.beta.R;

/**
 * Hears the end of a thumbnail cache clean (ActionCallback3 kind 1): kind 0 after the whole cache
 * was dropped, kind 1 after the thumbnails of the grid's items were. On the UI thread the
 * thumbnail workers resume and the visible cells load their thumbnails again.
 */
public final class BrowseCallback extends ProgressListener {
    public final BrowseDrawerController controller;
    public final BrowseGridView grid;
    public final byte kind;

    public BrowseCallback(BrowseDrawerController controller, BrowseGridView grid, byte kind) {
        this.controller = controller;
        this.grid = grid;
        this.kind = kind;
    }

    @Override
    public void onProgress(long done, long total) {
        grid.post(new Runnable() {
            @Override
            public void run() {
                // The full clean paused the workers (ThumbnailLoader.clearMemory).
                if (kind == 0) {
                    AppImpl.secondaryReporter.loader.paused.set(false);
                }
                grid.markVisibleDirty(true);
                ToastUtils.show(R.string.done);
            }
        });
    }
}
