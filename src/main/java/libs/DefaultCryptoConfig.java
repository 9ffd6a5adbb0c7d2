/*
 * Builds a BaseClient from a DefaultSerializer, a DefaultAuth over a wrapped serializer, and a
 * DualModeCodec.
 */
package libs;

public class DefaultCryptoConfig extends BaseClient {
    public DefaultCryptoConfig() {
        super(new DefaultSerializer(), new DefaultAuth(new SerializerWrapper(new DefaultSerializer()), (byte) 4), new DualModeCodec((byte) 12));
    }
}
