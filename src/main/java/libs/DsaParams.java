package libs;

import java.math.BigInteger;

/** A DSA public key: y = g^x mod p over its domain. */
public final class DsaParams {
    public final BigInteger y;
    public final DsaDomain domain;

    public DsaParams(BigInteger y, DsaDomain domain) {
        this.y = y;
        this.domain = domain;
    }
}
