/*
 * Exception that always carries a fixed message saying that packing obsolete frames is not
 * supported.
 */
package libs;

public final class UnsupportedFrameException extends AppException2 {
    public UnsupportedFrameException() {
        super("Packing Obselete frames is not supported");
    }
}
