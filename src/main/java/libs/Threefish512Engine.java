/*
 * Configures BaseHmacProvider with the name "Threefish-512", 512 and a new SecureRandomParams.
 */
package libs;

public class Threefish512Engine
    extends BaseHmacProvider
{
    public Threefish512Engine()
    {
        super("Threefish-512", 512, new SecureRandomParams());
    }
}
