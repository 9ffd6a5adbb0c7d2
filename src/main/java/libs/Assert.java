package libs;

/**
 * Argument checks that fail with the standard exception.
 */
public final class Assert {
    private Assert() {
    }

    /** Throws NullPointerException with the message; for a value that must not be null. */
    public static void failNull(String message) {
        throw new NullPointerException(message);
    }
}
