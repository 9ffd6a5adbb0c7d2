package libs;

import java.math.BigInteger;

/** A DSA private key: the secret x over its domain. */
public final class DsaPrivateParams {
    public final BigInteger x;
    public final DsaDomain domain;

    public DsaPrivateParams(BigInteger x, DsaDomain domain) {
        this.x = x;
        this.domain = domain;
    }
}
