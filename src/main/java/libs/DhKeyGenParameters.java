package libs;

import java.security.SecureRandom;

/** What a DH key pair is made from: the domain parameters and the random source. */
public final class DhKeyGenParameters {
    public final SecureRandom random;
    public final DhDomainParams params;

    public DhKeyGenParameters(SecureRandom random, DhDomainParams params) {
        this.random = random;
        this.params = params;
    }
}
