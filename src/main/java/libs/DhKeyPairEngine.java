package libs;

import java.math.BigInteger;

/**
 * Makes one DH key pair from params: the private value x (exactly l bits when the domain gives a
 * length l, else a random value in [2, q - 2], or [2, p - 2] without q) and the public value
 * g^x mod p. generate gives them as a pair: first the public key (DhPrivateKey), second the
 * private one (DhPublicKey), as DhKeyPairGenerator reads them.
 */
public final class DhKeyPairEngine {
    private static final BigInteger TWO = BigInteger.valueOf(2);

    public final byte kind;
    public DhKeyGenParameters params;

    public DhKeyPairEngine(byte kind) {
        this.kind = kind;
    }

    public ConverterPair generate() {
        DhDomainParams domain = params.params;
        BigInteger x;
        int length = domain.valueLength;
        if (length != 0) {
            x = new BigInteger(length, params.random).setBit(length - 1);
        } else {
            BigInteger max = (domain.q != null ? domain.q : domain.p).subtract(TWO);
            int bits = max.bitLength();
            do {
                x = new BigInteger(bits, params.random);
            } while (x.compareTo(TWO) < 0 || x.compareTo(max) > 0);
        }
        BigInteger y = domain.g.modPow(x, domain.p);
        return new ConverterPair(new DhPrivateKey(y, domain), new DhPublicKey(x, domain), false, kind);
    }
}
