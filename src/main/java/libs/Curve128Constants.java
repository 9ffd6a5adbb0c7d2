package libs;

import java.math.BigInteger;

/** The prime of the secp128r1 field that Field128Element works in: 2^128 - 2^97 - 1. */
public final class Curve128Constants {
    public static final BigInteger MODULUS = new BigInteger("FFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF", 16);

    private Curve128Constants() {
    }
}
