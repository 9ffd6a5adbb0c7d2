/*
 * Keeps a foreground notification up while local streaming is active, and handles that
 * notification's actions. The static started flag decides whether a plain start builds the
 * notification and whether stopSelfSafely unbinds. A stop action stops the service. The hide
 * action opens the system settings for the CH_LOCAL_SERVER channel. The first other start shows
 * notification 132471, with the ip as its text.
 */
package com.fenbemex.services;

import android.app.PendingIntent;
import android.content.Intent;

import libs.AppLogger;
import libs.AppUtils4;
import libs.DeviceInfo;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.LocaleHelper;
import libs.ManagedService;
import libs.MiXServiceConnection;
import libs.NotificationAction;
import libs.NotificationHelper;
import libs.ServerManager;
import libs.StringUtils2;
import libs.ViewUtils;

public class LocalServerService extends ManagedService {
	public static boolean started;
	public static final MiXServiceConnection serviceBinder = new MiXServiceConnection();

	/**
	 * Unbinds and stops the service only when serviceBinder is connected; otherwise it does
	 * nothing.
	 */
	public static void startIfNeeded() {
		if (LocalServerService.serviceBinder.isConnected()) {
			unbindAndStop(LocalServerService.class, serviceBinder);
		}
	}

	@Override
	public final int getStartMode(Intent intent) {
		if ("action_thread_stop".equals(intent.getAction())) {
			stopSelfSafely();
			return -1;
		}
		if ("com.fenbemex.action_hide_ntf".equals(intent.getAction())) {
			try {
				Intent intent2 = new Intent();
				intent2.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
				intent2.putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName());
				intent2.putExtra("android.provider.extra.CHANNEL_ID", "CH_LOCAL_SERVER");
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ViewUtils.startActivitySafe(AppUtils4.appContext, intent2, null);
				// Returns 2 here; if opening settings throws, the error is ignored and the method
				// still returns 2 at the end.
				return 2;
			} catch (Throwable ignored) {
			}
		} else if (!started) {
			// Set before the notification is built, so a start that fails inside the try still
			// counts as started, and later starts skip this block.
			started = true;
			String ip = intent.getStringExtra("ip");
			try {
				String message = LocaleHelper.getString(R.string.streaming);
				PendingIntent pendingIntent = null;
				if (DeviceInfo.isPendingIntentSupported()) {
					Intent intentBind = new Intent(this, LocalServerService.class);
					intentBind.setPackage(AppUtils4.packageName());
					intentBind.setAction("com.fenbemex.action_hide_ntf");
					// Tapping the notification sends the hide action back to this service, which
					// opens the channel settings above.
					pendingIntent = PendingIntent.getService(this, 0, intentBind, ViewUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
				}
				Object notification = NotificationHelper.createNotification(this, IconRes.notification_mix, null, null, message, ip, false, true, false, pendingIntent, 0, false, false, "CH_LOCAL_SERVER");
				// The stop action and title are added only when this capability check passes; the
				// stop button sends action_thread_stop back to this service.
				if (DeviceInfo.isWidgetOptionsSupported()) {
					Intent intentBind = new Intent(this, LocalServerService.class);
					intentBind.setPackage(AppUtils4.packageName());
					intentBind.setAction("action_thread_stop");
					int iconResId = IconRes.ntf_stop;
					PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, intentBind, ViewUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
					NotificationAction notificationAction = new NotificationAction(iconResId, LocaleHelper.getStringFor(R.string.stop_x, LocaleHelper.currentLocale, ""), pendingStopIntent);
					NotificationHelper.addAction(notification, notificationAction);
					NotificationHelper.setContentTitle(notification, message);
				}
				// 132471 is the same id that onDestroy cancels.
				NotificationHelper.startForeground(this, 132471, notification, DeviceInfo.isForegroundTypeSupported() ? 2 : 0);
			} catch (Throwable t) {
				AppLogger.errorTagged("SERVERS", StringUtils2.stackTraceOf(t));
			}
			ServerManager.logServerMessage("LocalServerService");
			return 2;
		}
		return 2;
	}

	@Override
	public final void stopSelfSafely() {
		// Once started, stopping goes through unbindAndStop with this class's binder; before that,
		// the base class's stop is used.
		if (started) {
			unbindAndStop(LocalServerService.class, serviceBinder);
		} else {
			super.stopSelfSafely();
		}
	}

	@Override
	public final void onCreate() {
		// Resets the static flag, which may remain from an earlier instance in this process.
		started = false;
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		started = false;
		NotificationHelper.cancel(132471);
		ServerManager.logServerDebug("LocalServerService");
	}
}
