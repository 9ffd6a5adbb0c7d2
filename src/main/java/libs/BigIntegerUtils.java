package libs;

/**
 * Unsigned multi-limb arithmetic on int arrays, least significant limb first, as the field
 * elements use it: a value of n limbs is x[0..n), its products take 2n limbs.
 */
public final class BigIntegerUtils {
	private static final long M = 0xffffffffL;

	private BigIntegerUtils() {
	}

	/**
	 * zz = x * y, where zz has room for x.length + y.length limbs.
	 */
	public static void multiply(int[] x, int[] y, int[] zz) {
		int n = x.length;
		int m = y.length;
		java.util.Arrays.fill(zz, 0, n + m, 0);
		for (int i = 0; i < n; i++) {
			long xi = x[i] & M;
			long c = 0;
			for (int j = 0; j < m; j++) {
				c += xi * (y[j] & M) + (zz[i + j] & M);
				zz[i + j] = (int) c;
				c >>>= 32;
			}
			zz[i + m] = (int) c;
		}
	}

	/**
	 * zz = x * x, where zz has room for 2 * x.length limbs.
	 */
	public static void square(int[] x, int[] zz) {
		multiply(x, x, zz);
	}

	/**
	 * z = x - y over x.length limbs; returns -1 when it borrowed, else 0.
	 */
	public static int subtract(int[] x, int[] y, int[] z) {
		long c = 0;
		for (int i = 0; i < x.length; i++) {
			c += (x[i] & M) - (y[i] & M);
			z[i] = (int) c;
			c >>= 32;
		}
		return (int) c;
	}

	/**
	 * Whether x >= y, both of x.length limbs.
	 */
	public static boolean greaterOrEqual(int[] x, int[] y) {
		for (int i = x.length - 1; i >= 0; i--) {
			int xi = x[i] ^ Integer.MIN_VALUE;
			int yi = y[i] ^ Integer.MIN_VALUE;
			if (xi < yi) {
				return false;
			}
			if (xi > yi) {
				return true;
			}
		}
		return true;
	}
}
