package libs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The text of one log line: the level's letter, the message (a format string when there are
 * details), then the error's stack trace.
 */
public final class LogFormatter {
    private static final String LEVELS = "??VDIWEA";

    private LogFormatter() {
    }

    public static String format(int level, String message, Throwable error, Object... details) {
        StringBuilder sb = new StringBuilder();
        sb.append(level >= 0 && level < LEVELS.length() ? LEVELS.charAt(level) : '?').append('/');
        if (message != null && !message.isEmpty()) {
            sb.append(details != null && details.length > 0 ? String.format(message, details) : message);
            sb.append('\n');
        }
        if (error != null) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            sb.append(trace);
        }
        return sb.toString();
    }
}
