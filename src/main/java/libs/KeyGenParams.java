package libs;

import java.math.BigInteger;
import java.security.SecureRandom;

/** What an RSA key pair is generated from: the public exponent, the random source and the modulus size in bits. */
public final class KeyGenParams {
    public final BigInteger publicExponent;
    public final SecureRandom random;
    public final int strength;

    public KeyGenParams(BigInteger publicExponent, SecureRandom random, int strength) {
        this.publicExponent = publicExponent;
        this.random = random;
        this.strength = strength;
    }
}
