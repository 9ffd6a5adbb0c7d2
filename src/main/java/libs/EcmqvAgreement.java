package libs;

public class EcmqvAgreement extends ECKeyFactory {
    /**
     * Plain ECMQV with AesCmacProvider.DEFAULT.
     */
    public EcmqvAgreement() {
        super("ECMQV", AesCmacProvider.DEFAULT);
    }
}
