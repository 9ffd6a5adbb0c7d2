/*
 * Point (w, h) with an accumulated direction (xx, yy). The constructor stores the given direction
 * normalized to unit length. addPoint adds the unit vector from the point toward another point,
 * and addVector adds another segment's accumulated direction. When the addition would exactly
 * cancel the current direction, the direction is replaced by a perpendicular and flipped is set.
 */
package libs;

public final class PathSegment {
    public final float w;
    public final float h;

    /**
     * Set once any addition hit an exact opposite. It is never cleared.
     */
    public boolean flipped = false;
    public float xx = 0.0f;
    public float yy = 0.0f;

    public PathSegment(float f, float f2, float f3, float f4) {
        this.w = f;
        this.h = f2;
        double sqrt = Math.sqrt((f3 * f3) + (f4 * f4));
        // A zero-length direction leaves xx and yy at 0. For example, (3, 4) has length 5 and is
        // stored as (0.6, 0.8).
        if (sqrt != 0.0d) {
            double d2 = (double) f3;
            Double.isNaN(d2);
            this.xx = (float) (d2 / sqrt);
            double d3 = (double) f4;
            Double.isNaN(d3);
            this.yy = (float) (d3 / sqrt);
        }
    }

    public final void addPoint(float f, float f2) {
        float f3 = f - this.w;
        float f4 = f2 - this.h;
        double sqrt = Math.sqrt((f3 * f3) + (f4 * f4));
        // A point equal to (w, h) adds a zero vector and leaves the direction unchanged.
        if (sqrt != 0.0d) {
            double d2 = (double) f3;
            Double.isNaN(d2);
            f3 = (float) (d2 / sqrt);
            double d3 = (double) f4;
            Double.isNaN(d3);
            f4 = (float) (d3 / sqrt);
        }
        float f5 = this.xx;
        // Opposite directions cancel out, so take the perpendicular instead
        if (f3 == (-f5) && f4 == (-this.yy)) {
            this.flipped = true;
            this.xx = -f4;
            this.yy = f3;
            return;
        }
        // The sum is not renormalized, so the length grows as vectors are added.
        this.xx = f5 + f3;
        this.yy += f4;
    }

    public final void addVector(PathSegment other) {
        float f = other.xx;
        float f2 = this.xx;
        // Uses the same exact-opposite test and perpendicular swap as addPoint, on the other
        // segment's unnormalized direction.
        if (f == (-f2) && other.yy == (-this.yy)) {
            this.flipped = true;
            this.xx = -other.yy;
            this.yy = other.xx;
            return;
        }
        this.xx = f2 + other.xx;
        this.yy += other.yy;
    }

    @Override
    public final String toString() {
        return "(" + this.w + "," + this.h + " " + this.xx + "," + this.yy + ")";
    }
}
