package libs;

/**
 * Fixed setup: DefaultAuth over a DefaultHasher, each part with its own DefaultSource.
 */
public class DefaultCryptoEngine extends BaseClient
{
	public DefaultCryptoEngine()
	{
		super(new DefaultSource(), new DefaultAuth(new DefaultHasher(new DefaultSource()), (byte) 2));
	}
}
