/*
 * Pairs a BigInteger y with a domain parameters object, passing false to the KeyParams
 * constructor.
 */
package libs;

import java.math.BigInteger;

/**
 * Big integer parameters.
 */
public final class BigIntegerParams2 extends KeyParams {
    public final BigInteger y;

    public BigIntegerParams2(BigInteger value, DsaDomain domainParameters) {
        super(false, domainParameters);
        this.y = value;
    }
}
