/*
 * Static forwarders for a notification's expanded custom view and for setting the wallpaper
 * bitmap.
 */
package libs;

import android.app.Notification;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.io.IOException;

public abstract class Api24Calls {
    public static void setCustomBigContentView(Notification.Builder builder, RemoteViews contentView) {
        builder.setCustomBigContentView(contentView);
    }

    public static void setWallpaperBitmap(WallpaperManager wpm, Bitmap bitmap, int which) throws IOException {
        // A null crop hint uses the whole bitmap, true allows backup, and which picks the system
        // or lock wallpaper.
        wpm.setBitmap(bitmap, null, true, which);
    }
}
