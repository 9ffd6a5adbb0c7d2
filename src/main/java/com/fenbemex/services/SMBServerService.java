package com.fenbemex.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.providers.WidgetSMBProvider;

import libs.ArtExportTask;
import libs.AppUtils4;
import libs.DeviceInfo;
import libs.InterruptibleThread;
import libs.ManagedService;
import libs.MiXServiceConnection;
import libs.NotificationHelper;
import com.fenbemex.beta.R;
import libs.ServerManager;
import libs.ServerWidgetHelper;
import libs.SmbServiceAdvertiser;
import libs.TaggedHolder;

public class SMBServerService extends ManagedService {
    /**
     * Static, so every instance of this service passes the same connection object to
     * unbindAndStop.
     */
    public static final MiXServiceConnection connection = new MiXServiceConnection();
    public final ServerWidgetHelper smbControl = new ServerWidgetHelper();

    @Override
    public final int getStartMode(Intent intent) {
        TaggedHolder tagged = new TaggedHolder(this, (byte) 17);
        // smbPending blocks a second start. It is set below before any setup work and cleared only
        // at the end of onDestroy. A start while the server runs stops it.
        if (!ServerWidgetHelper.smbPending || ServerWidgetHelper.isSmbRunning()) {
            // The server starts only for an intent whose appWidgetId extra equals the id that
            // onDestroy cancels as a notification; a missing extra reads as 0 and is refused.
            if (intent.getIntExtra("appWidgetId", 0) != 132472) {
                return -1;
            }
            if (ServerWidgetHelper.isSmbRunning()) {
                tagged.isActive();
                return -1;
            }
            ServerWidgetHelper.smbPending = true;
            ServerManager smbState = ServerWidgetHelper.smbState;
            // Config is loaded before the name is built, so ip and port hold the values for this
            // start.
            smbState.loadServerConfig(3);
            ServerWidgetHelper.smbName = "smb://" + smbState.ip + ":" + smbState.port;
            ServerWidgetHelper.smbRunning = true;
            Intent configIntent = ServerWidgetHelper.smbConfigIntent(this);
            ConfigServerActivity.showServerNotification(this, ServerWidgetHelper.smbName, configIntent, R.string.smb_server, 3, smbState.qrCodeEnabled);
            int defaultId = WidgetSMBProvider.defaultId;
            AppWidgetManager mgr = AppWidgetManager.getInstance(AppUtils4.appContext);
            if (mgr != null) {
                int[] widgetIds = mgr.getAppWidgetIds(new ComponentName(AppUtils4.appContext, WidgetSMBProvider.class));
                Context ctx = AppUtils4.appContext;
                // Each placed SMB widget is redrawn in its on state; with no widgets the array is
                // empty and nothing is updated.
                for (int id : widgetIds) {
                    if (DeviceInfo.supportsWidgetOptions()) {
                        mgr.getAppWidgetOptions(id);
                    }
                    ServerWidgetHelper.updateSmbWidget(ctx, mgr, id, true);
                }
            }
            smbState.updateServerTile(true);
            // The rest of startup runs off the calling thread and the method returns 1 at once;
            // every other path returns -1.
            new InterruptibleThread(new ArtExportTask(intent, this, tagged, (byte) 7)).start();
            return 1;
        }
        return -1;
    }

    @Override
    public final void stopSelfSafely() {
        unbindAndStop(getClass(), connection);
    }

    @Override
    public final void onCreate() {
        // A fresh instance starts out marked as not running before the base setup runs.
        ServerWidgetHelper.smbRunning = false;
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ServerWidgetHelper.smbRunning = false;
        ServerManager smbState = ServerWidgetHelper.smbState;
        smbState.updateServerTile(false);
        try {
            // Any Throwable from stopping the advertiser is discarded, so the widget, notification
            // and listener updates below still run.
            SmbServiceAdvertiser server = ServerWidgetHelper.smbServer;
            if (server != null) {
                server.stop();
                ServerWidgetHelper.smbServer = null;
            }
        } catch (Throwable th) {
        }
        int defaultId = WidgetSMBProvider.defaultId;
        AppWidgetManager mgr = AppWidgetManager.getInstance(AppUtils4.appContext);
        if (mgr != null) {
            int[] widgetIds = mgr.getAppWidgetIds(new ComponentName(AppUtils4.appContext, WidgetSMBProvider.class));
            Context ctx = AppUtils4.appContext;
            for (int id : widgetIds) {
                if (DeviceInfo.supportsWidgetOptions()) {
                    mgr.getAppWidgetOptions(id);
                }
                ServerWidgetHelper.updateSmbWidget(ctx, mgr, id, false);
            }
        }
        NotificationHelper.cancel(132472);
        ConfigServerActivity.notifyListeners(3);
        ServerManager.logServerDebug("SMBServer");
        ServerWidgetHelper.smbPending = false;
        // The privileged port is closed last, after smbPending is already false.
        smbState.closePrivilegedPort();
    }
}
