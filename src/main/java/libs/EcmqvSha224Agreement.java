/*
 * Sets up the KDF generator base as ECMQVwithSHA224CKDF over an MqvAgreement.
 */
package libs;

public class EcmqvSha224Agreement extends KdfGeneratorBase {
    public EcmqvSha224Agreement() {
        super("ECMQVwithSHA224CKDF", new MqvAgreement(), new ColorPalette(new DsBuffer()));
    }
}
