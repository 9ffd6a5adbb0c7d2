package libs;

import java.security.GeneralSecurityException;

/**
 * Exception indicating a problem occurred while performing a cryptographic operation.
 */
public final class CryptoException extends ServerException
{
    /**
     * Creates a new crypto exception with a specified message string
     */
    public CryptoException(String message)
    {
        super(message);
    }
    
    /**
     * Creates a new crypto exception wrapping e.
     */
    public CryptoException(GeneralSecurityException e)
    {
        // Lets a checked GeneralSecurityException be rethrown as this ServerException type.
        super(e);
    }
}
