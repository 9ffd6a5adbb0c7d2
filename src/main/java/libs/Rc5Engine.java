/*
 * Builds a provider by passing "RC5-64", 256 and new SecureRandomParams to BaseHmacProvider.
 */
package libs;

public class Rc5Engine extends BaseHmacProvider {
    public Rc5Engine() {
        super("RC5-64", 256, new SecureRandomParams());
    }
}
