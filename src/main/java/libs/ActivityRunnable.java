package libs;

import android.app.Activity;

/**
 * kind picks the target type. Kind 0 updates the database only when enabled is false; kind 1 shows
 * a progress dialog on the activity.
 */
public final class ActivityRunnable implements Runnable {
    public final int code;
    public final boolean enabled;
    public final byte kind;
    public final java.lang.Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                UriDatabase database = (UriDatabase) target;
                // With enabled true this is a no-op.
                if (!enabled) {
                    database.loadCache(code);
                    database.notifyChanged(code);
                    return;
                }
                return;
            }
            default: {
                ProgressDialogs.show((Activity) target, this.code, this.enabled);
                break;
            }
        }
    }

    public ActivityRunnable(Activity activity, int i, boolean z) {
        this.kind = (byte) 1;
        this.target = activity;
        this.code = i;
        this.enabled = z;
    }

    public ActivityRunnable(UriDatabase database, boolean z, int i) {
        this.kind = (byte) 0;
        this.target = database;
        this.enabled = z;
        this.code = i;
    }
}
