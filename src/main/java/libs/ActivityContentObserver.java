/*
 * Turns content-change notifications that carry a URI into a delayed refresh of a paused
 * BrowseActivity, posted on its main handler; one change is swallowed whenever the static
 * activeFlag is set.
 */
package libs;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;

public final class ActivityContentObserver extends ContentObserver {
    public final BrowseActivity activity;

    public ActivityContentObserver(BrowseActivity browseActivity, Handler handler) {
        super(handler);
        this.activity = browseActivity;
    }

    @Override
    public final void onChange(boolean z) {
        onChange(z, null);
    }

    @Override
    public final void onChange(boolean z, Uri uri) {
        BaseActivity baseActivity = this.activity;
        DeferredAction deferredAction = baseActivity.refreshTask;
        Handler handler = baseActivity.mainHandler;
        super.onChange(z);
        if (uri != null) {
            // A set flag absorbs just this one change and clears itself, so the next change with a
            // URI is handled normally.
            if (BrowseActivity.activeFlag) {
                BrowseActivity.activeFlag = false;
            } else if (baseActivity.paused) {
                // Debounce: reschedule the pending refresh
                handler.removeCallbacks(deferredAction);
                deferredAction.getClass();
                // Changes arriving less than 800 ms apart keep pushing the refresh back, so it
                // runs once after they stop.
                handler.postDelayed(deferredAction, 800);
            }
        }
    }
}
