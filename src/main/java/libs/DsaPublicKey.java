/*
 * Public key value tied to a curve point through KeyedFilter, which receives the flag true.
 */
package libs;

import java.math.BigInteger;

public final class DsaPublicKey extends KeyedFilter {
    public final BigInteger value;

    public DsaPublicKey(BigInteger bigInteger, CurvePoint2 curvePoint2) {
        super(true, curvePoint2);
        this.value = bigInteger;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two keys are equal only if their values match and KeyedFilter's own equality also holds.
        if (!(obj instanceof DsaPublicKey)) {
            return false;
        }
        return ((DsaPublicKey) obj).value.equals(this.value) && super.equals(obj);
    }

    @Override
    public final int hashCode() {
        // Hashing only the value still agrees with equals, because equal keys must have equal
        // values.
        return this.value.hashCode();
    }
}
