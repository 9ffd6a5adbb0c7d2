package libs;

import android.app.Activity;

/**
 * kind picks the target type. Kind 0 updates the database only when enabled is false; kind 1 shows
 * a progress dialog on the activity; kind 2 asks for the notification permission (API 33+), kind 3
 * opens the app's notification settings (older systems, where it can't be asked for).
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
            case 2: {
                ((com.fenbemex.activities.BaseActivity) target).requestPermissionIfNeeded("android.permission.POST_NOTIFICATIONS");
                return;
            }
            case 3: {
                Activity activity = (Activity) target;
                android.content.Intent intent = new android.content.Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(intent);
                } catch (Throwable e) {
                    AppLogger.warnTagged("Notify", StringUtils2.describe(e));
                }
                return;
            }
            default: {
                TaskRunner.show((Activity) target, this.code, this.enabled);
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

    /** kind 0: ask for the notification permission, 1: open the notification settings. */
    public ActivityRunnable(com.fenbemex.activities.BaseActivity activity, byte kind) {
        this.kind = (byte) (kind + 2);
        this.target = activity;
        this.code = 0;
        this.enabled = false;
    }

    public ActivityRunnable(UriDatabase database, boolean z, int i) {
        this.kind = (byte) 0;
        this.target = database;
        this.enabled = z;
        this.code = i;
    }
}
