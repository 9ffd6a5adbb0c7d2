/*
 * Configures BaseHmacProvider with the name "RC5", 128 and SecureRandomParams.
 */
package libs;

public class RC5Cipher extends BaseHmacProvider {

    public RC5Cipher() {
        super("RC5", 128, new SecureRandomParams());
    }
}
