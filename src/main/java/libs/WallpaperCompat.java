package libs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Sets the wallpaper for the targets in which (WallpaperManager.FLAG_SYSTEM 1, FLAG_LOCK 2, both 3;
 * API 24+); 0 sets it the plain way, as the system picks.
 */
public final class WallpaperCompat {
    private WallpaperCompat() {
    }

    public static void setWallpaperBitmap(WallpaperManager manager, Bitmap bitmap, int which) throws IOException {
        if (which == 0) {
            manager.setBitmap(bitmap);
        } else {
            manager.setBitmap(bitmap, null, true, which);
        }
    }
}
