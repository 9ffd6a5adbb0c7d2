package libs;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.services.TileServiceHTTP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the HTTP server's state for its service, widget, tile and config screen, as
 * ServerWidgetHelper does for FTP, DLNA and SMB. 132466 is the HTTP widget id and request code.
 */
public final class HttpServerWidget {
	public static final ServerManager serverManager = new ServerManager();
	/** Set while the service starts or runs; cleared at the end of its teardown. */
	public static boolean httpStarted;
	public static boolean httpServerActive;
	public static String httpName;
	public static AbstractHttpServer httpServer;
	/** Client sessions by id; users synchronize on the map. */
	public static final Map sessions = new HashMap();
	/** Work queued until the server starts; run once, in order, by processPendingItems. */
	public static final ArrayList pendingItems = new ArrayList();

	/** Both the server object and the running flag must be set. */
	public static boolean isRunning() {
		return httpServer != null && httpServerActive;
	}

	/**
	 * Opens the HTTP settings page: ConfigServerActivity picks the type from the tile component.
	 */
	public static Intent createConfigIntent(Context ctx) {
		Intent intent = new Intent(ctx, ConfigServerActivity.class);
		intent.setPackage(AppUtils4.packageName());
		intent.putExtra(Intent.EXTRA_COMPONENT_NAME, new ComponentName(ctx, TileServiceHTTP.class));
		intent.putExtra("appWidgetId", 132466);
		intent.setFlags(268435456 | 536870912);
		return intent;
	}

	public static ArrayList getPendingItems() {
		return pendingItems;
	}

	public static void processPendingItems() {
		ArrayList items;
		synchronized (pendingItems) {
			items = new ArrayList(pendingItems);
			pendingItems.clear();
		}
		for (Object item : items) {
			((Runnable) item).run();
		}
	}

	/**
	 * Same steps as ServerWidgetHelper.updateFtpWidget, with HTTP ids and request code 132466.
	 */
	public static void updateHttpWidget(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId, boolean running) {
		try {
			RemoteViews widgetView = new RemoteViews(AppUtils4.packageName(), ResourceIds.widget_http);
			Intent toggleIntent = ServerManager.buildServerIntent(ctx, running, "http");
			widgetView.setOnClickPendingIntent(R.id.widget_http_toggle, PendingIntent.getBroadcast(ctx, 132466, toggleIntent, ViewUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (!DeviceInfo.isHighEndDevice()) {
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}
			widgetView.setImageViewBitmap(R.id.widget_http_switch, ThemeUtils.decodeResourceBitmap(running ? IconRes.icon_widget_server_on : IconRes.icon_widget_server_off, options, false));
			appWidgetManager.updateAppWidget(appWidgetId, widgetView);
			serverManager.updateServerTile(running);
		} catch (Throwable e) {
			AppLogger.errorFormat("HTTPServer", "UW", StringUtils2.throwableToString(e));
		}
	}
}
