/*
 * Configures BaseHmacProvider with name HMACSHA512, 512 and new SecureRandomParams.
 */
package libs;

public class HmacSha512 extends BaseHmacProvider {

    public HmacSha512() {
        super("HMACSHA512",512,new SecureRandomParams());
    }
}
