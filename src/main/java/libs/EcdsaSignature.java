/*
 * Fixes the algorithm name ECDSA and the AesCmacProvider configuration for ECKeyFactory.
 */
package libs;

public class EcdsaSignature extends ECKeyFactory {
    public EcdsaSignature() {
        super("ECDSA", AesCmacProvider.CONFIGURATION);
    }
}
