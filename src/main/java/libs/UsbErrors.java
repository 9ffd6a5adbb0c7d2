package libs;

import java.io.InterruptedIOException;

/**
 * Failure of a USB bulk transfer.
 */
public final class UsbErrors {
    private UsbErrors() {
    }

    /** Logs the failed transfer and throws, with the errno suffix appended to the message. */
    public static void handleFailure(String message, String errnoSuffix, int timeout) throws InterruptedIOException {
        String text = message.concat(errnoSuffix);
        AppLogger.errorTagged("UsbBulkStream", text + " (timeout " + timeout + " ms)");
        throw new InterruptedIOException(text);
    }
}
