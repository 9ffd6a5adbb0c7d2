/*
 * Binds the ECCDHwithSHA1KDF name to an EcdhAgreement and a fixed source.
 */
package libs;

public class EcdhSha1KdfAgreement extends KdfGeneratorBase {
    public EcdhSha1KdfAgreement() {
        super("ECCDHwithSHA1KDF", new EcdhAgreement((byte) 1), new ColorPalette(new DefaultSource()));
    }
}
