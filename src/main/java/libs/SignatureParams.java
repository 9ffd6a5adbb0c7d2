/*
 * Immutable bundle of a signing key, an algorithm name and a parameter spec.
 */
package libs;

import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;

public final class SignatureParams {

    public final PrivateKey privateKey;

    public final java.lang.String signatureAlgorithm;

    public final AlgorithmParameterSpec parameterSpec;

    public SignatureParams(PrivateKey signingKey, java.lang.String signatureAlgorithm,
            AlgorithmParameterSpec parameterSpec) {

        if (signingKey == null) {
            ErrorThrower.throwIllegalArgumentMessage("privateKey cannot be null");
            // Never reached, since the helper always throws; it tells the compiler this branch
            // ends, so the final fields need not be assigned on it.
            throw null;
        }

        if (signatureAlgorithm == null) {
            ErrorThrower.throwIllegalArgumentMessage("signatureAlgorithm cannot be null");
            throw null;
        }

        this.privateKey = signingKey;
        this.signatureAlgorithm = signatureAlgorithm;
        // May be null; only the key and the algorithm are checked.
        this.parameterSpec = parameterSpec;
    }
}
