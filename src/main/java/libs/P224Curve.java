package libs;

import java.math.BigInteger;

/** The secp224r1 (NIST P-224) curve's field prime, q = 2^224 - 2^96 + 1. */
public final class P224Curve {
    public static final BigInteger Q = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000001", 16);

    private P224Curve() {
    }
}
