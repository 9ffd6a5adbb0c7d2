/*
 * Key spec pairing a public point with its domain parameters.
 */
package libs;

import java.security.spec.KeySpec;

public final class PublicKeyParameters implements KeySpec {

    public final KeyPoint key;

    public final DomainParams params;

    public PublicKeyParameters(KeyPoint keyPoint, DomainParams domainParams) {
        this.key = keyPoint;
        this.params = domainParams;
    }

    /**
     * Accepts exactly 32 encoded bytes; any other length goes to the error call with "public-key
     * length is wrong" and no point is built. The point is built from the domain's suite.
     */
    public PublicKeyParameters(byte[] encoded, DomainParams domainParams) {
        int length = encoded.length;
        KeySuite suite = domainParams.suite;
        KeyScheme scheme = suite.scheme;
        if (length != 32) {
            ErrorThrower.throwIllegalArgumentMessage("public-key length is wrong");
            throw null;
        }
        this.key = new KeyPoint(suite, encoded, false);
        this.params = domainParams;
    }
}
