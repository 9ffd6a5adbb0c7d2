/*
 * Refreshes HTTP server home-screen widgets. Both callbacks ask HttpServerWidget whether the
 * server runs and pass that flag, with each widget id, to updateHttpWidget.
 */
package com.fenbemex.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import libs.DeviceInfo;
import libs.HttpServerWidget;

public class WidgetHTTPProvider extends AppWidgetProvider
{
	/**
	 * The platform's value for no widget.
	 */
	public static final int defaultId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public final void onAppWidgetOptionsChanged(final Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
	{
		final boolean running = HttpServerWidget.isRunning();
		HttpServerWidget.updateHttpWidget(context, appWidgetManager, appWidgetId, running);
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		final boolean isRunning = HttpServerWidget.isRunning();
		// The flag is read once before the loop, so every widget in this update shows the same
		// state even if the server changes meanwhile.
		for (int appWidgetId : appWidgetIds)
		{
			Bundle options = DeviceInfo.atLeastJellyBean() ? appWidgetManager.getAppWidgetOptions(appWidgetId) : null;
			HttpServerWidget.updateHttpWidget(context, appWidgetManager, appWidgetId, isRunning);
		}
	}
}
