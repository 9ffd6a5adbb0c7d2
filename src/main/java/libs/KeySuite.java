package libs;

import java.math.BigInteger;

/** A twisted Edwards curve -x^2 + y^2 = 1 + d x^2 y^2 over the field scheme. */
public final class KeySuite {
    public final KeyScheme scheme;
    public final BigInteger d;

    public KeySuite(KeyScheme scheme, BigInteger d) {
        this.scheme = scheme;
        this.d = d;
    }
}
