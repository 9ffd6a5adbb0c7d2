package libs;

/**
 * Helpers that several callers reach under this name: 192-bit unsigned arithmetic on six 32-bit
 * words, least significant first (BinaryMath's secp192k1 field), the test for base64 armour
 * characters (CryptoStreams), and the base of the SVG text sinks (WidthCounter).
 */
public abstract class BigIntCodec {
    private static final long M = 0xFFFFFFFFL;

    /** Receives the text of an SVG text element. */
    public abstract void appendText(java.lang.String text);

    /** zz (12 words) = x * y. */
    public static void multiply(int[] x, int[] y, int[] zz) {
        long[] acc = new long[12];
        for (int i = 0; i < 6; i++) {
            long carry = 0;
            long xi = x[i] & M;
            for (int j = 0; j < 6; j++) {
                long t = xi * (y[j] & M) + acc[i + j] + carry;
                acc[i + j] = t & M;
                carry = t >>> 32;
            }
            acc[i + 6] = carry;
        }
        for (int k = 0; k < 12; k++) {
            zz[k] = (int) acc[k];
        }
    }

    /** zz (12 words) = x * x. */
    public static void square(int[] x, int[] zz) {
        multiply(x, x, zz);
    }

    /** z = x - y modulo 2^192; -1 when it borrowed, else 0. */
    public static int subtract(int[] x, int[] y, int[] z) {
        long c = 0;
        for (int i = 0; i < 6; i++) {
            c += (x[i] & M) - (y[i] & M);
            z[i] = (int) c;
            c >>= 32;
        }
        return (int) c;
    }

    /** True when x >= y as unsigned 192-bit numbers. */
    public static boolean isAtLeast(int[] x, int[] y) {
        for (int i = 5; i >= 0; i--) {
            int a = x[i] ^ Integer.MIN_VALUE;
            int b = y[i] ^ Integer.MIN_VALUE;
            if (a < b) {
                return false;
            }
            if (a > b) {
                return true;
            }
        }
        return true;
    }

    /** A character that can appear in base64 armour: letters, digits, '+', '/', CR and LF. */
    public static boolean isBase64Char(int ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || ch == '+' || ch == '/' || ch == '\r' || ch == '\n';
    }

    // ---- windowed NAF point multiplication (WnafCurveMultiplier)

    private static final int[] WINDOW_THRESHOLDS = {13, 41, 121, 337, 897, 2305};

    /** The window width for a scalar of the given bit length. */
    public static int getWidth(int bits) {
        int w = 0;
        while (w < WINDOW_THRESHOLDS.length && bits >= WINDOW_THRESHOLDS[w]) {
            ++w;
        }
        return w + 2;
    }

    /**
     * The width-w NAF digits of k, least significant first: each non-zero digit is odd and less
     * than 2^(w-1) in size, and any w consecutive digits hold at most one non-zero.
     */
    public static byte[] encodeWnaf(int width, java.math.BigInteger k) {
        if (k.signum() == 0) {
            return new byte[0];
        }
        byte[] wnaf = new byte[k.bitLength() + 1];
        int pow2 = 1 << width;
        int mask = pow2 - 1;
        int sign = pow2 >>> 1;
        boolean carry = false;
        int length = 0;
        int pos = 0;
        while (pos <= k.bitLength()) {
            if (k.testBit(pos) == carry) {
                ++pos;
                continue;
            }
            k = k.shiftRight(pos);
            int digit = k.intValue() & mask;
            if (carry) {
                ++digit;
            }
            carry = (digit & sign) != 0;
            if (carry) {
                digit -= pow2;
            }
            length += (length > 0) ? pos - 1 : pos;
            wnaf[length++] = (byte) digit;
            pos = width;
        }
        return java.util.Arrays.copyOf(wnaf, length);
    }

    /** The odd multiples p, 3p, ... of the width's table, and their negations, kept under "bc_wnaf". */
    private static WnafPreCompInfo precompute(CurvePoint p, int width) {
        int count = 1 << Math.max(0, width - 2);
        PrecomputedData data = p.curve.getPrecomputed(p, "bc_wnaf");
        if (data instanceof WnafPreCompInfo && ((WnafPreCompInfo) data).points != null
                && ((WnafPreCompInfo) data).points.length >= count) {
            return (WnafPreCompInfo) data;
        }
        WnafPreCompInfo info = new WnafPreCompInfo();
        info.points = new CurvePoint[count];
        info.negatedPoints = new CurvePoint[count];
        info.points[0] = p.normalize();
        CurvePoint twice = ((CharacteristicPoint) info.points[0]).twice();
        for (int i = 1; i < count; i++) {
            info.points[i] = ((CharacteristicPoint) info.points[i - 1]).add(twice).normalize();
        }
        for (int i = 0; i < count; i++) {
            info.negatedPoints[i] = ((CharacteristicPoint) info.points[i]).negate();
        }
        p.curve.setPrecomputed(p, "bc_wnaf", info);
        return info;
    }

    /**
     * Precomputes p's table for the width and gives the mapped point, whose table (the mapped
     * points of p's) is kept too.
     */
    public static CurvePoint mapPoint(CurvePoint p, int width, CurveMapping mapping) {
        WnafPreCompInfo info = precompute(p, width);
        CurvePoint q = mapping.map(p);
        WnafPreCompInfo mapped = new WnafPreCompInfo();
        mapped.points = new CurvePoint[info.points.length];
        mapped.negatedPoints = new CurvePoint[info.points.length];
        for (int i = 0; i < info.points.length; i++) {
            mapped.points[i] = mapping.map(info.points[i]);
            mapped.negatedPoints[i] = ((CharacteristicPoint) mapped.points[i]).negate();
        }
        q.curve.setPrecomputed(q, "bc_wnaf", mapped);
        return q;
    }
}
