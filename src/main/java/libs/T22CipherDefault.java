/*
 * A BaseCipher built on a Dispatcher created with the byte 25.
 */
package libs;

public class T22CipherDefault extends BaseCipher {

    public static final int DEFAULT_FLAG = 0;

    public T22CipherDefault() {
        super(new Dispatcher((byte) 25));
    }
}
