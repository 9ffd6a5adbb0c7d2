package libs;

import java.io.IOException;
import java.security.SignatureException;

/**
 * Throw helpers: each call ends in the exception its name tells, so callers need no throws clause.
 */
public final class Errors {

    private Errors() {
    }

    public static void fail(String message) {
        throw Errors.<RuntimeException>sneaky(new IOException(message));
    }

    public static void unsupported() {
        throw new UnsupportedOperationException();
    }

    public static void invalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void invalidValue(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void invalidInput() {
        throw new IllegalArgumentException("Invalid input");
    }

    public static void throwSignature(Exception e) {
        throw Errors.<RuntimeException>sneaky(new SignatureException(e.getMessage(), e));
    }

    /** An IOException as it is; anything else wrapped in one. */
    public static RuntimeException wrap(Throwable t) {
        throw Errors.<RuntimeException>sneaky(t instanceof IOException ? t : new IOException(t.getMessage(), t));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
