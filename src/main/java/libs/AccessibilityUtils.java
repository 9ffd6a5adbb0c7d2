package libs;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * View settings that arrived in later API levels (accessibility importance, layout and text
 * direction, layers, insets, cursor and handle colors), each applied only where the running
 * level has it.
 */
public final class AccessibilityUtils {

    /** Reflection cache for callers that look a View method up once. */
    public static Method cachedMethod;

    private static final int SDK = Build.VERSION.SDK_INT;

    private AccessibilityUtils() {
    }

    // ---- accessibility importance: 0 auto, 1 yes, 2 no, 4 no-hide-descendants ----

    public static void setImportantForAccessibility(View view, int mode) {
        if (SDK >= 16) {
            view.setImportantForAccessibility(mode);
        }
    }

    public static int getImportantForAccessibility(View view) {
        return SDK >= 16 ? view.getImportantForAccessibility() : 0;
    }

    public static void setImportance(View view, int mode) {
        setImportantForAccessibility(view, mode);
    }

    public static void setImportant(View view, int mode) {
        setImportantForAccessibility(view, mode);
    }

    public static void apply(View view, int mode) {
        setImportantForAccessibility(view, mode);
    }

    public static void configure(View view, int mode) {
        setImportantForAccessibility(view, mode);
    }

    public static void configureList(View view, int mode) {
        setImportantForAccessibility(view, mode);
    }

    public static void setDelegate(View view, int mode, View.AccessibilityDelegate delegate) {
        setImportantForAccessibility(view, mode);
        view.setAccessibilityDelegate(delegate);
    }

    // ---- layout and text direction: 0 LTR, 1 RTL ----

    public static void setLayoutDirection(View view, int direction) {
        if (SDK >= 17) {
            view.setLayoutDirection(direction);
        }
    }

    public static int getLayoutDirection(View view) {
        return SDK >= 17 ? view.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR;
    }

    public static void setTextDirection(View view, int direction) {
        if (SDK >= 17) {
            view.setTextDirection(direction);
        }
    }

    /** Paths, commands, keys and code keep left-to-right order in right-to-left locales. */
    public static void setDirection(View view, int direction) {
        setLayoutDirection(view, direction);
    }

    public static void setSpacing(View view, int direction) {
        setLayoutDirection(view, direction);
    }

    public static void setRightMargin(View view, int direction) {
        setLayoutDirection(view, direction);
    }

    public static void configureEditText(View view, int direction) {
        setLayoutDirection(view, direction);
    }

    public static void setTextFlag(TextView view, int direction) {
        setTextDirection(view, direction);
    }

    public static void setTextOption(TextView view, int alignment) {
        if (SDK >= 17) {
            view.setTextAlignment(alignment);
        }
    }

    // ---- drawing ----

    public static void setLayerType(View view, int type, android.graphics.Paint paint) {
        if (SDK >= 11) {
            view.setLayerType(type, paint);
        }
    }

    public static void resetLayerType(View view) {
        setLayerType(view, View.LAYER_TYPE_NONE, null);
    }

    public static float getTranslationY(View view) {
        return SDK >= 11 ? view.getTranslationY() : 0f;
    }

    /** Clears what a finished animation left on the view. */
    public static void resetView(View view) {
        if (SDK >= 11) {
            view.setAlpha(1.0f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    public static void makeVisible(View view) {
        resetView(view);
        view.setVisibility(View.VISIBLE);
    }

    public static void setOverScrollMode(View view, int mode) {
        view.setOverScrollMode(mode);
    }

    public static void postInvalidateOnAnimation(View view) {
        if (SDK >= 16) {
            view.postInvalidateOnAnimation();
        } else {
            view.postInvalidate();
        }
    }

    public static void postOnAnimation(View view, Runnable action) {
        if (SDK >= 16) {
            view.postOnAnimation(action);
        } else {
            view.postDelayed(action, 10L);
        }
    }

    public static void requestApplyInsets(View view) {
        if (SDK >= 20) {
            view.requestApplyInsets();
        } else {
            view.requestFitSystemWindows();
        }
    }

    // ---- text cursor and selection handles ----

    private static GradientDrawable bar(int color, int width, int height) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setSize(width, height);
        return d;
    }

    public static void setCursorColor(EditText edit, int color) {
        if (SDK >= 29) {
            edit.setTextCursorDrawable(bar(color, Math.max(1, DisplayUtils.dpToPx(2f)), (int) edit.getTextSize()));
        }
    }

    public static void setHandleColor(EditText edit, int color) {
        if (SDK >= 29) {
            int size = DisplayUtils.dpToPx(20f);
            edit.setTextSelectHandle(bar(color, size, size));
            edit.setTextSelectHandleLeft(bar(color, size, size));
            edit.setTextSelectHandleRight(bar(color, size, size));
        }
    }
}
