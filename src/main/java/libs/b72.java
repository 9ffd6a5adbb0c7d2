package libs;

/**
 * Parses the body of a PEM private key block into its public and private key infos.
 */
public interface b72 {
    a72 e(byte[] encoded);
}
