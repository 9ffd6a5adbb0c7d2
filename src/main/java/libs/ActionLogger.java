package libs;

/**
 * Logs a failure that the caller recovers from.
 */
public final class ActionLogger {

    private ActionLogger() {
    }

    public static void report(Throwable t) {
        AppLogger.errorWithThrowable("MiX", String.valueOf(t.getMessage()), t);
    }
}
