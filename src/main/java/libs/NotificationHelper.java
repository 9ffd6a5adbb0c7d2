package libs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public abstract class NotificationHelper {
    /**
     * Changes the builder in place and returns nothing.
     */
    public static void setSubText(Notification.Builder builder, String text) {
        builder.setSubText(text);
    }

    /** The system's notification manager. */
    public static NotificationManager getManager() {
        return (NotificationManager) AppUtils4.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
