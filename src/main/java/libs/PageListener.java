package libs;

import com.fenbemex.addons.Reader$ReaderListener;

/**
 * Follows the e-book pager for the reader screen: each page that becomes current is reported to
 * the reader listener, 1-based, with the page count. Scroll-state changes and resets need no
 * report.
 */
public class PageListener implements StateListener {
    public final EPubLoader loader;

    public PageListener(EPubLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onModeChanged(int position) {
        Reader$ReaderListener listener = loader.loadedListener.listener;
        if (listener != null) {
            listener.onChanged(position + 1, loader.view.getPageCount());
        }
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void reset() {
    }
}
