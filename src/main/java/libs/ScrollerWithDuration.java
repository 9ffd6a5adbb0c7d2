/*
 * Scroller whose every scroll runs for the duration fixed at construction, whatever duration the
 * caller asks for.
 */
package libs;

import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class ScrollerWithDuration extends Scroller {
    /**
     * Passed unchanged as the last argument of Scroller.startScroll, so every scroll, short or
     * long, takes this many milliseconds.
     */
    public final int duration;

    public ScrollerWithDuration(android.content.Context context, Interpolator interpolator, int i) {
        super(context, interpolator);
        duration = i;
    }

    // Both overloads ignore the requested duration and use the fixed one
    @Override // android.widget.Scroller
    public final void startScroll(int i, int i2, int i3, int i4, int i5) {
        super.startScroll(i, i2, i3, i4, duration);
    }

    @Override // android.widget.Scroller
    public final void startScroll(int i, int i2, int i3, int i4) {
        super.startScroll(i, i2, i3, i4, duration);
    }
}
