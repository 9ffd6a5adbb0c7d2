/*
 * Starts the FTP server on a start intent that carries the FTP marker, and stops it in onDestroy.
 * Shared state sits in static fields of ServerWidgetHelper. getStartMode sets ftpPending and loads
 * config type 0. It builds a URL whose scheme depends on the TLS settings, marks the server
 * running, shows the notification, refreshes FTP widgets and the tile, and runs startup on a
 * background thread. onDestroy stops the server, waits for its listener thread, resets widgets,
 * cancels notification 132465 and clears ftpPending near the end.
 */
package com.fenbemex.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.providers.WidgetFTPProvider;

import libs.AppUtils4;
import libs.ArtExportTask;
import libs.DeviceInfo;
import libs.FtpServer;
import libs.InterruptibleThread;
import libs.ManagedService;
import libs.MiXServiceConnection;
import libs.NotificationHelper;
import com.fenbemex.beta.R;
import libs.ServerManager;
import libs.ServiceInit;
import libs.ServerWidgetHelper;
import libs.ErrorPoster;

/**
 * Hosts the FTP server. Its state is kept in static fields of ServerWidgetHelper, which the widgets and
 * the config screen share.
 */
public class FTPServerService extends ManagedService {
	public static final MiXServiceConnection serviceBinder = new MiXServiceConnection();
	public final ServerWidgetHelper serverHolder = new ServerWidgetHelper();

	@Override
	public final int getStartMode(Intent intent) {
		// Created up front so that the running branch can call isActive and the start branch can
		// hand it to the runnable.
		ServiceInit serviceInit = new ServiceInit(this, ((byte) 19));
		// ftpPending is set before startup and cleared only at the very end of onDestroy. While it
		// is set and the server is not up (starting or tearing down), start requests are refused;
		// once it is up, a start (the notification's stop action) stops it below.
		if (ServerWidgetHelper.ftpPending && !ServerWidgetHelper.isFtpRunning()) {
			return -1;
		}
		// A missing extra gives 0 and is refused; 132465 is also the notification id cancelled in
		// onDestroy.
		if (intent.getIntExtra("appWidgetId", 0) != 132465) {
			return -1;
		}
		if (!ServerWidgetHelper.isFtpRunning()) {
			// Set before any other step, so overlapping start requests hit the first check.
			ServerWidgetHelper.ftpPending = true;
			ServerManager serverManager = ServerWidgetHelper.ftpState;
			serverManager.loadServerConfig(0);
			// tls off gives "ftp"; tls on with sslMode gives "ftpes"; tls on without sslMode gives
			// "ftps". The port is always appended after the ip.
			StringBuilder stringBuilder = new StringBuilder(serverManager.tls ? serverManager.sslMode ? "ftpes" : "ftps" : "ftp");
			stringBuilder.append("://");
			stringBuilder.append(serverManager.ip);
			stringBuilder.append(":");
			stringBuilder.append(serverManager.port);
			ServerWidgetHelper.ftpName = stringBuilder.toString();
			// The running flag and the UI are updated before the background thread has actually
			// started the server.
			ServerWidgetHelper.ftpRunning = true;
			ConfigServerActivity.showServerNotification(this, ServerWidgetHelper.ftpName, ServerWidgetHelper.ftpConfigIntent(this), R.string.ftp_server, 0, serverManager.qrCodeEnabled);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtils4.appContext);
			if (appWidgetManager != null) {
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(AppUtils4.appContext, WidgetFTPProvider.class));
				Context context = AppUtils4.appContext;
				for (int appWidgetId : appWidgetIds) {
					if (DeviceInfo.isWidgetOptionsSupported()) {
						appWidgetManager.getAppWidgetOptions(appWidgetId);
					}
					ServerWidgetHelper.updateFtpWidget(context, appWidgetManager, appWidgetId, true);
				}
			}
			serverManager.updateServerTile(true);
			// Startup runs on its own thread, so this method returns 1 at once.
			new InterruptibleThread(new ArtExportTask(serverHolder, intent, serviceInit, (byte) 4)).start();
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
		// The static flag may remain from an earlier instance in this process, so each new
		// instance starts as not running.
		ServerWidgetHelper.ftpRunning = false;
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		ServerWidgetHelper.ftpRunning = false;
		ServerManager serverManager = ServerWidgetHelper.ftpState;
		serverManager.updateServerTile(false);
		FtpServer ftpServer = ServerWidgetHelper.ftpServer;
		if (ftpServer != null) {
			// The ErrorPoster is started on a new thread with the server, then this thread waits
			// on listenerThread below.
			new InterruptibleThread(new ErrorPoster(ftpServer, ((byte) 10))).start();
			try {
				Thread listenerThread = ftpServer.listenerThread;
				if (listenerThread != null) {
					// join blocks onDestroy until the listener thread ends; an interrupt while
					// waiting is swallowed and teardown goes on.
					listenerThread.join();
				}
			} catch (Throwable ignored) {
			}
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtils4.appContext);
		if (appWidgetManager != null) {
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(AppUtils4.appContext, WidgetFTPProvider.class));
			Context context = AppUtils4.appContext;
			for (int appWidgetId : appWidgetIds) {
				if (DeviceInfo.isWidgetOptionsSupported()) {
					appWidgetManager.getAppWidgetOptions(appWidgetId);
				}
				// Each FTP widget instance is redrawn with the running state false.
				ServerWidgetHelper.updateFtpWidget(context, appWidgetManager, appWidgetId, false);
			}
		}
		NotificationHelper.cancel(132465);
		ConfigServerActivity.notifyListeners(0);
		ServerManager.logServerDebug("FTPServer");
		ServerWidgetHelper.ftpPending = false;
		// The privileged port is closed after ftpPending has been cleared.
		serverManager.closePrivilegedPort();
	}

}
