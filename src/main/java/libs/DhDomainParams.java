package libs;

import java.math.BigInteger;

/**
 * Diffie-Hellman domain parameters: prime p, generator g, optional subgroup order q, and the
 * lengths for private values: minLength bits at least, or exactly valueLength bits when that is
 * not 0.
 */
public final class DhDomainParams {
    private static final int DEFAULT_MIN_LENGTH = 160;

    public final BigInteger p;
    public final BigInteger g;
    public final BigInteger q;
    public final int minLength;
    public final int valueLength;

    public DhDomainParams(BigInteger p, BigInteger g, BigInteger q, int minLength, int valueLength) {
        if (valueLength != 0) {
            if (valueLength > p.bitLength()) {
                throw new IllegalArgumentException("when l value specified, it must satisfy 2^(l-1) <= p");
            }
            if (valueLength < minLength) {
                throw new IllegalArgumentException("when l value specified, it may not be less than m value");
            }
        }
        this.p = p;
        this.g = g;
        this.q = q;
        this.minLength = minLength;
        this.valueLength = valueLength;
    }

    /** Parameters of a DHParameterSpec: no q, and a minimum length of 160 bits or the exact length if shorter. */
    public DhDomainParams(int valueLength, BigInteger p, BigInteger g) {
        this(p, g, null, valueLength == 0 ? DEFAULT_MIN_LENGTH : Math.min(valueLength, DEFAULT_MIN_LENGTH), valueLength);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DhDomainParams)) {
            return false;
        }
        DhDomainParams other = (DhDomainParams) obj;
        return java.util.Objects.equals(this.q, other.q) && this.p.equals(other.p) && this.g.equals(other.g);
    }

    @Override
    public int hashCode() {
        return this.p.hashCode() ^ this.g.hashCode() ^ (this.q != null ? this.q.hashCode() : 0);
    }
}
