/*
 * Runs a TCP file server as a toggled service and mirrors its state onto the home-screen widget,
 * the quick-settings tile and a notification. Each start intent must carry the appWidgetId extra
 * 132464. A start while the server runs shuts it down; otherwise the service works out the host,
 * root folder and settings, starts a TcpServerThread and publishes the server URL. The static
 * server, root and url fields are shared with the widget provider and the tile service, which poll
 * isRunning. Shutdown redraws the widget as off, cancels the notification and releases the locks.
 */
package com.fenbemex.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.service.quicksettings.Tile;
import android.widget.RemoteViews;

import com.fenbemex.activities.ConfigServerWidget;
import com.fenbemex.activities.ConfigTcpWidget;
import com.fenbemex.beta.R;
import com.fenbemex.providers.WidgetTCPProvider;

import libs.ViewUtils;
import libs.Theme;
import libs.VolumeRegistry;
import libs.BaseService;
import libs.WifiUtils;
import libs.ServerListener;
import libs.ToastUtils;
import libs.LockHelper;
import libs.AppUtils4;
import libs.NotificationHelper;
import libs.Logger;
import libs.DeviceInfo;
import libs.StringUtils;
import libs.IoUtils;
import libs.AddressParser;
import libs.ServerTileService;
import libs.TcpServer;
import libs.TcpServerThread;

public class TCPServerService extends BaseService {
  private static TcpServer server;

  /**
   * Opens the TCP settings activity from the notification; NEW_TASK allows a start from a
   * non-activity context, and SINGLE_TOP reuses an instance already on top.
   */
  public static Intent createConfigIntent(Context ctx) {
    Intent cfg = new Intent(ctx, ConfigTcpWidget.class);
    cfg.putExtra("appWidgetId", 132464);
    cfg.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    return cfg;
  }

  public static String url;

  public static String root;

  /**
   * widgetId is a ComponentName, which updates every widget of that provider, or an Integer for
   * one widget; any other type skips the widget but still updates the tile. The toggle's tap sends
   * a start intent with the expected extra, which onStartCommand treats as on/off.
   */
  public static void updateWidgetView(Context ctx, AppWidgetManager wm, Object widgetId, boolean on) {
    RemoteViews mAppWidgetView = new RemoteViews(AppUtils4.packageName(), R.layout.widget_tcp);

    Intent mAppWidgetIntent = new Intent(ctx, TCPServerService.class);
    mAppWidgetIntent.putExtra("appWidgetId", 132464);
    PendingIntent pi = PendingIntent.getService(ctx, 132464, mAppWidgetIntent, ViewUtils.pendingFlags(0));
    mAppWidgetView.setOnClickPendingIntent(R.id.widget_toggle, pi);

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Without full-color bitmaps the icon is decoded as ARGB_4444, half the memory of ARGB_8888.
    if (!DeviceInfo.useFullColorBitmaps()) {
      options.inPreferredConfig = Bitmap.Config.ARGB_4444;
    }
    mAppWidgetView.setImageViewBitmap(R.id.widget_tcp_switch, Theme.getBitmap(on ? R.drawable.icon_widget_server_on : R.drawable.icon_widget_server_off, options));

    if (widgetId instanceof ComponentName) {
      wm.updateAppWidget((ComponentName) widgetId, mAppWidgetView);
    } else if (widgetId instanceof Integer) {
      wm.updateAppWidget((Integer) widgetId, mAppWidgetView);
    }

    if (DeviceInfo.supportsQuickTiles()) {
      // This is the tile stored by TileServiceTCP.onStartListening.
      Tile tile = TileServiceTCP.tile;
      if (on) {
        ServerTileService.applyTileState(tile, Tile.STATE_ACTIVE);
      } else {
        ServerTileService.applyTileState(tile, Tile.STATE_INACTIVE);
      }
    }

  }

  /**
   * Uses the application context, so static callers with no service instance can redraw all
   * widgets.
   */
  private static void updateWidget(boolean show) {

    AppWidgetManager wm = AppWidgetManager.getInstance(AppUtils4.appContext);

    if (wm == null) {
      return;
    }

    ComponentName widgetName = new ComponentName(AppUtils4.appContext, WidgetTCPProvider.class);

    updateWidgetView(AppUtils4.appContext, wm, widgetName, show);

  }

  public static boolean isRunning() {
    // onDestroy clears started, so a stopped server no longer counts once the service runs again.
    return server != null && server.started && active;
  }

  /**
   * stopService is sent only while the server still counts as running.
   */
  private static void stopServer() {
    root = null;
    if (isRunning()) {
      Intent intent = new Intent(AppUtils4.appContext, TCPServerService.class);
      intent.putExtra("appWidgetId", 132464);
      AppUtils4.appContext.stopService(intent);
    }
    updateWidget(false);
    NotificationHelper.cancel(132464);
    ConfigServerWidget.notifyListeners(4);
  }

  /**
   * The "TCPS" tag must match the one used when the locks were acquired in onStartCommand.
   */
  private static void shutdown() {
    stopServer();
    LockHelper.releaseWifiLock("TCPS");
    LockHelper.releaseWakeLock("TCPS");
  }

  @Override
  public final int onStartCommand(final Intent intent) {
    // Intents without the matching extra are dropped, returning -1 like every early exit here.
    if (intent.getIntExtra("appWidgetId", 0) != 132464) {
      return -1;
    }

    // A second start while running is the off half of the toggle.
    if (isRunning()) {
      shutdown();
      return -1;
    }

    root = intent.getStringExtra("root");

    final int port;

    // The host comes from the local IP, then from Wi-Fi; with neither, the user is told to check
    // the connection and the service shuts down.
    String host = AddressParser.getLocalIp();

    if (StringUtils.isEmpty((CharSequence) host)) {
      host = WifiUtils.getIpAddress();
    }

    if (StringUtils.isEmpty((CharSequence) host)) {
      ToastUtils.show(Integer.valueOf(R.string.check_connection));
      shutdown();
      return -1;
    }

    // The root falls back from the intent extra to the stored home setting, then to the external
    // storage path.
    if (StringUtils.isEmpty((CharSequence) root)) {
      root = ConfigServerWidget.getSetting("home", 4);

      if (StringUtils.isEmpty((CharSequence) root)) {
        root = VolumeRegistry.getExternalPath();
      }

    }
    root = IoUtils.normalize(root);
    final String pwd = ConfigServerWidget.getSetting("password", 4);
    final String user = ConfigServerWidget.getSetting("username", 4);
    final int timeout = AppUtils4.parseIntOr(0, ConfigServerWidget.getSetting("timeout", 4));
    final boolean ssl = "true".equals(ConfigServerWidget.getSetting("ssl", 4));

    String pass = ConfigServerWidget.getSetting("port", 4);

    // An unset port becomes 5225; a non-numeric setting makes parseInt throw here, outside the try
    // and before the locks are taken.
    if (StringUtils.isEmpty((CharSequence) pass)) {
      pass = "5225";
    }

    port = Integer.parseInt(pass);

    LockHelper.acquireWifiLock("TCPS");
    LockHelper.acquireWakeLock("TCPS");

    try {
      // A new server is built on each start, and its thread is started only if the server is not
      // already marked started.
      server = new TcpServer(user, new ServerListener(this), timeout);
      if (!server.started) {
        server.thread = new TcpServerThread(server, port, pwd, ssl);
        server.thread.start();
        server.started = true;
      }
      Logger.info("SERVER", "TCP server ready");

      String clientURL = root;
      Intent cfgIntent = createConfigIntent(this);

      TCPServerService.url = (ssl ? "tcps" : "tcp") + "://" + host + ":" + port;
      ConfigServerWidget.showServerNotification(this, TCPServerService.url, clientURL, cfgIntent, R.string.tcp_server, 4);
      updateWidget(true);
    } catch (Throwable th) {
      Logger.info("SERVER", "TCP server failed to start: " + th);
      shutdown();
      return -1;
    }

    return START_STICKY;
  }

  /**
   * Clearing started before shutdown makes isRunning false, so stopServer sends no further
   * stopService. The empty catch absorbs a null server when none was ever built. active is cleared
   * last.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      TcpServer current = server;
      if (current.started) {
        current.thread.running = Boolean.FALSE;
        current.started = false;
      }
    } catch (Throwable th) {

    }
    shutdown();
    active = false;
  }
}
