/*
 * Static helpers that set a notification's determinate or indeterminate progress on a 0–100 scale,
 * and make a view group fit system windows.
 */
package libs;

import android.app.Notification;
import android.view.ViewGroup;

public abstract class NotificationViewCompat
{
  public static void setProgressValue(Notification.Builder builder, int progress, boolean indeterminate)
  {
    builder.setProgress(100, progress, indeterminate);
  }

  public static void fitSystemWindows(ViewGroup view) {
    view.setFitsSystemWindows(true);
  }
}
