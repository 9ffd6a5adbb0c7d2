package com.fenbemex.services;

import android.app.PendingIntent;
import android.content.Intent;

import com.fenbemex.beta.R;

import libs.ResourceUtils;
import libs.BaseService;
import libs.LockHelper;
import libs.Notifications;
import libs.NotificationAction;
import libs.Logger;
import libs.Settings;
import libs.StringUtils;

public class StreamingService extends BaseService {
  public static boolean running;

  @Override
  public final int onStartCommand(final Intent intent) {
    final String action = intent.getAction();

    // This stop request comes from the notification's own action. The notification is cancelled at
    // once rather than waiting for onDestroy.
    if ("action_thread_stop".equals(action)) {
      Notifications.cancel(132471);
      BaseService.stop(StreamingService.class);
      return START_NOT_STICKY;
    }

    // Repeat start requests while running return here, so the locks are acquired and the
    // notification is posted only once per run.
    if (running) {
      return START_NOT_STICKY;
    }
    running = true;

    LockHelper.acquireWifiLock("StreamingService");
    LockHelper.acquireWakeLock("StreamingService");

    try {
      String title;

      title = ResourceUtils.getString(R.string.streaming);

      Object note = Notifications.build(this, R.drawable.notification_mix, null, null, title, null, false, true, false, null);

      if (Settings.hasNotificationActions()) {
        Intent intentStop = new Intent(this, StreamingService.class);
        intentStop.setAction("action_thread_stop");

        PendingIntent piStop = PendingIntent.getService(this, 0, intentStop, 0);
        Notifications.setActions(note, new NotificationAction[]{new NotificationAction(R.drawable.ntf_stop, ResourceUtils.format(R.string.stop_x, new Object[]{""}), piStop)});
        Notifications.setText(note, title);
      }

      Notifications.show(this, 132471, note);
    } catch (Throwable th) {
      Logger.error("SERVERS", StringUtils.toMessage(th));
    }

    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // Clearing the flag lets the next start command acquire the locks and post the notification
    // again.
    running = false;
    Notifications.cancel(132471);
    LockHelper.releaseWifiLock("StreamingService");
    LockHelper.releaseWakeLock("StreamingService");
    super.onDestroy();
  }

  public static boolean isRunning() {
    return active;
  }

}
