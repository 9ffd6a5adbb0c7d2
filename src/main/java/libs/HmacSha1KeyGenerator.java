/*
 * Sets up BaseHmacProvider for HMACSHA1 with size 160 and new SecureRandomParams.
 */
package libs;

public class HmacSha1KeyGenerator extends BaseHmacProvider {
    public HmacSha1KeyGenerator() {
        super("HMACSHA1", 160, new SecureRandomParams());
    }
}
