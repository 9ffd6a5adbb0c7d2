package libs;

/** The public and private halves of a key pair read from an encoded private key. */
public final class KeyPairHolder {
    public final PublicKeyRecord publicKey;
    public final PrivateKeyRecord privateKey;

    public KeyPairHolder(PublicKeyRecord publicKey, PrivateKeyRecord privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }
}
