/*
 * Holds a Diffie-Hellman style public key: a BigInteger public value plus the domain parameters
 * kept by DhKeyParameters.
 */
package libs;

import java.math.BigInteger;

public final class DhPublicKey extends DhKeyParameters {
    public final BigInteger publicValue;

    public DhPublicKey(BigInteger bigInteger, DhDomainParams params) {
        super(true, params);
        this.publicValue = bigInteger;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (!(obj instanceof DhPublicKey)) {
            return false;
        }
        DhPublicKey other = (DhPublicKey) obj;
        // Two keys are equal only when their public values match and DhKeyParameters.equals also
        // agrees.
        if (!other.publicValue.equals(this.publicValue) || !super.equals(obj)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // XORs both hashes, so keys that are equal under equals produce equal hash codes.
        return this.publicValue.hashCode() ^ super.hashCode();
    }
}
