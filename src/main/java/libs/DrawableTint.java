package libs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Tints a drawable with one color: setTint from API 21, a color filter before.
 */
public final class DrawableTint {

    private DrawableTint() {
    }

    public static void setTint(int color, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTint(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
