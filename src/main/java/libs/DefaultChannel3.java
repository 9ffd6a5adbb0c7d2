/*
 * Client built from a new DsBuffer and a DefaultAuth of kind 2 that wraps its own DsBuffer.
 */
package libs;

public class DefaultChannel3 extends BaseClient
{
    public DefaultChannel3()
    {
        super(new DsBuffer(), new DefaultAuth(new SerializerWrapper(new DsBuffer()), (byte) 2));
    }
}
