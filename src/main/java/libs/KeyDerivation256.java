package libs;

/**
 * PBE cipher with SHA-1 (PKCS#12 key derivation) and a 256-bit AES key in CBC mode (16-byte IV).
 */
public class KeyDerivation256 extends BaseCipher {
    public KeyDerivation256() {
        super(new BufferConfig(new AesEngine()), 2, 1, 256, 16);
    }
}
