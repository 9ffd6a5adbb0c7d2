/*
 * Holds key-derivation inputs: iteration count, key length, salt, and a raw key kept as nonce.
 */
package libs;

import java.security.spec.AlgorithmParameterSpec;

public final class KeyDerivationParams implements AlgorithmParameterSpec {
    public final byte[] salt;
    public final byte[] nonce;
    public final int iterations;
    public final byte[] extra;
    public final int keyLength;

    /**
     * Salt and rawKey are copied, so later changes to the caller's arrays do not alter these
     * params; null inputs stay null. extra is always null.
     */
    public KeyDerivationParams(final int iterations, int keySize, final byte[] salt, final byte[] rawKey) {
        if (salt != null) {
            this.salt = new byte[salt.length];
            java.lang.System.arraycopy(salt, 0, this.salt, 0, salt.length);
        } else {
            this.salt = null;
        }

        if (rawKey != null) {
            this.nonce = new byte[rawKey.length];
            java.lang.System.arraycopy(rawKey, 0, this.nonce, 0, rawKey.length);
        } else {
            this.nonce = null;
        }

        this.iterations = iterations;
        this.extra = null;
        this.keyLength = keySize;
    }
}
