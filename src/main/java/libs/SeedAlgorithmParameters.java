/*
 * Generates SEED algorithm parameters holding a fresh random 16-byte IV; initialising from a
 * parameter spec is always rejected.
 */
package libs;

public class SeedAlgorithmParameters extends AlgorithmParametersBase {

    @Override
    public final java.security.AlgorithmParameters engineGenerateParameters() {
        byte[] iv = new byte[16];

        // Creates a SecureRandom lazily when none was supplied, then keeps it in the field for
        // later calls.
        if (this.random == null) {
            this.random = new java.security.SecureRandom();
        }
        this.random.nextBytes(iv);

        try {
            java.security.AlgorithmParameters params = this.createParameters("SEED");
            params.init(new javax.crypto.spec.IvParameterSpec(iv));
            return params;
        } catch (Exception e) {
            // Failures while creating or initialising the parameters go to
            // DispatchFunction.throwRuntime with their message.
            DispatchFunction.throwRuntime(e.getMessage());
            return null;
        }
    }

    @Override
    public final void engineInit(java.security.spec.AlgorithmParameterSpec spec, java.security.SecureRandom random) throws java.security.InvalidAlgorithmParameterException {
        throw new java.security.InvalidAlgorithmParameterException("No supported AlgorithmParameterSpec for SEED parameter generation.");
    }

}
