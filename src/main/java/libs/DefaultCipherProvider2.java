/*
 * Supplies CipherBase2 with a BufferedStream wrapping a fresh LtBuffer, cast to Digest4.
 */
package libs;

public class DefaultCipherProvider2 extends CipherBase2 {

    public DefaultCipherProvider2() {
        super((Digest4) new BufferedStream(new LtBuffer()));
    }

}
