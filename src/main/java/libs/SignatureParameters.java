/*
 * Immutable holder of BigInteger signature parameters: a modulus, two orders, a key size, and two
 * vectors given as two-element arrays and stored split into x and y parts. Both vectors are
 * checked before any field is set, so a bad pair fails construction.
 */
package libs;

import java.math.BigInteger;

public final class SignatureParameters {
    public final BigInteger modulus;
    public final BigInteger order2;
    public final BigInteger v1x;
    public final BigInteger v1y;
    public final BigInteger v2x;
    public final BigInteger v2y;
    public final int keySize;
    public final BigInteger order;

    public SignatureParameters(BigInteger modulus, BigInteger[] v1, BigInteger[] v2, BigInteger order, BigInteger order2, int keySize) {
        checkPair(v1, "v1");
        checkPair(v2, "v2");
        this.modulus = modulus;
        this.v1x = v1[0];
        this.v1y = v1[1];
        this.v2x = v2[0];
        this.v2y = v2[1];
        this.order = order;
        this.order2 = order2;
        this.keySize = keySize;
    }

    /**
     * Rejects an array whose length is not 2 or that holds a null, such as {a} or {a, null}. A
     * null array throws NullPointerException at pair.length.
     */
    public static void checkPair(BigInteger[] pair, String name) {
        if (pair.length != 2 || pair[0] == null || pair[1] == null) {
            ErrorThrower.throwIllegalArgumentMessage(StringConcat.join("'", name, "' must consist of exactly 2 (non-null) values"));
        }
    }
}
