package libs;

public interface BlockCipherFactory {
    /**
     * Returns a BlockCipher keyed with the given bytes.
     */
    BlockCipher create(byte[] key);
}
