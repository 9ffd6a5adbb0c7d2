/*
 * Provider registered as RC4 with size 128 and secure random parameters.
 */
package libs;

public class Rc4Provider extends BaseHmacProvider
{
    public Rc4Provider()
    {
        super("RC4", 128, new SecureRandomParams());
    }
}
