package libs;

import android.view.View;
import android.view.WindowInsets;

import com.fenbemex.beta.R;

/**
 * Below API 30 the platform has no insets animation callbacks, so the pager's insets listener
 * hands each new insets value to the listener stored on the view under
 * R.id.insets_animation_callback, if there is one.
 */
public final class PagerInsetsHelper {

    public static void applyInsetsCallback(WindowInsets insets, View view) {
        Object callback = view.getTag(R.id.insets_animation_callback);
        if (callback instanceof View.OnApplyWindowInsetsListener) {
            ((View.OnApplyWindowInsetsListener) callback).onApplyWindowInsets(view, insets);
        }
    }
}
