/*
 * Sets up BaseHmacProvider with the name SHACAL-2, 128 and new SecureRandomParams.
 */
package libs;

public class Shacal2Cipher extends BaseHmacProvider {
    public Shacal2Cipher() {
        super("SHACAL-2", 128, new SecureRandomParams());
    }
}
