/*
 * Builds a BaseClient from a fresh LtBuffer, EcNrSigner and DualModeCodec.
 */
package libs;

public class DefaultEngine extends BaseClient {
    public DefaultEngine() {
        super(new LtBuffer(), new EcNrSigner(), new DualModeCodec((byte) 12));
    }
}
