package libs;

/**
 * Thrown when the input APK is malformed.
 */
public final class MalformedApkException extends Exception {

    /**
     * Used when the input cannot be opened as a ZIP archive; the cause is kept.
     */
    public MalformedApkException(LibraryException4 cause) {
        super("Malformed APK: not a ZIP archive", cause);
    }

    public MalformedApkException(java.lang.String message) {
        super(message);
    }
}
