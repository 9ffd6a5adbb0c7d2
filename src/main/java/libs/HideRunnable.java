package libs;

import com.fenbemex.activities.BaseActivity;

/**
 * Puts the activity's system bars back in the state full screen asked for, for instance after
 * the window insets changed (kind 3). Outside full screen it does nothing.
 */
public final class HideRunnable implements Runnable {
    public final BaseActivity activity;
    public final byte kind;

    public HideRunnable(BaseActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BaseActivity a = this.activity;
        if (a.fullScreen && !a.isFinishing()) {
            a.applyUiVisibility(a.pendingUiVisibility);
        }
    }
}
