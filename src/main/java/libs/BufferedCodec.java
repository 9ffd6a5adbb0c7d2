/*
 * Cipher base fixed to a BufferedStream over a FixedBuffer of size 512.
 */
package libs;

public class BufferedCodec extends CipherBase2 {
    public BufferedCodec() {
        super((Digest4) new BufferedStream(new FixedBuffer(512)));
    }
}
