package libs;

/**
 * Base64 text that can't be decoded (LibUtils.decodeBytes wraps the decoder's IOException in it).
 */
public class DecodeException4 extends Exception {
    public DecodeException4(Throwable cause) {
        super(cause);
    }
}
