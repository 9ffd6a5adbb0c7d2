package libs;

import java.math.BigInteger;

/**
 * An RSA private key with its Chinese remainder theorem values: the primes p and q, d mod (p-1),
 * d mod (q-1) and q^-1 mod p. modulus and exponent are n and d.
 */
public class CrtKeyParams extends BigIntegerKeyParams {
    public final BigInteger publicExponent;
    public final BigInteger p;
    public final BigInteger q;
    public final BigInteger dP;
    public final BigInteger dQ;
    public final BigInteger qInv;

    public CrtKeyParams(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger p,
            BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(modulus, privateExponent, true);
        this.publicExponent = publicExponent;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }
}
