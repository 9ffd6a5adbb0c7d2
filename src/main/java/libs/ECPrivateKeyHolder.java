/*
 * Key spec holding an EC private scalar together with the domain spec passed to KeySpecWrapper.
 */
package libs;

import java.math.BigInteger;

public final class ECPrivateKeyHolder
extends KeySpecWrapper {
    public final BigInteger scalar;

    public ECPrivateKeyHolder(BigInteger bigInteger, EcDomainSpec domainSpec) {
        super(domainSpec);
        this.scalar = bigInteger;
    }
}
