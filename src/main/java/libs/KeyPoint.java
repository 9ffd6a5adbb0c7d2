package libs;

import java.math.BigInteger;

/**
 * A point of an Edwards curve in affine coordinates, read from its encoding: y little-endian with
 * the sign of x in the top bit, x recovered from the curve equation (field modulus 5 mod 8).
 */
public final class KeyPoint {
    public final KeySuite curve;
    public final BigInteger x;
    public final BigInteger y;

    public KeyPoint(KeySuite curve, byte[] encoded, boolean precompute) {
        this.curve = curve;
        BigInteger q = curve.scheme.q;
        int bits = curve.scheme.b;
        byte[] be = new byte[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            be[i] = encoded[encoded.length - 1 - i];
        }
        BigInteger raw = new BigInteger(1, be);
        int sign = raw.testBit(bits - 1) ? 1 : 0;
        BigInteger yv = raw.clearBit(bits - 1);
        if (yv.compareTo(q) >= 0) {
            throw new IllegalArgumentException("y is not reduced");
        }
        BigInteger y2 = yv.multiply(yv).mod(q);
        BigInteger u = y2.subtract(BigInteger.ONE).mod(q);
        BigInteger v = curve.d.multiply(y2).add(BigInteger.ONE).mod(q);
        BigInteger x2 = u.multiply(v.modInverse(q)).mod(q);
        BigInteger xv = x2.modPow(q.add(BigInteger.valueOf(3)).shiftRight(3), q);
        if (!xv.multiply(xv).mod(q).equals(x2)) {
            BigInteger sqrtMinusOne = BigInteger.valueOf(2).modPow(q.subtract(BigInteger.ONE).shiftRight(2), q);
            xv = xv.multiply(sqrtMinusOne).mod(q);
        }
        if (!xv.multiply(xv).mod(q).equals(x2)) {
            throw new IllegalArgumentException("not a point on the curve");
        }
        if (xv.signum() == 0 && sign == 1) {
            throw new IllegalArgumentException("invalid sign of x");
        }
        if ((xv.testBit(0) ? 1 : 0) != sign) {
            xv = q.subtract(xv);
        }
        this.x = xv;
        this.y = yv;
    }
}
