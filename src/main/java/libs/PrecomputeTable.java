package libs;

import java.math.BigInteger;

/**
 * The GLV endomorphism of a curve with an efficiently computable map (x, y) -> (beta * x, y),
 * which multiplies a point by lambda. split turns a scalar k into two half-length scalars a and b
 * with k = a + b * lambda (mod n), using the reduced lattice basis v1, v2 and the rounding
 * multipliers g1, g2 scaled by 2^bits.
 */
public final class PrecomputeTable {
    public final BigInteger beta;
    public final BigInteger lambda;
    public final BigInteger[] v1;
    public final BigInteger[] v2;
    public final BigInteger g1;
    public final BigInteger g2;
    public final int bits;
    /** The map of points that goes with lambda. */
    public final CurveMapping mapping;

    public PrecomputeTable(BigInteger beta, BigInteger lambda, BigInteger[] v1, BigInteger[] v2,
                           BigInteger g1, BigInteger g2, int bits) {
        this.beta = beta;
        this.lambda = lambda;
        this.v1 = v1;
        this.v2 = v2;
        this.g1 = g1;
        this.g2 = g2;
        this.bits = bits;
        this.mapping = new CurveMapping(beta);
    }

    public BigInteger[] split(BigInteger k) {
        BigInteger b1 = roundShift(k.multiply(g1));
        BigInteger b2 = roundShift(k.multiply(g2));
        BigInteger a = k.subtract(b1.multiply(v1[0]).add(b2.multiply(v2[0])));
        BigInteger b = b1.multiply(v1[1]).add(b2.multiply(v2[1])).negate();
        return new BigInteger[] {a, b};
    }

    /** x / 2^bits rounded to the nearest integer. */
    private BigInteger roundShift(BigInteger x) {
        boolean half = x.testBit(bits - 1);
        BigInteger shifted = x.shiftRight(bits);
        return half ? shifted.add(BigInteger.ONE) : shifted;
    }
}
