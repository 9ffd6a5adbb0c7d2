package libs;

/**
 * A key pair read from a PEM private key block: the public key info and the private key info.
 */
public final class a72 {
    public final PairSequence publicKeyInfo;
    public final PrivateKeyInfo privateKeyInfo;

    public a72(PairSequence publicKeyInfo, PrivateKeyInfo privateKeyInfo) {
        this.publicKeyInfo = publicKeyInfo;
        this.privateKeyInfo = privateKeyInfo;
    }
}
