/*
 * Builds a BaseClient from a DefaultSerializer, an EcNrSigner and a DualModeCodec created with the
 * byte 12.
 */
package libs;

public class DefaultConfig6 extends BaseClient {
    public DefaultConfig6() {
        super(new DefaultSerializer(), new EcNrSigner(), new DualModeCodec((byte) 12));
    }
}
