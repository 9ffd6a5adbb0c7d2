/*
 * Sets up CipherBase2 with a CbcMac over a 1024-bit Threefish block engine.
 */
package libs;

public class BufferedSink extends CipherBase2 {
    public BufferedSink() {
        super(new CbcMac(new BcBlockEngine(new org.bouncycastle.crypto.engines.ThreefishEngine(1024))));
    }
}
