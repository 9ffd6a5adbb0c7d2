/*
 * Passes window insets applied to a view through a dispatcher and returns the dispatched result.
 * When DeviceInfo.sdkInt() is below 30 it also runs the pager insets callback. Insets equal to the
 * last ones seen are then dispatched straight away; other insets are recorded and dispatched, and
 * AccessibilityUtils.requestApplyInsets is called on the view.
 */
package libs;

import android.view.WindowInsets;

import com.fenbemex.widgets.MiViewPager;

public final class WindowInsetsHandler implements android.view.View.OnApplyWindowInsetsListener {
    public final MiViewPager pager;
    public final ConverterPair insetsDispatcher;
    public WindowInsetsCompat lastInsets;

    public WindowInsetsHandler(MiViewPager pager, ConverterPair dispatcher) {
        this.pager = pager;
        this.insetsDispatcher = dispatcher;
        this.lastInsets = null;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(android.view.View view, WindowInsets insets) {
        WindowInsetsCompat wrapped = WindowInsetsCompat.wrap(view, insets);
        if (DeviceInfo.sdkInt() < 30) {
            PagerInsetsHelper.applyInsetsCallback(insets, pager);
            // The equal case skips both updating lastInsets and the requestApplyInsets call.
            if (wrapped.equals(lastInsets)) {
                return insetsDispatcher.applyInsets(view, wrapped).toWindowInsets();
            }
        }
        lastInsets = wrapped;
        WindowInsetsCompat dispatched = insetsDispatcher.applyInsets(view, wrapped);
        if (DeviceInfo.sdkInt() >= 30) {
            return dispatched.toWindowInsets();
        }
        AccessibilityUtils.requestApplyInsets(view);
        return dispatched.toWindowInsets();
    }
}
