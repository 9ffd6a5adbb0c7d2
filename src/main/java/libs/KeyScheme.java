package libs;

import java.math.BigInteger;

/** The prime field of an Edwards curve: its modulus q and the bit length b of an encoded element. */
public final class KeyScheme {
    public final BigInteger q;
    public final int b;

    public KeyScheme(BigInteger q, int b) {
        this.q = q;
        this.b = b;
    }
}
