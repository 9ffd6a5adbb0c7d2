package libs;

import java.math.BigInteger;

/** The prime of the secp160r2 field that SecP160R2FieldElement works in: 2^160 - 2^32 - 538. */
public final class Secp160r2Constants {
    public static final BigInteger PRIME = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFAC73", 16);

    private Secp160r2Constants() {
    }
}
