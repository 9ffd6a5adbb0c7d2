/*
 * Multiplies a curve point by a scalar. It reduces the scalar modulo the group order, splits it
 * into two signed parts, and combines two wNAF expansions: one over the point and one over its
 * image under the precompute table's mapping. The window width comes from the larger part's bit
 * length, clamped to 2 through 16. Point tables are looked up under the key bc_wnaf on each
 * point's curve, with an empty info object as fallback. The constructor rejects curves without a
 * known order, and multiply rejects points from any other curve.
 */
package libs;

import java.math.BigInteger;

public final class WnafCurveMultiplier extends Collectors
{
    public final CurveParams curve;
    public final PrecomputeTable preComputer;

    public WnafCurveMultiplier(CurveParams curveParams, PrecomputeTable precomputeTable)
    {
        super((byte)4);
        // multiply reduces every scalar modulo the order, so it must be known. The throw null
        // stops construction even if the helper returns normally.
        if (curveParams.order == null)
        {
            ErrorThrower.throwIllegalArgumentMessage("Need curve with known group order");
            throw null;
        }
        curve = curveParams;
        preComputer = precomputeTable;
    }

    @Override
    public final CurvePoint multiply(CurvePoint point, BigInteger bigInteger)
    {
        CurveParams curveParams = point.curve;
        CurveParams curveParams2 = point.curve;
        if (curve.sameAs(curveParams))
        {
            // mod always yields a value in [0, order), so a negative scalar becomes its positive
            // residue before splitting.
            BigInteger reduced = bigInteger.mod(curveParams2.order);
            PrecomputeTable precomputetable = preComputer;
            BigInteger abiginteger[] = precomputetable.split(reduced);
            BigInteger first = abiginteger[0];
            BigInteger second = abiginteger[1];
            CurveMapping mapping = precomputetable.mapping;
            boolean flag;
            boolean flag1;
            if (first.signum() < 0)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            if (second.signum() < 0)
            {
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            BigInteger absFirst = first.abs();
            BigInteger absSecond = second.abs();
            // Clamp example: a helper result of 1 becomes 2, and 20 becomes 16.
            int width = Math.max(2, Math.min(16, BigIntCodec.getWidth(Math.max(absFirst.bitLength(), absSecond.bitLength()))));
            CurvePoint mappedPoint = BigIntCodec.mapPoint(point, width, mapping);
            PrecomputedData data = curveParams2.getPrecomputed(point, "bc_wnaf");
            WnafPreCompInfo info;
            if (data != null && data instanceof WnafPreCompInfo)
            {
                info = (WnafPreCompInfo)data;
            } else
            {
                info = new WnafPreCompInfo();
            }
            PrecomputedData mappedData = mappedPoint.curve.getPrecomputed(mappedPoint, "bc_wnaf");
            WnafPreCompInfo mappedInfo;
            if (mappedData != null && mappedData instanceof WnafPreCompInfo)
            {
                mappedInfo = (WnafPreCompInfo)mappedData;
            } else
            {
                mappedInfo = new WnafPreCompInfo();
            }
            // a negative scalar part swaps the precomputed points with their negations
            CurvePoint[] points = flag ? info.negatedPoints : info.points;
            CurvePoint[] mappedPoints = flag1 ? mappedInfo.negatedPoints : mappedInfo.points;
            CurvePoint[] negatedPoints = flag ? info.points : info.negatedPoints;
            CurvePoint[] mappedNegatedPoints = flag1 ? mappedInfo.points : mappedInfo.negatedPoints;
            return Collectors.combine(points, negatedPoints, BigIntCodec.encodeWnaf(width, absFirst), mappedPoints, mappedNegatedPoints, BigIntCodec.encodeWnaf(width, absSecond));
        } else
        {
            // Points from a different curve are rejected. The null return is reached only if the
            // helper returns without throwing.
            ErrorThrower.throwIllegalStateEmpty();
            return null;
        }
    }
}
