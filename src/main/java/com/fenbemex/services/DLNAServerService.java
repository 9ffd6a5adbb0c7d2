/*
 * Starts the DLNA server when a start intent carries the right marker, and tears it down again in
 * onDestroy. All running state sits in static fields of ServerWidgetHelper. getStartMode checks
 * the pending flag and the appWidgetId marker, then loads the config and builds the server URL. It
 * marks the server running, shows the notification, refreshes every DLNA widget and the quick
 * tile, and hands the actual startup to a background thread. onDestroy reverses these steps in
 * roughly the opposite order and clears dlnaPending near the end.
 */
package com.fenbemex.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.providers.WidgetDLNAProvider;

import libs.AppUtils4;
import libs.DeviceInfo;
import libs.DlnaServer;
import libs.InterruptibleThread;
import libs.ManagedService;
import libs.MiXServiceConnection;
import libs.NotificationHelper;
import com.fenbemex.beta.R;
import libs.ServerManager;
import libs.ServiceInit;
import libs.ServiceRunnable;
import libs.ServerWidgetHelper;
import libs.SsdpWorker;
import libs.UpnpDevice;

/**
 * Hosts the DLNA server. Its running state lives in static fields of ServerWidgetHelper, so that state
 * outlives any single instance of this service within the process.
 */
public class DLNAServerService extends ManagedService {
	public static final MiXServiceConnection serviceBinder = new MiXServiceConnection();
	public final ServerWidgetHelper serverHolder = new ServerWidgetHelper();

	@Override
	public final int getStartMode(Intent intent) {
		// Built before the checks so that the running branch below can call isActive on it; in the
		// start branch it is handed to the background runnable instead.
		ServiceInit serviceInit = new ServiceInit(this, ((byte) 12));
		// dlnaPending is set before startup and cleared only as the last step of onDestroy. A start
		// request that arrives while an earlier instance is still tearing down is therefore
		// refused; one that arrives while the server runs stops it below.
		if (ServerWidgetHelper.dlnaPending && !ServerWidgetHelper.isDlnaRunning()) {
			return -1;
		}
		// A missing extra reads as 0 and is refused; 132467 is also the notification id that
		// onDestroy cancels.
		if (intent.getIntExtra("appWidgetId", 0) != 132467) {
			return -1;
		}
		if (!ServerWidgetHelper.isDlnaRunning()) {
			// Set first, so a second request that arrives while this startup is still in progress
			// fails the first check and returns -1.
			ServerWidgetHelper.dlnaPending = true;
			ServerManager serverManager = ServerWidgetHelper.dlnaState;
			// Fills ip and port, which are read next; the same 4 is passed to
			// showServerNotification and, in onDestroy, to notifyListeners.
			serverManager.loadServerConfig(4);
			StringBuilder stringBuilder = new StringBuilder("http://");
			stringBuilder.append(serverManager.ip);
			stringBuilder.append(":");
			stringBuilder.append(serverManager.port);
			ServerWidgetHelper.dlnaName = stringBuilder.toString();
			// Marked running before the background thread starts, so the notification, widgets and
			// tile show the server as up before startup has finished.
			ServerWidgetHelper.dlnaRunning = true;
			ConfigServerActivity.showServerNotification(this, ServerWidgetHelper.dlnaName, ServerWidgetHelper.dlnaConfigIntent(this), R.string.dlna_server, 4, serverManager.qrCodeEnabled);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtils4.appContext);
			if (appWidgetManager != null) {
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(AppUtils4.appContext, WidgetDLNAProvider.class));
				Context context = AppUtils4.appContext;
				// Each DLNA widget instance is redrawn with the running state true.
				for (int appWidgetId : appWidgetIds) {
					if (DeviceInfo.isWidgetOptionsSupported()) {
						appWidgetManager.getAppWidgetOptions(appWidgetId);
					}
					ServerWidgetHelper.updateDlnaWidget(context, appWidgetManager, appWidgetId, true);
				}
			}
			serverManager.updateServerTile(true);
			// Startup runs on its own thread, so getStartMode returns 1 without waiting for the
			// server to come up.
			new InterruptibleThread(new ServiceRunnable(intent, this, serviceInit)).start();
			return 1;
		}
		serviceInit.isActive();
		return -1;
	}

	@Override
	public final void stopSelfSafely() {
		unbindAndStop(getClass(), serviceBinder);
	}

	@Override
	public final void onCreate() {
		// The static flag can outlive an earlier instance in this process, so a fresh instance
		// starts from not running.
		ServerWidgetHelper.dlnaRunning = false;
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		ServerWidgetHelper.dlnaRunning = false;
		ServerManager serverManager = ServerWidgetHelper.dlnaState;
		serverManager.updateServerTile(false);
		DlnaServer dlnaServer = ServerWidgetHelper.dlnaServer;
		if (dlnaServer != null) {
			// The lock and worker are read up front; each teardown step below catches its own
			// Throwable, so one failure does not skip the rest.
			WifiManager.MulticastLock multicastLock = dlnaServer.multicastLock;
			SsdpWorker ssdpWorker = dlnaServer.ssdpWorker;

			try {
				UpnpDevice device = dlnaServer.device;
				if (device != null) {
					device.stop();
				}
			} catch (Throwable ignored) {
			}

			try {
				Thread thread = ssdpWorker.thread;
				if (thread != null) {
					thread.interrupt();
					// Cleared after the interrupt so a later teardown does not interrupt the same
					// thread again.
					ssdpWorker.thread = null;
				}
			} catch (Throwable ignored) {
			}

			try {
				if (multicastLock != null && multicastLock.isHeld()) {
					multicastLock.release();
				}
			} catch (Throwable ignored) {
			}

			// The server is stopped only after the device, the SSDP thread and the multicast lock
			// have been dealt with; its queued SSDP messages are then discarded.
			dlnaServer.stop();
			ssdpWorker.pendingMessages.removeAllElements();
		}

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtils4.appContext);
		if (appWidgetManager != null) {
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(AppUtils4.appContext, WidgetDLNAProvider.class));
			Context context = AppUtils4.appContext;
			for (int appWidgetId : appWidgetIds) {
				if (DeviceInfo.isWidgetOptionsSupported()) {
					appWidgetManager.getAppWidgetOptions(appWidgetId);
				}
				ServerWidgetHelper.updateDlnaWidget(context, appWidgetManager, appWidgetId, false);
			}
		}
		// Same id as the appWidgetId marker accepted in getStartMode.
		NotificationHelper.cancel(132467);
		ConfigServerActivity.notifyListeners(4);
		ServerManager.logServerDebug("DLNAServer");
		ServerWidgetHelper.dlnaPending = false;
		// The privileged port is closed last, after dlnaPending has already been cleared.
		serverManager.closePrivilegedPort();
	}

}
