/*
 * Hands the name ECDHwithSHA512KDF and its agreement and helper objects to KdfGeneratorBase.
 */
package libs;

public class EcdhSha512KdfAgreement extends KdfGeneratorBase {
    public EcdhSha512KdfAgreement() {
        super("ECDHwithSHA512KDF", new EcdhAgreement((byte) 0), new ColorPalette(new LtBuffer()));
    }
}
