/*
 * Holds one path command letter with its float arguments, and supplies the routine that turns an
 * SVG-style elliptical arc into cubic Bezier segments appended to an android.graphics.Path. The
 * arc is given by its endpoints, radii, rotation, and large-arc and sweep flags. The copy
 * constructor duplicates the argument array, so edits to a copy leave the source untouched. addArc
 * maps both endpoints onto a unit circle, finds the centre, works out the start angle and signed
 * sweep, then emits one cubic for each started eighth of a turn.
 */
package libs;

import android.util.Log;

public final class PathData {
    public final char kind;
    public final float[] values;

    public PathData(char kind, float[] values) {
        this.kind = kind;
        this.values = values;
    }

    public PathData(PathData parent) {
        kind = parent.kind;
        float[] values = parent.values;
        this.values = java.util.Arrays.copyOf(values, values.length);
    }

    // Draws an elliptical arc as a series of cubic Bezier segments.
    public static void addArc(android.graphics.Path path, float x0, float y0, float x1, float y1, float a, float b, float theta, boolean isMoreThanHalf, boolean isPositiveArc) {
        double thetaD = Math.toRadians(theta);
        double cosTheta = Math.cos(thetaD);
        double sinTheta = Math.sin(thetaD);
        double startX = x0;
        double startY = y0;
        double radiusX = a;
        double radiusY = b;
        // end points in the coordinate space of the unit circle
        double sx = (startY * sinTheta + startX * cosTheta) / radiusX;
        double negX0 = -x0;
        double sy = (startY * cosTheta + negX0 * sinTheta) / radiusY;
        double endPointX = x1;
        double endPointY = y1;
        double ex = (endPointY * sinTheta + endPointX * cosTheta) / radiusX;
        double negX1 = -x1;
        double ey = (endPointY * cosTheta + negX1 * sinTheta) / radiusY;
        double dx = sx - ex;
        double dy = sy - ey;
        double xm = (sx + ex) / 2.0;
        double ym = (sy + ey) / 2.0;
        // d is the squared distance between the mapped endpoints. Zero means they coincide, so the
        // method returns and leaves the path unchanged.
        double d = dy * dy + dx * dx;
        if (d == 0.0) {
            Log.w("PathParser", " Points are coincident");
            return;
        }
        // disc is 1/d − 1/4. It turns negative when the mapped chord is longer than 2, the unit
        // circle's diameter, meaning the radii are too small to join the points.
        double disc = 1.0 / d - 0.25;
        if (disc < 0.0) {
            Log.w("PathParser", "Points are too far apart " + d);
            // The radii grow by sqrt(d)/1.99999, just over half the chord, so the retried call
            // sees a chord slightly under 2 and disc becomes positive. For example, d = 9 gives a
            // chord of 3, a factor of about 1.5, and a new chord of about 1.99999.
            float adjust = (float) (Math.sqrt(d) / 1.99999);
            addArc(path, x0, y0, x1, y1, a * adjust, adjust * b, theta, isMoreThanHalf, isPositiveArc);
            return;
        }
        double s = Math.sqrt(disc);
        double sdx = s * dx;
        double sdy = s * dy;
        double cx;
        double cy;
        // Two unit circles pass through both points, and the centre sits sqrt(1 − d/4) from the
        // chord midpoint on one side or the other. Equal flags take one side and differing flags
        // take the other.
        if (isMoreThanHalf == isPositiveArc) {
            cx = xm - sdy;
            cy = ym + sdx;
        } else {
            cx = xm + sdy;
            cy = ym - sdx;
        }
        double eta0 = Math.atan2(sy - cy, sx - cx);
        double sweep = Math.atan2(ey - cy, ex - cx) - eta0;
        // When the sweep's sign disagrees with the requested direction, a full turn is added or
        // removed. For example, −π/2 with isPositiveArc true becomes 3π/2.
        if (isPositiveArc != (sweep >= 0.0)) {
            if (sweep > 0.0) {
                sweep -= 6.283185307179586;
            } else {
                sweep += 6.283185307179586;
            }
        }
        // center back in the original coordinate space
        double scaledCx = cx * radiusX;
        double scaledCy = cy * radiusY;
        double centerX = scaledCx * cosTheta - scaledCy * sinTheta;
        double centerY = scaledCy * cosTheta + scaledCx * sinTheta;
        // One segment per started π/4 of sweep, so a sweep of 3π/2 gives ceil(6) = 6 segments.
        int segments = (int) Math.ceil(Math.abs(sweep * 4.0 / 3.141592653589793));
        double cosTheta2 = Math.cos(thetaD);
        double sinTheta2 = Math.sin(thetaD);
        double cosEta1 = Math.cos(eta0);
        double sinEta1 = Math.sin(eta0);
        // ep1x and ep1y form the derivative of the rotated, scaled ellipse at the start angle; it
        // sets the direction of the first control point.
        double negRadiusX = -radiusX;
        double aCos = negRadiusX * cosTheta2;
        double bSin = radiusY * sinTheta2;
        double ep1x = aCos * sinEta1 - bSin * cosEta1;
        double aSin = negRadiusX * sinTheta2;
        double bCos = radiusY * cosTheta2;
        double ep1y = cosEta1 * bCos + sinEta1 * aSin;
        double anglePerSegment = sweep / segments;
        double eta1 = eta0;
        double e1x = startX;
        double e1y = startY;
        int i = 0;
        while (i < segments) {
            double eta = eta1 + anglePerSegment;
            double sinEta = Math.sin(eta);
            double cosEta = Math.cos(eta);
            double endX = radiusX * cosTheta2 * cosEta + centerX - bSin * sinEta;
            double endY = bCos * sinEta + (radiusX * sinTheta2 * cosEta + centerY);
            double ep2x = aCos * sinEta - bSin * cosEta;
            double ep2y = cosEta * bCos + sinEta * aSin;
            double diff = eta - eta1;
            double tanDiff2 = Math.tan(diff / 2.0);
            // alpha is how far, in units of the tangent, each control point sits from its segment
            // end, so that one cubic follows an elliptical arc of angle diff.
            double alpha = (Math.sqrt(tanDiff2 * 3.0 * tanDiff2 + 4.0) - 1.0) * Math.sin(diff) / 3.0;
            path.rLineTo(0.0F, 0.0F);
            path.cubicTo((float) (ep1x * alpha + e1x), (float) (ep1y * alpha + e1y), (float) (endX - alpha * ep2x),
                    (float) (endY - alpha * ep2y), (float) endX, (float) endY);
            i++;
            // Each segment's end point and tangent become the next segment's start, which keeps
            // the joins smooth.
            e1x = endX;
            e1y = endY;
            eta1 = eta;
            ep1y = ep2y;
            ep1x = ep2x;
        }
    }
}
