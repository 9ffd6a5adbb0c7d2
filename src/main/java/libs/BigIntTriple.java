/*
 * Immutable value of three BigIntegers that compares and hashes by all three components in
 * position.
 */
package libs;

import java.math.BigInteger;

public final class BigIntTriple {

    public final BigInteger first;
    public final BigInteger second;
    public final BigInteger third;

    public BigIntTriple(BigInteger first, BigInteger second, BigInteger third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object o) {
        // equals and hashCode call methods on every component, so all three must be non-null.
        if (!(o instanceof BigIntTriple)) return false;
        BigIntTriple other = (BigIntTriple) o;
        return third.equals(other.third) && first.equals(other.first) && second.equals(other.second);
    }

    @Override
    public final int hashCode() {
        // The XOR ignores order and cancels equal pairs, so (a, b, c) hashes like (c, b, a), and
        // (a, a, x) hashes like (b, b, x).
        return first.hashCode() ^ second.hashCode() ^ third.hashCode();
    }
}
