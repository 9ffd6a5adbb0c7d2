/*
 * Supplies the name ECDHC and the shared AesCmacProvider configuration to ECKeyFactory.
 */
package libs;

public class EcdhcAgreement extends ECKeyFactory {
    public EcdhcAgreement() {
        super("ECDHC", AesCmacProvider.CONFIGURATION);
    }
}
