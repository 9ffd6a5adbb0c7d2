/*
 * A BaseCipher set up with a MultiFunction built from mode 0, and nothing else.
 */
package libs;

public class DefaultSettings5 extends BaseCipher {
    public static final int DEFAULT_MODE = 0;

    public DefaultSettings5() {
        super(new MultiFunction((byte) 0));
    }
}
