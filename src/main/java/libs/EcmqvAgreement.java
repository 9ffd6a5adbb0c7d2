/*
 * Hands the name ECMQV and a shared configuration to ECKeyFactory.
 */
package libs;

public class EcmqvAgreement extends ECKeyFactory {
    /**
     * Plain ECMQV with AesCmacProvider.CONFIGURATION.
     */
    public EcmqvAgreement() {
        super("ECMQV", AesCmacProvider.CONFIGURATION);
    }
}
