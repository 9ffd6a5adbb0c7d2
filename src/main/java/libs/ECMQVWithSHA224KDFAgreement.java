/*
 * Pairs the name ECMQVwithSHA224KDF with an MqvAgreement and a ColorPalette wrapping a DsBuffer.
 */
package libs;

public class ECMQVWithSHA224KDFAgreement
extends KdfGeneratorBase {
    public ECMQVWithSHA224KDFAgreement() {
        super("ECMQVwithSHA224KDF", new MqvAgreement(), new ColorPalette(new DsBuffer()));
    }
}
