package libs;

import com.fenbemex.activities.BaseActivity;

import java.util.List;

/**
 * Background job: tells the media store that the given entries changed, so other apps see their
 * current state.
 */
public final class DocRefreshRunnable implements Runnable {
    public final BaseActivity activity;
    public final Object extra;
    public final List entries;
    public final byte kind;

    public DocRefreshRunnable(BaseActivity activity, Object extra, List entries, byte kind) {
        this.activity = activity;
        this.extra = extra;
        this.entries = entries;
        this.kind = kind;
    }

    @Override
    public final void run() {
        for (Object entry : this.entries) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            DeviceInfo.notifyChanged(entry);
        }
    }
}
