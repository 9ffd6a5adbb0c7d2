package libs;

import com.fenbemex.activities.BaseActivity;

/**
 * Runs shortly after the user granted the document tree of volumePath: the pending request is
 * done, and the activity reloads what it shows.
 */
public final class TreeGrantedRunnable implements Runnable {
    public final BaseActivity activity;
    public final String volumePath;
    public final byte kind;

    public TreeGrantedRunnable(BaseActivity activity, String volumePath, byte kind) {
        this.activity = activity;
        this.volumePath = volumePath;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.volumePath != null && this.volumePath.equals(TreeRequest.pendingPath)) {
            TreeRequest.pendingPath = null;
        }
        if (!this.activity.isFinishing()) {
            this.activity.onStorageGranted();
        }
    }
}
