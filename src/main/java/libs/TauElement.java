package libs;

import java.math.BigInteger;

/** An element u + v tau of Z[tau], tau being the Frobenius map of a Koblitz curve. */
public final class TauElement {
    public final BigInteger u;
    public final BigInteger v;

    public TauElement(BigInteger u, BigInteger v) {
        this.u = u;
        this.v = v;
    }
}
