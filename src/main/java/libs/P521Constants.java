package libs;

import java.math.BigInteger;

/** The P-521 field prime 2^521 - 1. */
public final class P521Constants {
    public static final BigInteger ORDER = BigInteger.ONE.shiftLeft(521).subtract(BigInteger.ONE);

    private P521Constants() {
    }
}
