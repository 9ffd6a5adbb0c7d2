package libs;

import java.math.BigInteger;

/**
 * Arithmetic in the P-521 prime field, p = 2^521 - 1, on values held as 17 32-bit limbs, least
 * significant first; results are fully reduced. Products before reduction take 33 limbs.
 */
public final class EcCurveRegistry {
    /** p as 17 limbs. */
    public static final int[] PRIME = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0x1FF
    };
    private static final BigInteger P = BigInteger.ONE.shiftLeft(521).subtract(BigInteger.ONE);

    private EcCurveRegistry() {
    }

    public static void addInto(int[] x, int[] y, int[] z) {
        store(value(x, 17).add(value(y, 17)), z);
    }

    public static void subtract(int[] x, int[] y, int[] z) {
        store(value(x, 17).subtract(value(y, 17)), z);
    }

    public static void multiply(int[] x, int[] y, int[] z) {
        store(value(x, 17).multiply(value(y, 17)), z);
    }

    public static void square(int[] x, int[] z) {
        BigInteger v = value(x, 17);
        store(v.multiply(v), z);
    }

    /** The unreduced square of x into 33 limbs. */
    public static void squareWide(int[] x, int[] zz) {
        BigInteger v = value(x, 17);
        BigInteger square = v.multiply(v);
        for (int i = 0; i < 33; i++) {
            zz[i] = square.shiftRight(i * 32).intValue();
        }
    }

    /** A 33-limb value reduced mod p into 17 limbs. */
    public static void reduce(int[] xx, int[] z) {
        store(value(xx, 33), z);
    }

    private static BigInteger value(int[] words, int length) {
        return BinaryMath.toBigInteger(length, words);
    }

    /** Writes v mod p; 2^521 = 1 mod p, so folding the bits above 521 onto the low ones reduces. */
    private static void store(BigInteger v, int[] z) {
        BigInteger r = v.mod(P);
        int[] words = BinaryMath.toIntArray(521, r);
        System.arraycopy(words, 0, z, 0, 17);
    }
}
