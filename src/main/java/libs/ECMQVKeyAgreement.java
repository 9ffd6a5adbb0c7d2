package libs;

public class ECMQVKeyAgreement extends ECKeyFactory {

	public ECMQVKeyAgreement() {
		// This only passes the name "ECMQV" and the shared AesCmacProvider instance to
		// ECKeyFactory.
		super("ECMQV", AesCmacProvider.CONFIGURATION);
	}
}
