package libs;

import java.io.IOException;
import java.security.spec.InvalidKeySpecException;

/**
 * Reports of conditions that callers recover from (logged), and throw helpers for key specs and IO.
 */
public final class Diagnostics {

    private static final String TAG = "Diagnostics";

    public final int kind;

    public Diagnostics(byte kind) {
        this.kind = kind;
    }

    public static void report(String message) {
        AppLogger.errorTagged(TAG, message);
    }

    public static void report(int value, String prefix) {
        AppLogger.errorTagged(TAG, prefix + value);
    }

    public static void reportNull(String message) {
        AppLogger.errorTagged(TAG, message);
    }

    public static void reportInterrupted() {
        AppLogger.errorTagged(TAG, "Interrupted");
    }

    /** A named resource was not found. */
    public static void markMissing() {
        AppLogger.errorTagged(TAG, "Resource not found");
    }

    public static void throwInvalidKeySpec(String message) throws InvalidKeySpecException {
        throw new InvalidKeySpecException(message);
    }

    public static void throwIoWithValue(Object value, String prefix) {
        throw Diagnostics.<RuntimeException>sneaky(new IOException(prefix + value));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
