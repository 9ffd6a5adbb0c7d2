package libs;

/**
 * Fixed setup: DefaultAuth over a SerializerWrapper, each part with its own DefaultSource.
 */
public class DefaultCryptoEngine extends BaseClient
{
	public DefaultCryptoEngine()
	{
		super(new DefaultSource(), new DefaultAuth(new SerializerWrapper(new DefaultSource()), (byte) 2));
	}
}
