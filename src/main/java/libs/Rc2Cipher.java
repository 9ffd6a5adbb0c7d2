/*
 * Passes the base provider the name RC2, 128 and new SecureRandomParams.
 */
package libs;

public class Rc2Cipher extends BaseHmacProvider {
    public Rc2Cipher() {
        super("RC2", 128, new SecureRandomParams());
    }
}
