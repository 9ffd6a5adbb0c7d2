/*
 * Generates AES CCM algorithm parameters from a fresh random 12-byte nonce. The nonce is encoded
 * through GcmParams and loaded into an AlgorithmParameters object made by createParameters.
 * Initialising from a spec is always refused, so random generation is the only way this class
 * produces parameters.
 */
package libs;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class AesCcmParameters extends AlgorithmParametersBase {
    @Override
    public final AlgorithmParameters engineGenerateParameters() {
        byte[] bArr = new byte[12];
        // The random source is made on first use and kept in the inherited field for later calls.
        if (this.random == null) {
            this.random = new SecureRandom();
        }
        this.random.nextBytes(bArr);
        try {
            AlgorithmParameters parameters = createParameters("CCM");
            parameters.init(new GcmParams(bArr).getEncoded());
            return parameters;
        } catch (Exception e) {
            // A failure in creating or initialising the parameters is passed on through
            // throwRuntime, carrying only the exception's message.
            DispatchFunction.throwRuntime(e.getMessage());
            return null;
        }
    }

    @Override
    public final void engineInit(AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("No supported AlgorithmParameterSpec for AES parameter generation.");
    }
}
