/*
 * Gives KdfGeneratorBase the name ECDHwithSHA224KDF, an EcdhAgreement and a DsBuffer wrapped in
 * ColorPalette.
 */
package libs;

public class EcdhSha224KdfFactory extends KdfGeneratorBase {
	public EcdhSha224KdfFactory() {
		super("ECDHwithSHA224KDF", new EcdhAgreement((byte) 0), new ColorPalette(new DsBuffer()));
	}
}
