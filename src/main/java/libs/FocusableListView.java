/*
 * Lets a SelectorListView claim focus and window focus whenever it is built focusable, regardless
 * of real focus. Touch mode is forced on only when touchFocus is also set. The cache color hint is
 * cleared at construction.
 */
package libs;

import android.content.Context;

/**
 * A list view that can be focusable.
 */
public final class FocusableListView extends SelectorListView {

    public final boolean focusable;
    /**
     * Only isInTouchMode reads this, and only when focusable is true.
     */
    public boolean touchFocus;

    public FocusableListView(Context context, boolean isFocusable) {
        super(context);
        focusable = isFocusable;
        setCacheColorHint(0);
    }

    @Override
    public final boolean hasFocus() {
        return focusable || super.hasFocus();
    }

    @Override
    public final boolean hasWindowFocus() {
        return focusable || super.hasWindowFocus();
    }

    @Override
    public final boolean isFocused() {
        return focusable || super.isFocused();
    }

    @Override
    public final boolean isInTouchMode() {
        return (focusable && touchFocus) || super.isInTouchMode();
    }
}
