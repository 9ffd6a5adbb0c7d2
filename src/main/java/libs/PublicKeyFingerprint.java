/*
 * Wraps a public key's encoded bytes so that keys compare and hash by byte content, for example as
 * set or map keys.
 */
package libs;

import java.security.PublicKey;

public final class PublicKeyFingerprint {
    public final byte[] encodedKey;

    public PublicKeyFingerprint(PublicKey publicKey) {
        PublicKeyData publicKeyData = PublicKeyData.from(publicKey);
        byte[] bytes = (byte[]) publicKeyData.data;
        this.encodedKey = bytes;
    }

    @Override
    public final boolean equals(java.lang.Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PublicKeyFingerprint)) {
            return false;
        }
        byte[] thisKey = encodedKey;
        PublicKeyFingerprint otherKeyFingerprint = (PublicKeyFingerprint) o;
        byte[] otherKey = otherKeyFingerprint.encodedKey;
        return DeviceInfo.bytesEqual(thisKey, otherKey);
    }

    @Override
    public final int hashCode() {
        return DeviceInfo.hashOf(this.encodedKey);
    }

    /**
     * The array is stored as given, so changing it afterwards changes equals and hashCode.
     */
    public PublicKeyFingerprint(byte[] encodedKey) {
        this.encodedKey = encodedKey;
    }
}
