package libs;

import java.math.BigInteger;

/** The public value y of a DH key pair with its domain (DhKeyPairEngine's first part). */
public final class DhPrivateKey extends DhKeyParameters {
    public final BigInteger value;

    public DhPrivateKey(BigInteger value, DhDomainParams params) {
        super(false, params);
        this.value = value;
    }
}
