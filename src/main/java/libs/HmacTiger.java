/*
 * Configures BaseHmacProvider with the name HMACTIGER, 192 and SecureRandomParams.
 */
package libs;

public class HmacTiger extends BaseHmacProvider {
    public HmacTiger() {
        super("HMACTIGER", 192, new SecureRandomParams());
    }
}
