/*
 * Redraws each TCP server widget the launcher asks to update, showing it on or off from the
 * server's current running state; any failure is logged and not rethrown.
 */
package com.fenbemex.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.fenbemex.services.TCPServerService;

import libs.Logger;

public class WidgetTCPProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    try {
      for (int widgetId : appWidgetIds) {
        TCPServerService.updateWidgetView(context, appWidgetManager, widgetId, TCPServerService.isRunning());
      }
    } catch (Throwable th) {
      Logger.error("WidgetProvider", "onUpdate error!");
    }
  }
}
