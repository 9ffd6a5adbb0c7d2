/*
 * Starts and stops an SFTP server tied to a home-screen widget, a notification and a server tile,
 * keeping SftpServerWidget's static flags in step. getStartMode acts only on intents whose
 * appWidgetId extra is 132469. It either hands a start during a ready server to the TaggedHolder
 * task, or loads settings, shows the notification, refreshes every widget and starts the server on
 * a background thread. onDestroy reverses these steps and cancels notification 132469.
 */
package com.fenbemex.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.providers.WidgetSFTPProvider;

import com.fenbemex.beta.R;
import libs.MiXServiceConnection;
import libs.ManagedService;
import libs.ServerCore;
import libs.TaskThread;
import libs.TaggedHolder;
import libs.SmbSession;
import libs.ArtExportTask;
import libs.ServerManager;
import libs.DeviceInfo;
import libs.NotificationHelper;
import libs.InterruptibleThread;
import libs.SftpServerWidget;
import libs.AppUtils4;

public class SFTPServerService extends ManagedService {

    public static final MiXServiceConnection connection = new MiXServiceConnection();
    public final SftpServerWidget server = new SftpServerWidget();

    @Override
    public final int getStartMode(final Intent intent) {
        final TaggedHolder task = new TaggedHolder(this, (byte) 15);
        // A start while the server runs (the notification's stop action) stops it.
        if (!SftpServerWidget.enabled || SftpServerWidget.isReady()) {
            // Reached only when the server is off or already ready; while enabled but not yet
            // ready, any start falls through to -1, so a repeated start during startup is ignored.
            if (intent.getIntExtra("appWidgetId", 0) == 132469) {
                if (SftpServerWidget.isReady()) {
                    task.isActive();
                    return -1;
                }

                SftpServerWidget.enabled = true;
                final ServerManager settings = SftpServerWidget.settings;
                settings.loadServerConfig(2);
                SftpServerWidget.cachedPath = "sftp://" + settings.ip + ":" + settings.port;
                SftpServerWidget.initialized = true;
                final Intent configIntent = SftpServerWidget.createConfigIntent(this);
                ConfigServerActivity.showServerNotification(this, SftpServerWidget.cachedPath, configIntent,
                        R.string.sftp_server, 2, settings.qrCodeEnabled);

                final int widgetState = WidgetSFTPProvider.defaultId;
                final AppWidgetManager manager = AppWidgetManager.getInstance(AppUtils4.appContext);
                if (manager != null) {
                    final int[] appWidgetIds = manager.getAppWidgetIds(
                            new ComponentName(AppUtils4.appContext, WidgetSFTPProvider.class));
                    final Context context = AppUtils4.appContext;
                    final int length = appWidgetIds.length;
                    for (int i = 0; i < length; i++) {
                        final int appWidgetId = appWidgetIds[i];
                        if (DeviceInfo.isJellyBean()) {
                            manager.getAppWidgetOptions(appWidgetId);
                        }
                        SftpServerWidget.updateWidget(context, manager, appWidgetId, true);
                    }
                }

                settings.updateServerTile(true);
                // The server starts off the calling thread, with the TaggedHolder passed along.
                new InterruptibleThread(new ArtExportTask(server, intent, task, (byte) 6)).start();
                return 1;
            }
        }
        return -1;
    }

    @Override
    public final void stopSelfSafely() {
        // Stops through the shared static connection, unbinding before stopping.
        ManagedService.unbindAndStop(getClass(), connection);
    }

    @Override
    public final void onCreate() {
        // Cleared here so initialized turns true only after getStartMode has loaded the settings.
        SftpServerWidget.initialized = false;
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SftpServerWidget.initialized = false;
        final ServerManager settings = SftpServerWidget.settings;
        settings.updateServerTile(false);

        final SmbSession sessionConnection = SftpServerWidget.widgetHolder;
        if (sessionConnection != null) {
            final ServerCore services = sessionConnection.server;
            // Shuts down the session's server core on a separate thread.
            new TaskThread(services, (byte) 2).start();
        }

        final int widgetState = WidgetSFTPProvider.defaultId;
        final AppWidgetManager manager = AppWidgetManager.getInstance(AppUtils4.appContext);
        if (manager != null) {
            final int[] appWidgetIds = manager.getAppWidgetIds(
                    new ComponentName(AppUtils4.appContext, WidgetSFTPProvider.class));
            final Context context = AppUtils4.appContext;
            for (int appWidgetId : appWidgetIds) {
                if (DeviceInfo.isJellyBean()) {
                    manager.getAppWidgetOptions(appWidgetId);
                }
                SftpServerWidget.updateWidget(context, manager, appWidgetId, false);
            }
        }

        NotificationHelper.cancel(132469);
        ConfigServerActivity.notifyListeners(2);
        ServerManager.logServerDebug("SFTPServer");

        // enabled is cleared only after the tile, widgets and notification are updated, and the
        // privileged port is closed last.
        SftpServerWidget.enabled = false;
        settings.closePrivilegedPort();
    }

}
