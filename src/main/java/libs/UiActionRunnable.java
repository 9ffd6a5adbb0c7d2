/*
 * Runs a small UI action picked by type: a done toast, a failed toast, resolving root access and
 * then posting a type 3 instance to the UI thread, or updating view 10 for any other type.
 */
package libs;

import com.fenbemex.beta.R;

public final class UiActionRunnable implements Runnable {
    public final byte type;
    public final ActivityHost host;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ToastUtils.show(this.host, R.string.done, 0, false);
                return;
            case 1:
                ToastUtils.show(this.host, R.string.failed, 0, false);
                return;
            case 2:
                // The resolution runs on the calling thread; only the follow-up view update is
                // moved to the UI thread.
                RootAccess.resolveInstance();
                this.host.runOnUiThread(new UiActionRunnable(this.host, (byte) 3));
                return;
            default:
                this.host.updateView(10, false);
                return;
        }
    }

    public UiActionRunnable(ActivityHost activityHost, byte type) {
        this.type = type;
        this.host = activityHost;
    }
}
