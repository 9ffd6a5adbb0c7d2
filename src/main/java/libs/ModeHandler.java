package libs;

/**
 * kind 9: made when an SSH context is built; it seeds the shared secure random source so the
 * first key exchange does not pay for it.
 */
public final class ModeHandler {
    public final byte kind;

    public ModeHandler(byte kind) {
        this.kind = kind;
        if (kind == 9) {
            try {
                CryptoUtils.secureRandom().nextInt();
            } catch (java.security.NoSuchAlgorithmException e) {
                LimbOps.log(4, "No secure random source", e);
            }
        }
    }
}
