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
}
