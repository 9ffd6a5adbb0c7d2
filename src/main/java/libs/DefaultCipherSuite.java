/*
 * A BaseClient assembled from a new DsBuffer, a DefaultAuth of kind 4 and a DualModeCodec of kind
 * 11.
 */
package libs;

public class DefaultCipherSuite extends BaseClient {
    public DefaultCipherSuite() {
        super(new DsBuffer(), new DefaultAuth((byte) 4), new DualModeCodec((byte) 11));
    }
}
