/*
 * Configures the base provider with the name SipHash, 128 and fresh SecureRandomParams.
 */
package libs;

public class SipHashProvider extends BaseHmacProvider {

    public SipHashProvider() {
        super("SipHash", 128, new SecureRandomParams());
    }

}
