package libs;

public class EcdhSha512KdfAgreement extends KdfGeneratorBase {
    public EcdhSha512KdfAgreement() {
        super("ECDHwithSHA512KDF", new EcdhAgreement((byte) 0), new DefaultAuth(new Sha512Hash(), (byte) 7));
    }
}
