/*
 * Holds a modulus and exponent as public final fields and passes the boolean flag to the base
 * class.
 */
package libs;

import java.math.BigInteger;

public class BigIntegerKeyParams extends BaseFilter {
    public final BigInteger modulus;
    public final BigInteger exponent;

    public BigIntegerKeyParams(BigInteger modulus, BigInteger exponent, boolean z) {
        super(z);
        this.modulus = modulus;
        this.exponent = exponent;
    }

}
