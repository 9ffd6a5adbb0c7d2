package libs;

public class EcdhcKeyAgreement extends KeyAgreementBase {
	/**
	 * Passes the algorithm name "ECDHC" and AesCmacProvider.DEFAULT to the base class.
	 */
	public EcdhcKeyAgreement() {
		super("ECDHC", AesCmacProvider.DEFAULT);
	}
}
