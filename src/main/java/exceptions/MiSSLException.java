package exceptions;

/**
 * A TLS handshake or certificate failure while talking to a server. Unchecked, so it passes
 * through request code that declares no exceptions, up to the screen that offers the user a way
 * around it.
 */
public class MiSSLException extends RuntimeException {

	public MiSSLException(String message) {
		super(message);
	}
}
