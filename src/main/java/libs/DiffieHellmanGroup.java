package libs;

import java.math.BigInteger;

/** A Diffie-Hellman group: the prime p, the generator g and p's length in bits. */
public final class DiffieHellmanGroup {
    public final int bitLength;
    public final BigInteger generator;
    public final BigInteger prime;

    public DiffieHellmanGroup(int bitLength, BigInteger generator, BigInteger prime) {
        this.bitLength = bitLength;
        this.generator = generator;
        this.prime = prime;
    }
}
