package libs;

import android.app.Notification;
import android.app.PendingIntent;

/** A notification's button: icon, title and the intent it sends. */
public final class NotificationAction extends Notification.Action {
	public NotificationAction(int icon, CharSequence title, PendingIntent intent) {
		super(icon, title, intent);
	}
}
