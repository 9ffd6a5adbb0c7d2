/*
 * A BaseCipher whose only setup is a Dispatcher built with byte 18.
 */
package libs;

public class SimpleCipher extends BaseCipher {
    public final static int VALUE = 0;
    public SimpleCipher() {
        super(new Dispatcher((byte) 18));
    }
}
