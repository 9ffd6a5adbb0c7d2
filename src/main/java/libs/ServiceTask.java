package libs;

/**
 * Kind 0 frees an image slider page that left the pager (its streams, region decoder and bitmaps)
 * on a worker thread, so closing streams never blocks the UI; kind 1 is the UI step after the
 * page's load.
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
        if (kind == 1) {
            // After ImagePage.apply (DispatchRunnable3 kind 9), on the UI thread: a failed load is
            // reported through the page's image listener, which hides the progress circle; a good
            // one hides it here.
            Throwable error = page.loadError;
            if (error != null) {
                page.loadTask.onLoadFailed("Image", error);
            } else if (page.circleView != null) {
                page.circleView.setVisibility(8);
                page.circleView.hide();
            }
            return;
        }
        page.recycle2(false);
    }
}
