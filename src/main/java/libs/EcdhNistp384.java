package libs;

/** ecdh-sha2-nistp384: ECDH over secp384r1 paired with SHA-384. */
public class EcdhNistp384 extends EcdhKeyExchange {
    public EcdhNistp384() {
        super("secp384r1", "SHA-384");
    }
}
