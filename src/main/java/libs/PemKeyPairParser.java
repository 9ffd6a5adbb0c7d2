package libs;

/**
 * Parses the body of a PEM private key block into its public and private key infos.
 */
public interface PemKeyPairParser {
    /**
     * Returns the key pair that the given encoded bytes hold.
     */
    KeyPairHolder create(byte[] key);
}
