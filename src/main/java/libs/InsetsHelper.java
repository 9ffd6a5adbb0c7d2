/*
 * Static pass-throughs to the View window-insets calls: a view applying insets to itself,
 * dispatching them through its hierarchy, and requesting a new insets pass.
 */
package libs;

import android.view.View;
import android.view.WindowInsets;

public abstract class InsetsHelper {

    public static WindowInsets onApplyInsets(View view, WindowInsets insets) {
        return view.onApplyWindowInsets(insets);
    }

    public static WindowInsets dispatchInsets(View view, WindowInsets insets) {
        int sdkInt = DeviceInfo.sdkInt();
        return view.dispatchApplyWindowInsets(insets);
    }

    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
