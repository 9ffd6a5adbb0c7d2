/*
 * Binds the ECMQVwithSHA512KDF name to an MqvAgreement and a ColorPalette built over an LtBuffer.
 */
package libs;

public class ECMQVWithSha512KdfAgreement extends KdfGeneratorBase {
    public ECMQVWithSha512KdfAgreement() {
        super("ECMQVwithSHA512KDF", new MqvAgreement(), new ColorPalette(new LtBuffer()));
    }
}
