/*
 * Builds a CipherBase2 over a BufferedStream that wraps FixedBuffer(288).
 */
package libs;

public class LongKeyEngine extends CipherBase2 {
    public LongKeyEngine() {
        super((Digest4) new BufferedStream(new FixedBuffer(288)));
    }
}
