package libs;

/** SVG elliptical arcs as cubic Bézier curves (the endpoint-to-centre conversion of SVG 1.1 F.6). */
public final class ArcMath {
    private ArcMath() {
    }

    /**
     * Appends to sink the arc from (x0, y0) to (x, y) with radii rx, ry, the x axis rotated by
     * xAxisRotation degrees, and the largeArc and sweep flags; a zero radius draws a line.
     */
    public static void appendArc(float x0, float y0, float rx, float ry, float xAxisRotation, boolean largeArc,
                                 boolean sweep, float x, float y, PathCommandSink sink) {
        if (x0 == x && y0 == y) {
            return;
        }
        if (rx == 0 || ry == 0) {
            sink.lineTo(x, y);
            return;
        }
        double rxAbs = Math.abs(rx);
        double ryAbs = Math.abs(ry);
        double angle = Math.toRadians(xAxisRotation % 360.0);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dx2 = (x0 - x) / 2.0;
        double dy2 = (y0 - y) / 2.0;
        double x1 = cos * dx2 + sin * dy2;
        double y1 = -sin * dx2 + cos * dy2;
        double rx2 = rxAbs * rxAbs;
        double ry2 = ryAbs * ryAbs;
        double x1s = x1 * x1;
        double y1s = y1 * y1;
        double radiiCheck = x1s / rx2 + y1s / ry2;
        if (radiiCheck > 1) {
            double scale = Math.sqrt(radiiCheck);
            rxAbs *= scale;
            ryAbs *= scale;
            rx2 = rxAbs * rxAbs;
            ry2 = ryAbs * ryAbs;
        }
        double sign = largeArc == sweep ? -1 : 1;
        double sq = (rx2 * ry2 - rx2 * y1s - ry2 * x1s) / (rx2 * y1s + ry2 * x1s);
        double coef = sign * Math.sqrt(Math.max(0, sq));
        double cx1 = coef * (rxAbs * y1 / ryAbs);
        double cy1 = coef * -(ryAbs * x1 / rxAbs);
        double cx = (x0 + x) / 2.0 + (cos * cx1 - sin * cy1);
        double cy = (y0 + y) / 2.0 + (sin * cx1 + cos * cy1);
        double ux = (x1 - cx1) / rxAbs;
        double uy = (y1 - cy1) / ryAbs;
        double vx = (-x1 - cx1) / rxAbs;
        double vy = (-y1 - cy1) / ryAbs;
        double start = Math.atan2(uy, ux);
        double extent = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
        if (!sweep && extent > 0) {
            extent -= 2 * Math.PI;
        } else if (sweep && extent < 0) {
            extent += 2 * Math.PI;
        }
        int segments = (int) Math.ceil(Math.abs(extent) / (Math.PI / 2));
        double step = extent / segments;
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double a1 = start + i * step;
            double a2 = a1 + step;
            double c1x = Math.cos(a1) - k * Math.sin(a1);
            double c1y = Math.sin(a1) + k * Math.cos(a1);
            double c2x = Math.cos(a2) + k * Math.sin(a2);
            double c2y = Math.sin(a2) - k * Math.cos(a2);
            double ex = Math.cos(a2);
            double ey = Math.sin(a2);
            float endX = i == segments - 1 ? x : (float) map(ex, ey, rxAbs, ryAbs, cos, sin, cx, true);
            float endY = i == segments - 1 ? y : (float) map(ex, ey, rxAbs, ryAbs, cos, sin, cy, false);
            sink.cubicTo((float) map(c1x, c1y, rxAbs, ryAbs, cos, sin, cx, true), (float) map(c1x, c1y, rxAbs, ryAbs, cos, sin, cy, false),
                    (float) map(c2x, c2y, rxAbs, ryAbs, cos, sin, cx, true), (float) map(c2x, c2y, rxAbs, ryAbs, cos, sin, cy, false),
                    endX, endY);
        }
    }

    /** A unit-circle point scaled by the radii, rotated and moved to the centre: x or y of it. */
    private static double map(double px, double py, double rx, double ry, double cos, double sin, double centre, boolean wantX) {
        double sx = px * rx;
        double sy = py * ry;
        return wantX ? centre + cos * sx - sin * sy : centre + sin * sx + cos * sy;
    }
}
