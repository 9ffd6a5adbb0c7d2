/*
 * Wires ECMQVwithSHA1CKDF to a new MqvAgreement and a ColorPalette that wraps a DefaultSource.
 */
package libs;

public class EcmqvSha1Agreement extends KdfGeneratorBase {
    public EcmqvSha1Agreement() {
        super("ECMQVwithSHA1CKDF", new MqvAgreement(), new ColorPalette(new DefaultSource()));
    }
}
