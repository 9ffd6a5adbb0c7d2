package libs;

/**
 * Frees an image slider page that left the pager (its streams, region decoder and bitmaps) on a
 * worker thread, so closing streams never blocks the UI.
 */
public final class ServiceTask implements Runnable {
    public final ImagePage page;
    public final byte kind;

    public ServiceTask(ImagePage page, byte kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void run() {
        page.recycle2(false);
    }
}
