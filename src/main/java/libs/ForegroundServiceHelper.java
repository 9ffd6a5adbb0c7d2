/*
 * Sets the foreground-service behavior on a notification builder so it is shown immediately.
 */
package libs;

import android.app.Notification;

public abstract class ForegroundServiceHelper {
    public static void applyForegroundBehavior(Notification.Builder builder) {
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
