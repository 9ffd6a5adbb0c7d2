/*
 * Builds the base with a BufferedStream over a FixedBuffer of 384, cast to Digest4.
 */
package libs;

public class Sha384Provider extends CipherBase2 {
    public Sha384Provider() {
        super((Digest4) new BufferedStream(new FixedBuffer(384)));
    }
}
