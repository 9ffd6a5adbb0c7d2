/*
 * Reads a drawable's layout direction by invoking Drawable.getLayoutDirection reflectively,
 * looking the Method up once and caching it in AppUtils; any lookup or call failure is logged and
 * yields 0.
 */
package libs;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.reflect.Method;

public class DrawableCompatJbMr1 extends CastHelper {

    // Kind 10 is the drawable-compat kind that SdkVersionSelector falls back to.
    public DrawableCompatJbMr1() {
        super((byte) 10);
    }

    @Override
    public int getDrawableType(VectorDrawableHolder drawable) {
        // The lookup runs only once: initialized is set even when the method is missing, so a
        // failed lookup is not retried.
        if (!AppUtils.initialized) {
            try {
                Method declaredMethod = Drawable.class.getDeclaredMethod("getLayoutDirection", new Class[0]);
                AppUtils.reflectMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                java.lang.Object lock = AppLogger.lock;
                Log.i("DrawableCompatJellybeanMr1", "Failed to retrieve getLayoutDirection() method", e);
                AppLogger.enqueue("I", "DrawableCompatJellybeanMr1", "Failed to retrieve getLayoutDirection() method", e);
            }
            AppUtils.initialized = true;
        }
        Method method = AppUtils.reflectMethod;
        int i = -1;
        if (method != null) {
            try {
                i = ((Integer) method.invoke(drawable, new java.lang.Object[0])).intValue();
            } catch (Exception e2) {
                java.lang.Object lock = AppLogger.lock;
                Log.i("DrawableCompatJellybeanMr1", "Failed to invoke getLayoutDirection() via reflection", e2);
                AppLogger.enqueue("I", "DrawableCompatJellybeanMr1", "Failed to invoke getLayoutDirection() via reflection", e2);
                // Clearing the cached method stops later calls from trying reflection again, so
                // they all return 0.
                AppUtils.reflectMethod = null;
            }
        }
        // Negative values, including the -1 kept when no call succeeded, are reported as 0.
        if (i < 0) {
            return 0;
        }
        return i;
    }
}
