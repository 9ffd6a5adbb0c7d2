/*
 * Keeps a foreground notification up while streaming runs and holds Wi-Fi and wake locks for that
 * time. A start with the stop action cancels the notification and stops the service. Any other
 * start is ignored while the static running flag is set; otherwise it sets the flag, takes both
 * locks and builds the notification, adding a Stop button that sends the stop action back here
 * where notification actions are supported. onDestroy clears the flag and releases both locks
 * under the same tag.
 */
package com.fenbemex.services;

import android.app.PendingIntent;
import android.content.Intent;

import com.fenbemex.beta.R;

import libs.ViewUtils;
import libs.LocaleHelper;
import libs.BaseService;
import libs.LockHelper;
import libs.NotificationHelper;
import libs.NotificationAction;
import libs.Logger;
import libs.DeviceInfo;
import libs.StringUtils;

public class StreamingService extends BaseService {
  public static boolean running;

  @Override
  public final int onStartCommand(final Intent intent) {
    final String action = intent.getAction();

    // The Stop button's pending intent built below arrives here.
    if ("action_thread_stop".equals(action)) {
      NotificationHelper.cancel(132471);
      BaseService.stop(StreamingService.class);
      return START_NOT_STICKY;
    }

    // Repeated starts while streaming do nothing, so the locks are taken once per run.
    if (running) {
      return START_NOT_STICKY;
    }
    running = true;

    LockHelper.acquireWifiLock("StreamingService");
    LockHelper.acquireWakeLock("StreamingService");

    try {
      String title;

      title = LocaleHelper.getString(R.string.streaming);

      Object note = NotificationHelper.createNotification(this, R.drawable.notification_mix, null, null, title, null, false, true, false, null, 0, false, false, "CH_LOCAL_SERVER");

      if (DeviceInfo.hasNotificationActions()) {
        Intent intentStop = new Intent(this, StreamingService.class);
        intentStop.setAction("action_thread_stop");

        PendingIntent piStop = PendingIntent.getService(this, 0, intentStop, ViewUtils.pendingFlags(0));
        // The stop label is formatted with an empty argument.
        NotificationHelper.addActions(note, new NotificationAction[]{new NotificationAction(R.drawable.ntf_stop, LocaleHelper.getStringFor(R.string.stop_x, LocaleHelper.currentLocale, new Object[]{""}), piStop)});
        NotificationHelper.setContentTitle(note, title);
      }

      // Foreground type 2 is passed only where foreground types are supported, otherwise 0.
      NotificationHelper.startForeground(this, 132471, note, DeviceInfo.isForegroundTypeSupported() ? 2 : 0);
    } catch (Throwable th) {
      // A failure is only logged; running stays true and the locks stay held until onDestroy.
      Logger.error("SERVERS", StringUtils.toMessage(th));
    }

    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    running = false;
    NotificationHelper.cancel(132471);
    LockHelper.releaseWifiLock("StreamingService");
    LockHelper.releaseWakeLock("StreamingService");
    super.onDestroy();
  }

  /**
   * Reads the active flag inherited from BaseService, not the running field above.
   */
  public static boolean isRunning() {
    return active;
  }

}
