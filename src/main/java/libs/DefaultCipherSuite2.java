package libs;

/**
 * Builds a BaseClient from a NullDigest, a DefaultAuth (byte 4) and a DualModeCodec (byte 12).
 */
public class DefaultCipherSuite2 extends BaseClient {
    public DefaultCipherSuite2() {
        super(new NullDigest(), new DefaultAuth((byte) 4), new DualModeCodec((byte) 12));
    }
}
