package libs;

import java.math.BigInteger;

/**
 * Generates RSA key pairs: two distinct primes of half the modulus size each, with p - 1 and
 * q - 1 prime to the public exponent. generate gives a ConverterPair (kind 3) of the public key
 * (BigIntegerKeyParams n, e) and the private key with its CRT values (CrtKeyParams).
 */
public final class RsaKeyGenerator {
    public KeyGenParams params;

    public void init(KeyGenParams params) {
        this.params = params;
    }

    public ConverterPair generate() {
        BigInteger e = params.publicExponent;
        int strength = params.strength;
        int pBits = (strength + 1) / 2;
        int qBits = strength - pBits;
        while (true) {
            BigInteger p = choosePrime(pBits, e);
            BigInteger q = choosePrime(qBits, e);
            if (p.equals(q)) {
                continue;
            }
            BigInteger n = p.multiply(q);
            if (n.bitLength() != strength) {
                continue;
            }
            if (p.compareTo(q) < 0) {
                BigInteger t = p;
                p = q;
                q = t;
            }
            BigInteger pSub1 = p.subtract(BigInteger.ONE);
            BigInteger qSub1 = q.subtract(BigInteger.ONE);
            BigInteger lcm = pSub1.divide(pSub1.gcd(qSub1)).multiply(qSub1);
            BigInteger d = e.modInverse(lcm);
            BigInteger dP = d.remainder(pSub1);
            BigInteger dQ = d.remainder(qSub1);
            BigInteger qInv = q.modInverse(p);
            return new ConverterPair(new BigIntegerKeyParams(n, e, false), new CrtKeyParams(n, e, d, p, q, dP, dQ, qInv), false, (byte) 3);
        }
    }

    private BigInteger choosePrime(int bits, BigInteger e) {
        while (true) {
            BigInteger p = BigInteger.probablePrime(bits, params.random);
            if (e.gcd(p.subtract(BigInteger.ONE)).equals(BigInteger.ONE)) {
                return p;
            }
        }
    }
}
