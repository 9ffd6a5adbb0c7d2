package libs;

/**
 * The windowed-NAF table of a point p, kept under "bc_wnaf": points[i] = (2i + 1) p and
 * negatedPoints[i] its negation; null until computed (BigIntCodec.mapPoint).
 */
public final class WnafPreCompInfo implements PrecomputedData {
    public CurvePoint[] points;
    public CurvePoint[] negatedPoints;
}
