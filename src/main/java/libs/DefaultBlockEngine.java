/*
 * Builds a BufferedCodec2 around an AesEngine wrapped in a BufferConfig, passing 16 to the base
 * constructor.
 */
package libs;

public class DefaultBlockEngine extends BufferedCodec2
{
	public DefaultBlockEngine()
	{
		super(new BufferConfig(new AesEngine()), 16);
	}
}
