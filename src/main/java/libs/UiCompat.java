/*
 * Static wrappers that each forward one argument to a single Android setter on WebSettings,
 * Notification.Builder or View.
 */
package libs;

import android.app.Notification;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;

public abstract class UiCompat {

   /**
    * Lets the WebView load content URLs from content providers.
    */
   public static void enableContentAccess(WebSettings settings) {
      settings.setAllowContentAccess(true);
   }

   public static void setContentInfo(Notification.Builder builder, String info) {
      builder.setContentInfo(info);
   }

   /**
    * The scale comes before the view here, unlike the builder helpers.
    */
   public static void setViewScaleY(float scale, View view) {
      view.setScaleY(scale);
   }

   public static void setTicker(Notification.Builder builder, String ticker) {
      builder.setTicker(ticker);
   }

   public static void setContentText(Notification.Builder builder, String text) {
      builder.setContentText(text);
   }

   public static void setViewScaleX(float scale, View view) {
      view.setScaleX(scale);
   }

   public static void setLargeIcon(Notification.Builder builder, Bitmap icon) {
      builder.setLargeIcon(icon);
   }

   public static void setContentTitle(Notification.Builder builder, String title) {
      builder.setContentTitle(title);
   }

   /**
    * Hides only the on-screen zoom buttons; it does not change whether zooming is supported.
    */
   public static void disableZoomControls(WebSettings settings) {
      settings.setDisplayZoomControls(false);
   }
}
