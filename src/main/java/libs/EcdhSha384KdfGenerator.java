package libs;

/**
 * Key agreement using ECDH with a SHA-384 based key derivation function.
 */
public class EcdhSha384KdfGenerator extends KdfGeneratorBase {
	
	/**
	 * Takes no arguments; the agreement and the SHA-384 digest are fixed here.
	 */
	public EcdhSha384KdfGenerator() {
		super("ECDHwithSHA384KDF", new EcdhAgreement((byte) 0), new ColorPalette(new BinaryReader()));
	}
	
}
