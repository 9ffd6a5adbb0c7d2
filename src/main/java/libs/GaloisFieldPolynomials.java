/*
 * Builds F2mParams for a GF(2) polynomial from its exponent list and keeps shared wrappers for the
 * integers 2 and 3.
 */
package libs;

import java.math.BigInteger;

public abstract class GaloisFieldPolynomials {
    /**
     * The list must start with 0, the constant term, and rise strictly; e.g. {0, 1, 4} passes
     * while {0, 4, 4} or {1, 4} throw. An empty array fails on array[0]. Valid exponents are
     * wrapped in an IntArrayKey and paired with TWO.
     */
    public static F2mParams fromExponents(final int[] array) {
        if (array[0] == 0) {
            for (int i = 1; i < array.length; i++) {
                if (array[i] <= array[i - 1]) {
                    ErrorThrower.throwIllegalArgumentMessage("Polynomial exponents must be montonically increasing");
                    return null;
                }
            }
            final IntArrayKey exponents = new IntArrayKey(array);
            BigIntegerWrapper two = TWO;
            return new F2mParams(two, exponents);
        }
        ErrorThrower.throwIllegalArgumentMessage("Irreducible polynomials in GF(2) must have constant term");
        return null;
    }
    public static final BigIntegerWrapper THREE;
    public static final BigIntegerWrapper TWO;
    
    static {
    	TWO = new BigIntegerWrapper(BigInteger.valueOf(2L));
        THREE = new BigIntegerWrapper(BigInteger.valueOf(3L));
    }
}
