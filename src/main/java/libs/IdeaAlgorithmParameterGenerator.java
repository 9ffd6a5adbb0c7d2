/*
 * Generates IDEA algorithm parameters holding a fresh random 8-byte IV; initialising from a
 * parameter spec is refused.
 */
package libs;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

public class IdeaAlgorithmParameterGenerator extends AlgorithmParametersBase {
    @Override
    public final AlgorithmParameters engineGenerateParameters() {
        byte[] randomBytes = new byte[8];

        SecureRandom secureRandom = this.random;
        // A SecureRandom is created on first use when none was set, and it is kept for later
        // calls.
        if (secureRandom == null) {
            secureRandom = new SecureRandom();
            this.random = secureRandom;
        }

        secureRandom.nextBytes(randomBytes);

        try {
            AlgorithmParameters algorithmParameter = createParameters("IDEA");
            algorithmParameter.init(new IvParameterSpec(randomBytes));
            return algorithmParameter;
        } catch (Exception e) {
            ErrorThrower.report(e.getMessage());
            return null;
        }
    }

    @Override
    public final void engineInit(AlgorithmParameterSpec spec, SecureRandom secureRandom) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("No supported AlgorithmParameterSpec for IDEA parameter generation.");
    }
}
