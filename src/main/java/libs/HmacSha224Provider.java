/*
 * Sets up BaseHmacProvider with the name HMACSHA224, 224 and new SecureRandomParams.
 */
package libs;

public class HmacSha224Provider extends BaseHmacProvider {
    public HmacSha224Provider() {
        super("HMACSHA224", 224, new SecureRandomParams());
    }
}
