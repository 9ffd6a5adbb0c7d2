package libs;

/**
 * AppLogger under its other name, with short level methods; extra arguments are joined with spaces.
 */
public class Logger extends AppLogger {

    private static String join(String first, String... rest) {
        StringBuilder sb = new StringBuilder(first == null ? "null" : first);
        for (String s : rest) {
            sb.append(' ').append(s);
        }
        return sb.toString();
    }

    public static void log(String tag, String message) {
        debugTagged(tag, message);
    }

    public static void debug(String tag, String message, String... more) {
        debugTagged(tag, join(message, more));
    }

    public static void i(String tag, String message) {
        infoTagged(tag, message);
    }

    public static void info(String tag, String message, String... more) {
        infoTagged(tag, join(message, more));
    }

    public static void warn(String tag, String message, Throwable t) {
        android.util.Log.w(tag, message, t);
        enqueue("W", tag, message, t);
    }

    public static void error(String tag, String message, String... more) {
        errorTagged(tag, join(message, more));
    }

    public static void errorDetail(String tag, String label, String detail) {
        errorTagged(tag, label + " " + detail);
    }
}
