package libs;

/**
 * Configured around a SHA-256 digest.
 */
public class KeyDerivation256 extends BaseCipher {
    public KeyDerivation256() {
        super(new BufferConfig(new Sha256Digest()), 2, 1, 256, 16);
    }
}
