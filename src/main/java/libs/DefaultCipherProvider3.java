package libs;

/**
 * Wraps a CipherCore in a CipherWrapper and adds no behaviour.
 */
public class DefaultCipherProvider3 extends CipherBase2 {

    public DefaultCipherProvider3() {
        super(new CipherWrapper(new CipherCore()));
    }


}
