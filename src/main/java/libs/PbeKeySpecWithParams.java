/*
 * A PBEKeySpec built from password, salt, iteration count and key length that also carries an
 * AlgorithmId2 chosen by the caller.
 */
package libs;

import javax.crypto.spec.PBEKeySpec;

public final class PbeKeySpecWithParams extends PBEKeySpec {
    public final AlgorithmId2 algorithmId;

    public PbeKeySpecWithParams(char[] chars, byte[] seed, int iterations, int keySize, AlgorithmId2 analyze) {
        super(chars, seed, iterations, keySize);
        this.algorithmId = analyze;
    }
}
