/*
 * A BaseCipher built around a Dispatcher created with the byte 24.
 */
package libs;

public class DefaultCipherSettings extends BaseCipher {

    public DefaultCipherSettings() {
        super(new Dispatcher((byte) 24));
    }

    public static final int ZERO = 0;
}
