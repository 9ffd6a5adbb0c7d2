package libs;

/**
 * The browse grid's side of a cast started from a selection (ActionBarController menu_cast): the
 * cast session asks it for the entry at an index of the listing (the next item to cast), and
 * the grid follows the item being played; errors are shown as a toast.
 */
public final class ApTask implements PlaybackListener {
    public final BrowseDrawerController host;
    public final BaseFileModel adapter;
    public final FileEntry7 entry;

    public ApTask(BrowseDrawerController host, BaseFileModel adapter, FileEntry7 entry) {
        this.host = host;
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public FileEntry7 getEntry(long targetIndex) {
        return targetIndex >= 0 && targetIndex < adapter.getCount() ? adapter.getItem((int) targetIndex) : null;
    }

    @Override
    public void onItemChanged(final BaseFileModel file, final FileEntry7 current) {
        final BrowseGridView grid = file.holder;
        if (grid == null) {
            return;
        }
        grid.post(new Runnable() {
            @Override
            public void run() {
                int position = file.getPosition(current);
                if (position >= 0) {
                    grid.scrollToPosition(position);
                }
            }
        });
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSpeedChanged(double speed) {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onError(String error) {
        ToastUtils.showError(error);
    }

    @Override
    public void onPlaybackComplete(boolean z) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }
}
