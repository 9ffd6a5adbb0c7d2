package libs;

import android.view.View;
import android.view.WindowInsets;

/**
 * Insets dispatch on API 30 and later, where a child's result no longer stops the dispatch.
 */
public final class InsetsHelper30 {

    private InsetsHelper30() {
    }

    public static WindowInsets dispatchApplyWindowInsets(View view, WindowInsets insets) {
        return view.dispatchApplyWindowInsets(insets);
    }
}
