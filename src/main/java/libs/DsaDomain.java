package libs;

import java.math.BigInteger;

/** DSA domain parameters: the primes p and q and the generator g. */
public final class DsaDomain implements Marker3 {
    public final BigInteger p;
    public final BigInteger q;
    public final BigInteger g;

    public DsaDomain(BigInteger p, BigInteger q, BigInteger g) {
        this.p = p;
        this.q = q;
        this.g = g;
    }
}
