/*
 * Static setters that give a Paint one fixed BlendMode each, plus one that clears it, so blend
 * choices go through the platform BlendMode API in one place.
 */
package libs;

import android.graphics.BlendMode;
import android.graphics.Paint;

public abstract class Api29Calls {
    public static void setSaturationBlend(Paint paint) {
        // The mode stays on the paint until another of these setters or clearBlendMode replaces
        // it.
        paint.setBlendMode(BlendMode.SATURATION);
    }

    public static void setHueBlend(Paint paint) {
        paint.setBlendMode(BlendMode.HUE);
    }

    public static void setColorBlend(Paint paint) {
        paint.setBlendMode(BlendMode.COLOR);
    }

    public static void setColorDodgeBlend(Paint paint) {
        paint.setBlendMode(BlendMode.COLOR_DODGE);
    }

    public static void setColorBurnBlend(Paint paint) {
        paint.setBlendMode(BlendMode.COLOR_BURN);
    }

    public static void setLuminosityBlend(Paint paint) {
        paint.setBlendMode(BlendMode.LUMINOSITY);
    }

    public static void clearBlendMode(Paint paint) {
        // A null blend mode removes any mode set here, and the paint draws with the default
        // source-over behaviour again.
        paint.setBlendMode(null);
    }

    public static void setHardLightBlend(Paint paint) {
        paint.setBlendMode(BlendMode.HARD_LIGHT);
    }

    public static void setSoftLightBlend(Paint paint) {
        paint.setBlendMode(BlendMode.SOFT_LIGHT);
    }

    public static void setDifferenceBlend(Paint paint) {
        paint.setBlendMode(BlendMode.DIFFERENCE);
    }

    public static void setMultiplyBlend(Paint paint) {
        paint.setBlendMode(BlendMode.MULTIPLY);
    }

    public static void setExclusionBlend(Paint paint) {
        paint.setBlendMode(BlendMode.EXCLUSION);
    }
}
