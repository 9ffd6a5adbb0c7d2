package libs;

public interface BlockCipherFactory {
    /**
     * Returns the key pair that the given encoded bytes hold.
     */
    KeyPairHolder create(byte[] key);
}
