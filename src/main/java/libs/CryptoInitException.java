package libs;

/** An EncFS volume's key material could not be set up or read from its config. */
public class CryptoInitException extends Exception {
    public CryptoInitException(String message) {
        super(message);
    }

    public CryptoInitException(Throwable cause) {
        super(cause);
    }
}
