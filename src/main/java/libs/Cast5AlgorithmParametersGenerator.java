/*
 * Produces CAST5 algorithm parameters whose only content is a freshly drawn 8-byte IV, which
 * matches the 64-bit CAST5 block. Setup through a parameter spec is refused, so generation always
 * draws from the random source, which is created on first use and then kept.
 */
package libs;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

public class Cast5AlgorithmParametersGenerator
    extends AlgorithmParametersBase
{
    @Override
    public final void engineInit(AlgorithmParameterSpec paramSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("No supported AlgorithmParameterSpec for CAST5 parameter generation.");
    }
    
    @Override
    public final AlgorithmParameters engineGenerateParameters() {
        final byte[] array = new byte[8];
        // Reuses the stored source; the first call makes one and saves it so later calls share it.
        SecureRandom random = this.random;
        if (random == null) {
            random = new SecureRandom();
            this.random = random;
        }
        random.nextBytes(array);
        try {
            final AlgorithmParameters parameters = this.createParameters("CAST5");
            parameters.init(new IvParameterSpec(array));
            return parameters;
        }
        catch (Exception e) {
            DispatchFunction.throwRuntime(e.getMessage());
            return null;
        }
    }
}
