/*
 * Binds CipherBase2 to a Ripemd128Digest inside a BufferedStream, cast to Digest4.
 */
package libs;

public class DigestCipher extends CipherBase2 {
    public DigestCipher() {
        super((Digest4)new BufferedStream(new Ripemd128Digest()));
    }
}
