/*
 * Buffered codec set up to run over a new default cipher instance.
 */
package libs;

public class DefaultEngine6 extends BufferedCodec2 {

    public DefaultEngine6() {
        super(new DefaultCipher());
    }

}
