/*
 * Static helpers that each set one View property. The apply methods pass the given float to the
 * matching setter for scale, alpha, translation, Y rotation or pivot. The reset methods set alpha
 * back to 1 and rotation or X rotation back to 0. The value comes first and the view second in
 * every apply method.
 */
package libs;

import android.view.View;

public abstract class ViewProperties {
    public static void applyScaleX(float value, View view) {
        view.setScaleX(value);
    }

    public static void applyScaleY(float value, View view) {
        view.setScaleY(value);
    }

    public static void applyAlpha(float value, View view) {
        view.setAlpha(value);
    }

    public static void applyTranslationY(float value, View view) {
        view.setTranslationY(value);
    }

    public static void applyTranslationX(float value, View view) {
        view.setTranslationX(value);
    }

    public static void applyRotationY(float value, View view) {
        view.setRotationY(value);
    }

    public static void applyPivotY(float value, View view) {
        view.setPivotY(value);
    }

    public static void applyPivotX(float value, View view) {
        view.setPivotX(value);
    }

    /**
     * 1.0 is full opacity, the top of View's 0 to 1 alpha range.
     */
    public static void resetAlpha(View view) {
        view.setAlpha(1.0F);
    }

    public static void resetRotation(View view) {
        view.setRotation(0.0F);
    }

    public static void resetRotationX(View view) {
        view.setRotationX(0.0F);
    }
}
