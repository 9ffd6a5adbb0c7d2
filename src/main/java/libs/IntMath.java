package libs;

/**
 * Integer sums used in view measurements.
 */
public final class IntMath {
	private IntMath() {
	}

	public static int sum(int a, int b, int c, int d) {
		return a + b + c + d;
	}
}
