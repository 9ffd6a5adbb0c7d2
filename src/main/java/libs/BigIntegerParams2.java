package libs;

import java.math.BigInteger;

/**
 * Big integer parameters.
 */
public final class BigIntegerParams2 extends KeyParams {
    /**
     * Set once at construction and never reassigned.
     */
    public final BigInteger value;

    public BigIntegerParams2(BigInteger value, DomainParams domainParameters) {
        // The first KeyParams argument is always false for this type.
        super(false, domainParameters);
        this.value = value;
    }
}
