package libs;

public class EcdhcKeyAgreement extends KdfGeneratorBase {
	/**
	 * Passes the algorithm name "ECDHC", the cofactor ECDH agreement and no KDF to the base class.
	 */
	public EcdhcKeyAgreement() {
		super("ECDHC", new EcdhAgreement((byte) 1), null);
	}
}
