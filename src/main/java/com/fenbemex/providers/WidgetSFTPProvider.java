/*
 * Refreshes SFTP server home-screen widgets. Both callbacks ask SftpServerWidget whether the
 * server is ready and pass that flag, with each widget id, to its updateWidget.
 */
package com.fenbemex.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import libs.DeviceInfo;
import libs.SftpServerWidget;

public class WidgetSFTPProvider extends AppWidgetProvider
{
	/**
	 * The platform's value for no widget.
	 */
	public static final int defaultId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public final void onAppWidgetOptionsChanged(final Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
	{
		final boolean isReady = SftpServerWidget.isReady();
		SftpServerWidget.updateWidget(context, appWidgetManager, appWidgetId, isReady);
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		final boolean isReady = SftpServerWidget.isReady();
		// Readiness is checked once before the loop, so each widget in this update shows the same
		// state even if the server changes meanwhile.
		for (int widgetId : appWidgetIds)
		{
			Bundle options = DeviceInfo.atLeastJellyBean() ? appWidgetManager.getAppWidgetOptions(widgetId) : null;
			SftpServerWidget.updateWidget(context, appWidgetManager, widgetId, isReady);
		}
	}
}
