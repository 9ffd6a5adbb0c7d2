package libs;

/** ecdh-sha2-nistp256: ECDH over secp256r1 paired with SHA-256. */
public class EcdhNistp256 extends EcdhKeyExchange {
    public EcdhNistp256() {
        super("secp256r1", "SHA-256");
    }
}
