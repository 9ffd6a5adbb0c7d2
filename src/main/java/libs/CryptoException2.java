/*
 * Checked exception carrying a message and, in the second form, the exception that caused it.
 */
package libs;

public class CryptoException2 extends Exception {

    public CryptoException2(java.lang.String message) {
        super(message);
    }

    public CryptoException2(java.lang.String message, Exception cause) {
        super(message, cause);
    }
}
