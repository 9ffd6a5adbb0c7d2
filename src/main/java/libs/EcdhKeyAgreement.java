/*
 * Key agreement generator that configures KdfGeneratorBase with an ECDH agreement, its algorithm
 * name and a serializer-backed palette.
 */
package libs;

public class EcdhKeyAgreement extends KdfGeneratorBase {

    public EcdhKeyAgreement() {
        super("ECDHwithSHA256CKDF", new EcdhAgreement((byte) 1), new ColorPalette(new DefaultSerializer()));
    }
}
