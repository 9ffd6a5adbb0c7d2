/*
 * Lets window inset changes restart a delayed hide task: the activity refreshes its inset state,
 * any pending hide task on its main handler is cancelled, and a new one is posted; the insets are
 * reported as consumed.
 */
package libs;

import android.os.Handler;
import android.view.View;
import android.view.WindowInsets;
import com.fenbemex.activities.BaseActivity;

public final class InsetsListener implements android.view.View.OnApplyWindowInsetsListener {
    public final BaseActivity activity;

    public InsetsListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(final View view, final WindowInsets windowInsets) {
        final BaseActivity baseActivity = this.activity;
        baseActivity.updateWindowInsets();
        final Handler uiHandler = baseActivity.mainHandler;
        final HideRunnable pendingHideTask = baseActivity.hideTask;
        if (pendingHideTask != null) {
            // Cancelling first means a burst of inset changes leaves only the last task queued, so
            // it runs once, 100 ms after the final change.
            uiHandler.removeCallbacks(pendingHideTask);
        }
        uiHandler.postDelayed(baseActivity.hideTask = new HideRunnable(baseActivity, (byte) 3), 100L);
        return WindowInsets.CONSUMED;
    }
}
