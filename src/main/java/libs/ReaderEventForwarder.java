/*
 * Forwards find and key events to a Reader$ReaderListener and drops them when the listener is
 * null. On the first text change, it applies a saved scroll position to the host's page view.
 * Search results are discarded, and a cancelled search is reported as a touch.
 */
package libs;

import android.view.KeyEvent;

import com.fenbemex.addons.Reader$ReaderListener;

public final class ReaderEventForwarder implements FindListener {
    public final int scrollPos;
    public boolean scrollApplied;
    public final Reader$ReaderListener listener;
    public final Object host;

    @Override
    public void onSearchResult(String query, String result) {}

    public ReaderEventForwarder(Reader$ReaderListener listener, Object owner, int scrollPos) {
        this.listener = listener;
        this.host = owner;
        this.scrollPos = scrollPos;
    }

    @Override
    public void onSearchCancelled() {
        if (listener != null) listener.onTouched();
    }

    @Override
    public void onFindDone(int result) {
        if (listener != null) listener.onFindDone(result);
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        if (listener != null) listener.onKeyUp2(event);
        return false;
    }

    @Override
    public void onTextChanged(String text) {
        // The saved scroll position is applied only once
        if (!scrollApplied) {
            // host must be a ReaderPageTracker. The flag is set even when pageSource is null, so
            // the scroll position is not applied on any later call.
            EpubPagerView view = ((ReaderPageTracker) host).pageSource;
            if (view != null) view.setScrollPos(scrollPos);
            scrollApplied = true;
        }
    }
}
