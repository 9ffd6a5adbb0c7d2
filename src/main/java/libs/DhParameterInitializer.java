/*
 * Holds a Diffie-Hellman prime and generator and applies them to a key agreement as a
 * DHParameterSpec when initParams is called. The base class receives a new DiffieHellmanAgreement
 * and the caller's SecureRandom.
 */
package libs;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.spec.DHParameterSpec;

public final class DhParameterInitializer extends KeyAgreementBase {
    public final BigInteger generator;
    public final BigInteger prime;

    /**
     * The first BigInteger is stored as the prime and the second as the generator. Passing them in
     * the other order builds a spec with the roles swapped.
     */
    public DhParameterInitializer(BigInteger bigInteger, BigInteger bigInteger2, SecureRandom secureRandomSource) {
        super(new DiffieHellmanAgreement(), secureRandomSource);
        this.prime = bigInteger;
        this.generator = bigInteger2;
    }

    @Override
    public final void initParams(KeyAgreementBase2 agreement) throws InvalidAlgorithmParameterException, InvalidKeyException {
        DHParameterSpec spec = new DHParameterSpec(this.prime, this.generator);
        CryptoProvider provider = CryptoStreams.provider;
        // A new spec is built on every call from the two stored values, so repeated
        // initialisations all use the same group.
        agreement.initParams(spec);
    }
}
