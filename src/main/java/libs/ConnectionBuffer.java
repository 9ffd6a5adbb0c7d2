/*
 * A BaseCipher whose constructor passes a BufferConfig built on a new CacheStore and the value
 * 128.
 */
package libs;

public class ConnectionBuffer
  extends BaseCipher
{
  public ConnectionBuffer()
  {
    super(new BufferConfig(new CacheStore()), 128);
  }
}
