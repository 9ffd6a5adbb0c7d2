/*
 * Binds the name "ECDHwithSHA1KDF" to an EcdhAgreement and a ColorPalette-wrapped DefaultSource.
 */
package libs;

public class EcdhWithSha1KdfCipher extends KdfGeneratorBase {

    public EcdhWithSha1KdfCipher() {
        super("ECDHwithSHA1KDF", new EcdhAgreement((byte) 0), new ColorPalette(
                new DefaultSource()));
    }

}
