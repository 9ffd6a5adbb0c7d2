/*
 * Starts the HTTP server on a start intent that carries the HTTP marker, and stops it in
 * onDestroy. State is kept in static fields of HttpServerWidget. getStartMode sets httpStarted and
 * loads config type 1. It builds the URL, marks the server active, handles any pending items,
 * shows the notification, refreshes HTTP widgets and the tile, and starts the server on a
 * background thread. onDestroy stops the server, starts a TaskRunnable, clears sessions, resets
 * widgets, cancels notification 132466, notifies listeners and clears httpStarted near the end.
 */
package com.fenbemex.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.providers.WidgetHTTPProvider;

import java.util.Map;

import libs.AbstractHttpServer;
import libs.AppUtils4;
import libs.ArtExportTask;
import libs.DeviceInfo;
import libs.FileEntry3;
import libs.HttpServerWidget;
import libs.InterruptibleThread;
import libs.ManagedService;
import libs.MiXServiceConnection;
import libs.NotificationHelper;
import com.fenbemex.beta.R;
import libs.ServerManager;
import libs.ServiceInit;
import libs.StringUtils2;
import libs.TaskRunnable;

/**
 * Hosts the HTTP server. Its state is kept in static fields of HttpServerWidget.
 */
public class HTTPServerService extends ManagedService {
	public static final MiXServiceConnection serviceBinder = new MiXServiceConnection();
	public final HttpServerWidget serverHolder = new HttpServerWidget();

	@Override
	public final int getStartMode(Intent intent) {
		// Created first so that the running branch can call isActive and the start branch can pass
		// it to the runnable.
		ServiceInit serviceInit = new ServiceInit(this, ((byte) 24));
		// httpStarted is set before startup and cleared only at the end of onDestroy, so start
		// requests during startup and teardown are refused; a running server is stopped below.
		if (HttpServerWidget.httpStarted && !HttpServerWidget.isRunning()) {
			return -1;
		}
		// A missing extra reads as 0 and is refused; 132466 is also the notification id cancelled
		// in onDestroy.
		if (intent.getIntExtra("appWidgetId", 0) != 132466) {
			return -1;
		}
		if (!HttpServerWidget.isRunning()) {
			// Set before the slower steps, so a request that overlaps this startup is refused by
			// the first check.
			HttpServerWidget.httpStarted = true;
			ServerManager serverManager = HttpServerWidget.serverManager;
			serverManager.loadServerConfig(1);
			StringBuilder stringBuilder = new StringBuilder(serverManager.tls ? "https" : "http");
			stringBuilder.append("://");
			stringBuilder.append(serverManager.ip);
			// the scheme's default port is left out of the URL
			stringBuilder.append(serverManager.port == (serverManager.tls ? 443 : 80) ? "" : ":" + serverManager.port);
			HttpServerWidget.httpName = stringBuilder.toString();
			// Marked active before the background thread has brought the server up.
			HttpServerWidget.httpServerActive = true;
			Intent configIntent = HttpServerWidget.createConfigIntent(this);
			// Pending items are processed only when at least one exists, and this happens before
			// the notification and widgets are updated.
			if (HttpServerWidget.getPendingItems().size() > 0) {
				HttpServerWidget.processPendingItems();
			}
			if (serverManager.allowedIps.size() == 1) {
				FileEntry3 entry = (FileEntry3) serverManager.allowedIps.get(0);
				if (!StringUtils2.isEmpty(entry.name)) {
					StringUtils2.isEmpty(entry.path);
				}
			}
			ConfigServerActivity.showServerNotification(this, HttpServerWidget.httpName, configIntent, R.string.http_server, 1, serverManager.qrCodeEnabled);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtils4.appContext);
			if (appWidgetManager != null) {
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(AppUtils4.appContext, WidgetHTTPProvider.class));
				Context context = AppUtils4.appContext;
				for (int appWidgetId : appWidgetIds) {
					if (DeviceInfo.isWidgetOptionsSupported()) {
						appWidgetManager.getAppWidgetOptions(appWidgetId);
					}
					HttpServerWidget.updateHttpWidget(context, appWidgetManager, appWidgetId, true);
				}
			}
			serverManager.updateServerTile(true);
			// Startup runs on its own thread, so the method returns 1 without waiting.
			new InterruptibleThread(new ArtExportTask(serverHolder, intent, serviceInit, (byte) 5)).start();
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
		// Clears static state that may remain from an earlier instance in this process.
		HttpServerWidget.httpServerActive = false;
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		HttpServerWidget.httpServerActive = false;
		ServerManager serverManager = HttpServerWidget.serverManager;
		serverManager.updateServerTile(false);
		AbstractHttpServer httpServer = HttpServerWidget.httpServer;
		if (httpServer != null) {
			httpServer.stop();
		}
		// Started on its own thread after the server stop; onDestroy does not wait for it.
		new InterruptibleThread(new TaskRunnable((byte) 0)).start();
		Map sessions = HttpServerWidget.sessions;
		// The clear runs while holding the sessions map's monitor.
		synchronized (sessions) {
			sessions.clear();
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtils4.appContext);
		if (appWidgetManager != null) {
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(AppUtils4.appContext, WidgetHTTPProvider.class));
			Context context = AppUtils4.appContext;
			for (int appWidgetId : appWidgetIds) {
				if (DeviceInfo.isWidgetOptionsSupported()) {
					appWidgetManager.getAppWidgetOptions(appWidgetId);
				}
				HttpServerWidget.updateHttpWidget(context, appWidgetManager, appWidgetId, false);
			}
		}
		NotificationHelper.cancel(132466);
		ConfigServerActivity.notifyListeners(1);
		ServerManager.logServerDebug("HTTPServer");
		HttpServerWidget.httpStarted = false;
		// The privileged port is closed after httpStarted has been cleared.
		serverManager.closePrivilegedPort();
	}

}
