/*
 * Sets up the base client with a new DsBuffer, EcNrSigner and DualModeCodec.
 */
package libs;

public class DefaultEngine7 extends BaseClient {

    public DefaultEngine7() {
        super(new DsBuffer(), new EcNrSigner(), new DualModeCodec((byte) 12));
    }
}
