package libs;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * AppLogger under its other name, with the short level methods its callers use, and the platform
 * hooks of the HTTP client (log sink and TLS context).
 */
public class Logger3 extends AppLogger {

    public static final Logger3 instance = new Logger3();
    public static final Logger3 current = instance;

    public static void debug(String tag, String message) {
        debugTagged(tag, message);
    }

    public static void debug(String tag, String label, String message) {
        debugTagged(tag, label + " " + message);
    }

    public static void errorDetails(String tag, String label, String message) {
        errorTagged(tag, label + " " + message);
    }

    public static void logFailure(String tag, String label, String message) {
        errorTagged(tag, label + " " + message);
    }

    public static void logError(String tag, String message) {
        errorTagged(tag, message);
    }

    public static void verbose(String tag, String message) {
        android.util.Log.v(tag, message);
        enqueue("V", tag, message, null);
    }

    public static void info(String tag, String message) {
        infoTagged(tag, message);
    }

    public static void i(String tag, String message) {
        infoTagged(tag, message);
    }

    public static void warn(String tag, String message) {
        warnTagged(tag, message);
    }

    public static void error(String tag, String message) {
        errorTagged(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        errorWithThrowable(tag, message, t);
    }

    public static void logException(String tag, String message, Throwable t) {
        errorWithThrowable(tag, message, t);
    }

    /** tag, then "label message". */
    public static void errorWithDetail(String tag, String label, String message) {
        errorDetails(tag, label, message);
    }

    public static void errorWithTag(String tag, String label, String message) {
        errorTagged(tag, label + " " + message);
    }

    public static void value(String tag, String name, int value) {
        debugTagged(tag, name + " = " + value);
    }

    /** Queues a debug line for the log file only. */
    public static void enqueue(String tag, String message) {
        enqueue("D", tag, message, null);
    }

    /** Level 4 is info, 5 warning, anything else debug. */
    public void log(int level, String message, Throwable t) {
        if (level == 5) {
            warnTagged("Http", t == null ? message : message + " " + t);
        } else if (level == 4) {
            infoTagged("Http", t == null ? message : message + " " + t);
        } else {
            debugTagged("Http", t == null ? message : message + " " + t);
        }
    }

    public static SSLContext newSslContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No TLS: " + e, e);
        }
    }
}
