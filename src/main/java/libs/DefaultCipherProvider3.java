package libs;

/**
 * Wraps a Blowfish engine in a CMac and adds no behaviour.
 */
public class DefaultCipherProvider3 extends CipherBase2 {

    public DefaultCipherProvider3() {
        super(new CMac(new BlowfishCipher()));
    }


}
