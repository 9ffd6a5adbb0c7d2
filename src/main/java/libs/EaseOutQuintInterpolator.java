/*
 * Ease-out curve 1 + (v − 1)^5, which starts fast and goes from 0 at v = 0 to 1 at v = 1.
 */
package libs;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float v) {
        v -= 1.0f;
        return ((((v * v) * v) * v) * v) + 1.0f;
    }
}
