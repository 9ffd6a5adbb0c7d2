/*
 * Wraps a Diffie-Hellman key agreement from the Java crypto API. initParams takes a
 * DHParameterSpec, keeps its prime and generator, generates a key pair, initializes the agreement
 * with the private key and exports the public value. computeSecret must come after it: it rebuilds
 * the peer's public key from raw bytes using the stored prime and generator, then finishes the
 * agreement. It stores the result as a non-negative BigInteger.
 */
package libs;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Implements the DiffieHellman Key Agreement.
 */

public final class DiffieHellmanAgreement extends KeyAgreementBase2 {

    /**
     * Set by initParams and reused by computeSecret to rebuild the peer's key.
     */
    public BigInteger prime;
    public BigInteger generator;

    public DiffieHellmanAgreement() {
        super("DH", "DH");
    }

    @Override
    public final void initParams(AlgorithmParameterSpec spec)
            throws InvalidAlgorithmParameterException, InvalidKeyException {

        // Any other spec type is rejected before any state changes.
        if (!(spec instanceof DHParameterSpec)) {
            throw new ChainedRuntimeException("Wrong algorithm parameters for Diffie Hellman");
        }

        DHParameterSpec s = (DHParameterSpec) spec;
        prime = s.getP();
        generator = s.getG();
        keyPairGenerator.initialize(spec);
        KeyPair pair = keyPairGenerator.generateKeyPair();
        keyAgreement.init(pair.getPrivate());
        // toByteArray gives two's-complement bytes, which may start with an extra zero byte when
        // the top bit of Y is set.
        publicValue = ((DHPublicKey) pair.getPublic()).getY().toByteArray();
    }

    @Override
    public final void computeSecret(byte[] otherPublic) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {

        KeyFactory f = ProviderRegistry.getKeyFactory("DH");
        // The peer bytes are read as a signed two's-complement number, matching the form
        // initParams exports.
        DHPublicKeySpec keyspec = new DHPublicKeySpec(new BigInteger(otherPublic), prime, generator);
        PublicKey otherKey = f.generatePublic(keyspec);
        keyAgreement.doPhase(otherKey, true);
        // Signum 1 makes the raw secret bytes read as positive even when the first byte has its
        // top bit set.
        sharedSecret = new BigInteger(1, keyAgreement.generateSecret());
    }
}
