/*
 * Sets up the HMAC base as HMACKECCAK288, with size 288 and SecureRandomParams.
 */
package libs;

public class HmacKeccak288 extends BaseHmacProvider {
    public HmacKeccak288() {
        super("HMACKECCAK288", 288, new SecureRandomParams());
    }
}
