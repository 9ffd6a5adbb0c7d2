/*
 * Receives path drawing commands and appends them to an Android Path, remembering the end point of
 * the last segment. arcTo needs that point, because ArcMath.appendArc works from the current point
 * to the target and is given this builder as its sink. The constructor replays a PathWriter into
 * the builder. A null writer leaves the path empty.
 */
package libs;

import android.graphics.Path;

public final class SvgPathBuilder implements PathCommandSink {
    public final Path path = new Path();
    /**
     * The current point that the next arc starts from; each drawing command except close updates
     * it.
     */
    public float lastX;
    public float lastY;

    public SvgPathBuilder(PathWriter writer) {
        if (writer == null) {
            return;
        }

        writer.replay(this);
    }

    @Override
    public final void moveTo(float x, float y) {
        this.path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public final void cubicTo(float cp1x, float cp1y, float cp2x, float cp2y, float x, float y) {
        this.path.cubicTo(cp1x, cp1y, cp2x, cp2y, x, y);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public final void arcTo(float rx, float ry, float xAxisRotation, boolean largeArc, boolean sweep, float x, float y) {
        ArcMath.appendArc(
                this.lastX,
                this.lastY,
                rx,
                ry,
                xAxisRotation,
                largeArc,
                sweep,
                x,
                y,
                this);
        // Set after appendArc so that the next command starts exactly at the requested arc end,
        // whatever sink calls the arc math made.
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public final void close() {
        this.path.close();
    }

    @Override
    public final void quadTo(float cx, float cy, float x, float y) {
        this.path.quadTo(cx, cy, x, y);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public final void lineTo(float x, float y) {
        this.path.lineTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }
}
