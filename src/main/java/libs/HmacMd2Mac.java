/*
 * Configures the base HMAC provider with the name HMACMD2, 128 and new SecureRandomParams.
 */
package libs;

public class HmacMd2Mac extends BaseHmacProvider
{
    public HmacMd2Mac()
    {
        super("HMACMD2", 128, new SecureRandomParams());
    }
}
