package libs;

/**
 * The SALSA20 Cipher: the Salsa20 engine with an 8-byte IV.
 */
public class Salsa20Cipher extends StreamCipherBase {
    public Salsa20Cipher() {
        super(new StreamCipherEngine(), 8, -1, -1);
    }
}
