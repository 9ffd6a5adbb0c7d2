/*
 * Fixed BaseClient setup: two LtBuffer instances, a DefaultAuth over a wrapped LtBuffer with byte
 * 4, and a DualModeCodec with byte 12.
 */
package libs;

public class DefaultCipherEngine4
        extends BaseClient {
    public DefaultCipherEngine4() {
        super(
                new LtBuffer(),
                new DefaultAuth(
                        new SerializerWrapper(
                                new LtBuffer()), (byte) 4),
                new DualModeCodec((byte) 12));
    }
}
