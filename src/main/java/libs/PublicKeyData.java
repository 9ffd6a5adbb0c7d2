package libs;

import java.security.PublicKey;

/** A public key's encoded form (its X.509 SubjectPublicKeyInfo, as getEncoded gives it). */
public final class PublicKeyData {
    public final byte[] data;

    private PublicKeyData(byte[] data) {
        this.data = data;
    }

    public static PublicKeyData from(PublicKey publicKey) {
        return new PublicKeyData(publicKey.getEncoded());
    }
}
