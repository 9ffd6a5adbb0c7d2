/*
 * Key-exchange exception whose constructors each forward an AlertDescription, message and cause,
 * or a bare message or throwable, to CodedIOException.
 */
package libs;

import java.security.GeneralSecurityException;

public final class KeyExchangeException extends CodedIOException {
    /**
     * Created once when the class loads, from the byte 18.
     */
    public static final RecycleHelper CODE = new RecycleHelper((byte) 18);

    public KeyExchangeException() {
        // The no-argument form reports PROTOCOL_ERROR with no message and no cause.
        super(AlertDescription.PROTOCOL_ERROR, null, null);
    }

    public KeyExchangeException(GeneralSecurityException generalSecurityException) {
        super(AlertDescription.KEY_EXCHANGE_FAILED, null, generalSecurityException);
    }

    public KeyExchangeException(String str) {
        super(str);
    }

    public KeyExchangeException(Throwable th) {
        super(th);
    }

    public KeyExchangeException(AlertDescription alertDescription, String str) {
        super(alertDescription, str, null);
    }

    /**
     * An argument typed as a GeneralSecurityException picks the more specific overload above, so
     * this one adds the fixed certificate-check message.
     */
    public KeyExchangeException(Exception exc) {
        super(AlertDescription.KEY_EXCHANGE_FAILED, "KeyExchange certificate check failed", exc);
    }
}
