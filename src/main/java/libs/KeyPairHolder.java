package libs;

/** The public and private halves of a key pair read from an encoded private key. */
public final class KeyPairHolder {
    public final PairSequence publicKey;
    public final PrivateKeyInfo privateKey;

    public KeyPairHolder(PairSequence publicKey, PrivateKeyInfo privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }
}
