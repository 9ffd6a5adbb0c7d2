/*
 * Ease-out quintic interpolator that maps progress f to 1 + (f - 1)^5, rising fast and settling at
 * 1.
 */
package libs;

import android.view.animation.Interpolator;

import com.fenbemex.widgets.MiViewPager;

public final class EaseOutQuintInterpolator2 implements Interpolator {
    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float f) {
        int[] attrIds = MiViewPager.viewAttrs;
        float f2 = f - 1.0f;
        // For example, f = 0.5 gives f2 = -0.5, so -0.03125 + 1 = 0.96875; f = 0 gives 0 and f = 1
        // gives 1.
        return (f2 * f2 * f2 * f2 * f2) + 1.0f;
    }
}
