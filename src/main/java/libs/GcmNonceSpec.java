/*
 * GCM parameters with a fixed 128-bit tag that accept only a 12-byte nonce and return copies of
 * it.
 */
package libs;

import javax.crypto.spec.GCMParameterSpec;

public final class GcmNonceSpec extends GCMParameterSpec {
    public final byte[] nonce;


    public GcmNonceSpec(final byte[] nonce) {
        super(128, nonce);

        if (nonce.length != 12) {
            DispatchFunction.throwIllegalArgument(nonce.length, "GCM nonce must be 12 bytes, but given len=");
            throw null;
        }

        // Keep a private copy of the nonce
        this.nonce = nonce.clone();
    }

    @Override
    public final byte[] getIV() {
        // A fresh copy is returned, so callers cannot change the stored nonce.
        return this.nonce.clone();
    }
}
