package libs;

import android.app.Notification;

public abstract class NotificationHelper {
    /**
     * Changes the builder in place and returns nothing.
     */
    public static void setSubText(Notification.Builder builder, String text) {
        builder.setSubText(text);
    }
}
