/*
 * Builds AlgorithmParameters for RC2. engineInit stores a caller-supplied RC2ParameterSpec, and
 * engineGenerateParameters later initialises the parameters from that spec, or from a fresh random
 * 8-byte IV when none was stored. Failures during creation or init are passed to
 * DispatchFunction.throwRuntime with the original message.
 */
package libs;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class RC2AlgorithmParameters extends AlgorithmParametersBase {

    /**
     * Stays null until engineInit accepts a spec; once set, every later generation reuses it.
     */
    public RC2ParameterSpec spec = null;

    @Override
    public final AlgorithmParameters engineGenerateParameters() {
        AlgorithmParameters parameters = null;
        if (this.spec == null) {
            // No spec supplied: generate a random 8-byte IV
            byte[] iv = new byte[8];
            // Falls back to a new SecureRandom when no source was set; engineInit never stores its
            // secureRandom argument.
            if (this.random == null) {
                this.random = new SecureRandom();
            }
            this.random.nextBytes(iv);
            try {
                parameters = createParameters("RC2");
                parameters.init(new IvParameterSpec(iv));
            } catch (Exception e) {
                DispatchFunction.throwRuntime(e.getMessage());
                return null;
            }
        } else {
            try {
                parameters = createParameters("RC2");
                parameters.init(this.spec);
            } catch (Exception e) {
                DispatchFunction.throwRuntime(e.getMessage());
                return null;
            }
        }

        return parameters;
    }

    @Override
    public final void engineInit(AlgorithmParameterSpec parameterSpec, SecureRandom secureRandom)
            throws InvalidAlgorithmParameterException {
        // Other spec types, IvParameterSpec included, are not stored, and an earlier spec stays in
        // place.
        if ((parameterSpec instanceof RC2ParameterSpec)) {
            this.spec = ((RC2ParameterSpec) parameterSpec);
            return;
        }
        Dispatcher.throwInvalidAlgorithmParameter("No supported AlgorithmParameterSpec for RC2 parameter generation.");
    }

}
