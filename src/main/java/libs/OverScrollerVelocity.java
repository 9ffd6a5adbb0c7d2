/*
 * DualModeCodec variant whose getFlingOffset reports an OverScroller's current velocity; any other
 * object fails the cast.
 */
package libs;

import android.widget.OverScroller;

public final class OverScrollerVelocity extends DualModeCodec {
    public OverScrollerVelocity() {
        super((byte) 10);
    }

    @Override
    public float getFlingOffset(java.lang.Object obj) {
        return ((OverScroller) obj).getCurrVelocity();
    }
}
