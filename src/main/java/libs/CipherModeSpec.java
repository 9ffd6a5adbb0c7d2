package libs;

/**
 * Makes the AEAD cipher registered under an AES mode name: kind 0 AES-CCM, kind 1 AES-GCM, each a
 * new AesCipherEngine of that kind.
 */
public final class CipherModeSpec implements Provider3 {
    public final byte kind;

    public CipherModeSpec(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        return new AesCipherEngine(kind);
    }
}
