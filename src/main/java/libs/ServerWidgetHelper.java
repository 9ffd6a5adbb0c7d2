/*
 * Builds and refreshes the home-screen widgets of three servers, FTP, SMB and DLNA, and holds
 * their shared static state. Each update method builds RemoteViews, attaches a broadcast
 * PendingIntent from ServerManager.buildServerIntent to the toggle, shows an on or off switch
 * icon, pushes the views to AppWidgetManager and then updates that server's ServerManager tile.
 * Any Throwable there is logged, not passed on. The running checks need both a server object and
 * its running flag. The class also serves as a LoadCallback and ControlCallback that only logs.
 */
package libs;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.fenbemex.activities.ConfigDlnaWidget;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.ConfigSmbWidget;
import com.fenbemex.beta.R;

public final class ServerWidgetHelper implements LoadCallback, ControlCallback {

    /**
     * One ServerManager per server, created once in the static block; each update method calls
     * updateServerTile on its own one.
     */
    public static final ServerManager ftpState;
    public static final ServerManager dlnaState;
    public static final ServerManager smbState;
    public static boolean ftpPending;
    /**
     * Only the running flags are read here, and only together with the matching server field.
     */
    public static boolean ftpRunning;
    public static String ftpName;
    public static boolean smbPending;
    public static boolean smbRunning;
    public static String smbName;
    public static boolean dlnaPending;
    public static boolean dlnaRunning;
    public static String dlnaName;
    /**
     * A null server makes the matching isXxxRunning return false even when its running flag is
     * true.
     */
    public static FtpServer ftpServer;
    public static SmbServiceAdvertiser smbServer;
    public static DlnaServer dlnaServer;

    static {
        ServerManager state = new ServerManager();
        dlnaState = state;
        ServerManager state1 = new ServerManager();
        ftpState = state1;
        ServerManager state2 = new ServerManager();
        smbState = state2;
    }

    /**
     * Opens the DLNA settings activity; 132467 matches the request code used in updateDlnaWidget.
     */
    public static Intent dlnaConfigIntent(Context ctx) {
        Intent intent = new Intent(ctx, ConfigDlnaWidget.class);
        intent.setPackage(AppUtils4.packageName());
        intent.putExtra("appWidgetId", 132467);
        // FLAG_ACTIVITY_NEW_TASK (0x10000000), which starting an activity from a non-activity
        // Context requires, combined with FLAG_ACTIVITY_SINGLE_TOP (0x20000000), so an activity
        // already on top is reused.
        intent.setFlags(268435456 | 536870912);
        return intent;
    }

    public static Intent ftpConfigIntent(Context ctx) {
        Intent intent = new Intent(ctx, ConfigServerActivity.class);
        intent.setPackage(AppUtils4.packageName());
        // Same pattern as the DLNA intent, with 132465, the request code updateFtpWidget uses.
        intent.putExtra("appWidgetId", 132465);
        intent.setFlags(268435456 | 536870912);
        return intent;
    }

    public static Intent smbConfigIntent(Context ctx) {
        Intent intent = new Intent(ctx, ConfigSmbWidget.class);
        intent.setPackage(AppUtils4.packageName());
        // Same pattern, with 132472, the request code updateSmbWidget uses.
        intent.putExtra("appWidgetId", 132472);
        intent.setFlags(268435456 | 536870912);
        return intent;
    }

    public static boolean isDlnaRunning() {
        return dlnaServer != null && dlnaRunning;
    }

    public static boolean isFtpRunning() {
        return ftpServer != null && ftpRunning;
    }

    public static boolean isSmbRunning() {
        return smbServer != null && smbRunning;
    }

    public static void updateDlnaWidget(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId, boolean running) {
        try {
            RemoteViews widgetView = new RemoteViews(AppUtils4.packageName(), ResourceIds.widget_dlna);

            // The running flag goes into the toggle intent, so a tap can act on the current state.
            Intent toggleIntent = ServerManager.buildServerIntent(ctx, running, "dlna");
            // A fixed request code with FLAG_UPDATE_CURRENT makes each refresh update the existing
            // matching PendingIntent's extras instead of leaving stale ones.
            PendingIntent toggleActivity = PendingIntent.getBroadcast(ctx, 132467, toggleIntent, ViewUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            widgetView.setOnClickPendingIntent(R.id.widget_dlna_toggle, toggleActivity);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // On devices not counted as high-end, icons decode at ARGB_4444, two bytes per pixel
            // instead of the default four.
            if (!DeviceInfo.isHighEndDevice()) {
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            }
            Bitmap switchIcon;
            if (running) {
                switchIcon = ThemeUtils.decodeResourceBitmap(IconRes.icon_widget_server_on, options, false);
            } else {
                switchIcon = ThemeUtils.decodeResourceBitmap(IconRes.icon_widget_server_off, options, false);
            }
            widgetView.setImageViewBitmap(R.id.widget_dlna_switch, switchIcon);

            // The widget is pushed before the tile, so a failure here leaves the tile unchanged.
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            dlnaState.updateServerTile(running);
        } catch (Throwable e) {
            AppLogger.errorFormat("DLNAServer", "UW", StringUtils2.throwableToString(e));
        }
    }

    public static void updateFtpWidget(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId, boolean running) {
        try {
            RemoteViews widgetView = new RemoteViews(AppUtils4.packageName(), ResourceIds.widget_ftp);

            // Same steps as the DLNA update, with the ftp intent type and request code 132465.
            Intent toggleIntent = ServerManager.buildServerIntent(ctx, running, "ftp");
            PendingIntent toggleActivity = PendingIntent.getBroadcast(ctx, 132465, toggleIntent, ViewUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            widgetView.setOnClickPendingIntent(R.id.widget_ftp_toggle, toggleActivity);

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (!DeviceInfo.isHighEndDevice()) {
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            }
            Bitmap switchIcon;
            if (running) {
                switchIcon = ThemeUtils.decodeResourceBitmap(IconRes.icon_widget_server_on, options, false);
            } else {
                switchIcon = ThemeUtils.decodeResourceBitmap(IconRes.icon_widget_server_off, options, false);
            }
            widgetView.setImageViewBitmap(R.id.widget_ftp_switch, switchIcon);

            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            ftpState.updateServerTile(running);
        } catch (Throwable e) {
            AppLogger.errorFormat("FTPServer", "UW", StringUtils2.throwableToString(e));
        }
    }

    public static void updateSmbWidget(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId, boolean running) {
        try {
            RemoteViews widgetView = new RemoteViews(AppUtils4.packageName(), ResourceIds.widget_smb);

            // Same steps as the DLNA update, with the smb intent type and request code 132472.
            Intent toggleIntent = ServerManager.buildServerIntent(ctx, running, "smb");
            PendingIntent toggleActivity = PendingIntent.getBroadcast(ctx, 132472, toggleIntent, ViewUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            widgetView.setOnClickPendingIntent(R.id.widget_smb_toggle, toggleActivity);

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (!DeviceInfo.isHighEndDevice()) {
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            }
            Bitmap switchIcon;
            if (running) {
                switchIcon = ThemeUtils.decodeResourceBitmap(IconRes.icon_widget_server_on, options, false);
            } else {
                switchIcon = ThemeUtils.decodeResourceBitmap(IconRes.icon_widget_server_off, options, false);
            }
            widgetView.setImageViewBitmap(R.id.widget_smb_switch, switchIcon);

            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            smbState.updateServerTile(running);
        } catch (Throwable e) {
            AppLogger.errorFormat("SMBServer", "UW", StringUtils2.throwableToString(e));
        }
    }

    @Override
    public void onSuccess() {
        AppLogger.debugTagged("Fingerprint", "FingerprintManager not available on this device");
    }

    @Override
    public void onError(String message, Exception e) {
        // Errors are only logged with their throwable under the Fingerprint tag, never rethrown.
        AppLogger.errorWithThrowable("Fingerprint", message, e);
    }

    /**
     * Both lifecycle callbacks do nothing, so they may be called in any order or not at all.
     */
    @Override
    public void prepare() {
    }

    @Override
    public void release() {
    }
}
