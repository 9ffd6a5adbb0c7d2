/*
 * Shows a foreground progress notification for one running task, whose taskId serves as
 * notification id, PendingIntent request code and the thread_id extra of the stop intent. The
 * constructor builds the notification through NotificationHelper, which returns a
 * Notification.Builder or a Notification with custom content views, and handles each shape
 * separately: pause, previous and next controls are hidden, and the stop control is wired to the
 * service's "action_thread_stop" intent when a service is given. After startForeground it posts
 * the first text. updateNotification refreshes title, text and an indeterminate bar at most once a
 * second, and showResultNotification posts the finished or failed notice under the same id.
 */
package libs;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import com.fenbemex.beta.R;

public final class NotificationTask {
   /**
    * Holds either a Notification.Builder or a Notification; each use checks isBuilder before
    * casting.
    */
   public final Object notification;
   /**
    * Set at construction, so the constructor's closing updateNotification returns early unless
    * building took more than a second.
    */
   public long lastUpdateTime = System.currentTimeMillis();
   public final int taskId;

   public NotificationTask(int taskId, Intent intent, ManagedService service) {
      this.taskId = taskId;
      String msg = LocaleHelper.getString(R.string.operation_running);
      // Clears any notification already posted under this id before the new one is built.
      NotificationHelper.cancel(taskId);
      // taskId as request code keeps each task's PendingIntent distinct, and FLAG_UPDATE_CURRENT
      // replaces the extras of one that already exists with that code.
      PendingIntent contentIntent = PendingIntent.getActivity(
            AppUtils4.appContext, taskId, intent, ViewUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));

      notification = NotificationHelper
            .createNotification(
                  service, IconRes.notification_task, msg, msg, null, null,
                  false, true, false, contentIntent, ResourceIds.notification_progress, true, true, "CH_COMMON");

      // the helper returns either a Notification.Builder or a Notification with custom content views
      if (NotificationHelper.isBuilder(notification) == false) {
         // When remote views accept clicks, only the stop control stays visible; otherwise all
         // four controls are hidden.
         if (DeviceInfo.supportsRemoteViewClicks()) {
            try {
               ((Notification) notification).contentView.setViewVisibility(R.id.notification_pause_resume, View.GONE);
               ((Notification) notification).contentView.setViewVisibility(R.id.notification_prev, View.GONE);
               ((Notification) notification).contentView.setViewVisibility(R.id.notification_next, View.GONE);

               // With no service there is no target for the stop intent, so the stop control is
               // hidden.
               if (service != null) {
                  ((Notification) notification).contentView
                        .setImageViewBitmap(R.id.notification_stop,
                              ThemeUtils.decodeResourceBitmap(IconRes.ntf_stop, null, false));
                  // Like the builder path, this path uses taskId as thread_id and request code.
                  Intent threadIntent2 = new Intent(AppUtils4.appContext, service.getClass())
                        .setAction("action_thread_stop").putExtra(
                              "thread_id", this.taskId);
                  ((Notification) notification).contentView.setOnClickPendingIntent(R.id.notification_stop, PendingIntent.getService(
                        AppUtils4.appContext, this.taskId, threadIntent2,
                        ViewUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
               } else {
                  ((Notification) notification).contentView.setViewVisibility(R.id.notification_stop, View.GONE);
               }

            } catch (Throwable e) {
               // Errors while setting up the views are logged, not thrown, so the foreground start
               // below still runs.
               AppLogger.debugFormat("Notifier", "SNV", StringUtils2.getStackTrace(e));
            }
         } else {
            ((Notification) notification).contentView.setViewVisibility(R.id.notification_stop, View.GONE);
            ((Notification) notification).contentView.setViewVisibility(R.id.notification_pause_resume, View.GONE);
            ((Notification) notification).contentView.setViewVisibility(R.id.notification_prev, View.GONE);
            ((Notification) notification).contentView.setViewVisibility(R.id.notification_next, View.GONE);
         }
      } else if (service != null) {
         // Builder path: stop becomes a notification action whose label is stop_x formatted with
         // an empty argument.
         NotificationHelper.addAction(notification, new NotificationAction(
               IconRes.ntf_stop, LocaleHelper.getStringFor(R.string.stop_x, LocaleHelper.locale, new Object[]{""}),
               PendingIntent.getService(
                     service, this.taskId, new Intent(
                           AppUtils4.appContext, service.getClass()).setAction("action_thread_stop").putExtra(
                           "thread_id", this.taskId),
                     ViewUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT))));
      }

      // The last argument is 1 where the device supports foreground service types and 0 otherwise.
      NotificationHelper.startForeground(service, this.taskId, notification, DeviceInfo.hasForegroundServiceType() ? 1 : 0);

      updateNotification(msg, "");
   }

   /**
    * Title and icon follow failed; taskId is passed as the notification id.
    */
   public final void showResultNotification(Intent intent, String message, boolean failed) {
      NotificationHelper.showNotification(
            AppUtils4.appContext, intent,
            LocaleHelper.getString(failed ? R.string.operation_failed : R.string.operation_finished), message,
            true, false, failed ? IconRes.notification_task_failed : IconRes.notification_task_done, taskId, true);
   }

   public final void updateNotification(String title, String msg) {
      long curTime = System.currentTimeMillis();
      // Calls within 1000 ms of the last accepted one are dropped: with the last at 5000 ms, a
      // call at 5800 returns and one at 6001 proceeds.
      if (curTime <= lastUpdateTime + 1000) {
         return;
      }
      lastUpdateTime = curTime;

      if (NotificationHelper.isBuilder(notification)) {
         UiCompat.setContentTitle((Notification.Builder) notification, title);
         // Progress is shown as indeterminate with value 0 on both paths, and the percent or info
         // text is cleared.
         NotificationViewCompat.setProgressValue((Notification.Builder) notification, 0, true);
         UiCompat.setContentText((Notification.Builder) notification, msg);
         UiCompat.setContentInfo((Notification.Builder) notification, "");
      } else {
         if (((Notification) notification).contentView != null) {
            ((Notification) notification).contentView.setTextViewText(
                  R.id.notification_title, title);
            ((Notification) notification).contentView
                  .setTextViewText(R.id.notification_descr, msg);

            ((Notification) notification).contentView.setProgressBar(
                  R.id.notification_progress, 100, 0, true);
            ((Notification) notification).contentView.setTextViewText(
                  R.id.notification_percent, "");

         } else {
            AppLogger.debugTagged("Notifier", "contentView is null, why?!!");
         }
      }

      // Reposting under taskId updates the notification started in the constructor.
      NotificationHelper.notify(taskId, notification);
   }
}
