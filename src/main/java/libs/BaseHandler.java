/*
 * Sets up BaseCipher with a MultiFunction built from mode byte 5.
 */
package libs;

public class BaseHandler extends BaseCipher {
    public static final int DEFAULT_VALUE = 0;

    public BaseHandler() {
        super(new MultiFunction((byte) 5));
    }
}
