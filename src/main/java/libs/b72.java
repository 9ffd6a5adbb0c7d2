package libs;

/**
 * Parses the body of a PEM private key block into its public and private key infos.
 */
public interface b72 {
    KeyPairHolder e(byte[] encoded);
}
