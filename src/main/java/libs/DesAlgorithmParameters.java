/*
 * Generates DES parameters that hold a random 8-byte IV. The random source is created on the first
 * call and kept for later calls. Initialising from a parameter spec is always refused.
 */
package libs;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

public class DesAlgorithmParameters extends AlgorithmParametersBase {

    @Override
    public final AlgorithmParameters engineGenerateParameters() {
        // DES works on 8-byte blocks, so the IV is 8 bytes long.
        byte[] iv = new byte[8];
        SecureRandom random = this.random;
        if (random == null) {
            random = new SecureRandom();
            this.random = random;
        }
        random.nextBytes(iv);
        try {
            AlgorithmParameters params = createParameters("DES");
            params.init(new IvParameterSpec(iv));
            return params;
        } catch (Exception e) {
            // Any failure in creating or initialising the parameters is rethrown through this
            // helper as a runtime error, passing on only the message.
            DispatchFunction.throwRuntime(e.getMessage());
            return null;
        }
    }

    @Override
    public final void engineInit(AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("No supported AlgorithmParameterSpec for DES parameter generation.");
    }
}
