package libs;

import java.math.BigInteger;

/**
 * A binary extension field GF(2^m): the prime subfield and the irreducible polynomial's
 * exponents, lowest first, whose last exponent is m.
 */
public final class F2mParams implements Numeric {
    public final Numeric subfield;
    public final IntArrayKey basis;

    public F2mParams(Numeric subfield, IntArrayKey basis) {
        this.subfield = subfield;
        this.basis = basis;
    }

    /** The characteristic, 2. */
    @Override
    public BigInteger bigValue() {
        return this.subfield.bigValue();
    }

    /** The dimension m over the prime field. */
    @Override
    public int intValue() {
        int[] exponents = this.basis.values;
        return this.subfield.intValue() * exponents[exponents.length - 1];
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof F2mParams && this.subfield.equals(((F2mParams) obj).subfield)
                && this.basis.equals(((F2mParams) obj).basis);
    }

    @Override
    public int hashCode() {
        return this.subfield.hashCode() ^ Integer.rotateLeft(this.basis.hashCode(), 16);
    }
}
