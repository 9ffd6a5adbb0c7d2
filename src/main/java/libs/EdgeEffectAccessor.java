/*
 * Adapter with tag 12 that casts untyped objects to EdgeEffect to set their color and apply pulls.
 */
package libs;

import android.widget.EdgeEffect;

public final class EdgeEffectAccessor
extends CastHelper {
    public EdgeEffectAccessor() {
        super((byte)12);
    }

    @Override
    public final void setColor(int n, java.lang.Object object) {
        ((EdgeEffect)object).setColor(n);
    }

    @Override
    public final boolean pull(java.lang.Object object, float f2, float f3) {
        ((EdgeEffect)object).onPull(f2, f3);
        // Reports success every time, since onPull returns nothing.
        return true;
    }
}
