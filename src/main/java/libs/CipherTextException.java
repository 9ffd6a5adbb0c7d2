package libs;

/**
 * Cipher text that fails its padding or integrity check.
 */
public class CipherTextException extends RuntimeException {

    public CipherTextException(String message) {
        super(message);
    }
}
