/*
 * Pairs a scale factor, which can be changed later, with the fixed focus point it applies to.
 */
package libs;

import android.graphics.PointF;

public final class ScaleGesture {
    public final PointF focus;
    public float scale;

    public ScaleGesture(float f, PointF p) {
        this.scale = f;
        this.focus = p;
    }
}
