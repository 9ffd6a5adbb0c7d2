package libs;

// Custom exception containing an integer error code.
public final class ErrorCodeException extends Exception {
    // Error code as a signed 32-bit integer (Java int).
    public final int code;

    // Constructs an exception with the given error code.
    public ErrorCodeException(int code) {
        // The code is kept exactly as given; no range is checked.
        this.code = code;
    }
}
