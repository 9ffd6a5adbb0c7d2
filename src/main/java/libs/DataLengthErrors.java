package libs;

/**
 * Throws the error of a buffer too short for the data (an unchecked IllegalStateException).
 */
public final class DataLengthErrors {

    private DataLengthErrors() {
    }

    public static void raise(String message) {
        throw new IllegalStateException(message);
    }
}
