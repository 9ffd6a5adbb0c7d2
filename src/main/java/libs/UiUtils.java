/*
 * Thin wrappers over platform calls: loading a thumbnail through ContentResolver with no
 * cancellation signal, and turning off the enforced contrast of the status bar and the navigation
 * bar on a Window.
 */
package libs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;
import android.view.Window;

import java.io.IOException;

public abstract class UiUtils {

    public static Bitmap loadThumbnail(final ContentResolver cr, Uri uri, Size size) throws IOException {
        return cr.loadThumbnail(uri, size, null);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
