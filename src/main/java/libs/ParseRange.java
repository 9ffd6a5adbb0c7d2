package libs;

import android.app.ActivityManager;
import android.util.DisplayMetrics;

/**
 * The memory sizes of the image loader (UsbStorageHelper kind 5), worked out from the app's
 * memory class and the screen (a Wrapper2 of kind 17 holding the DisplayMetrics): the byte-array
 * pool gets 4 MB (2 MB on a low-RAM device); the bitmap pool gets room for one screen-sized ARGB
 * bitmap (four below Android 8, where bitmaps live on the Java heap), shrunk with the memory
 * cache's two screens to fit 40 % of the memory class (33 % on a low-RAM device). The ParseRange
 * that LibUtils.parseKeyValue and TagMapCodec named is another class (ParseCursor, FileModeInfo).
 */
public final class ParseRange {
    public final int arrayPoolSize;
    public final int bitmapPoolSize;

    public ParseRange(ActivityManager activityManager, Wrapper2 screen) {
        boolean lowRam = activityManager.isLowRamDevice();
        int arrayPool = lowRam ? 2 * 1024 * 1024 : 4 * 1024 * 1024;
        int maxSize = Math.round(activityManager.getMemoryClass() * 1024 * 1024 * (lowRam ? 0.33f : 0.4f));
        int available = Math.max(0, maxSize - arrayPool);
        DisplayMetrics metrics = (DisplayMetrics) screen.target;
        int screenBytes = metrics.widthPixels * metrics.heightPixels * 4;
        int screens = DeviceInfo.isOreoOrLater() ? 1 : 4;
        int bitmapPool = screenBytes * screens;
        if (bitmapPool + screenBytes * 2 > available) {
            // The pool keeps its share of screens + 2 parts of what is left.
            bitmapPool = Math.round(available / (float) (screens + 2) * screens);
        }
        this.arrayPoolSize = arrayPool;
        this.bitmapPoolSize = bitmapPool;
    }
}
