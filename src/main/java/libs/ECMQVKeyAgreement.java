package libs;

public class ECMQVKeyAgreement extends AgreementBase {

	public ECMQVKeyAgreement() {
		// This only passes the name "ECMQV" and the shared AesCmacProvider instance to
		// AgreementBase.
		super("ECMQV", AesCmacProvider.INSTANCE);
	}
}
