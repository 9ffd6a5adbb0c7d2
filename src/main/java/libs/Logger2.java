package libs;

/**
 * A named logger with "{}" templates: each "{}" takes the next argument in turn, and a last
 * argument that is a Throwable is logged with its stack trace.
 */
public class Logger2 {

    public final String tag;

    public Logger2(String tag) {
        this.tag = tag;
    }

    public Logger2(Object sink) {
        this.tag = String.valueOf(sink);
    }

    static String format(String template, Object... args) {
        if (template == null) {
            template = "null";
        }
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int pos = 0;
        int at;
        while ((at = template.indexOf("{}", pos)) >= 0 && argIndex < args.length) {
            sb.append(template, pos, at).append(args[argIndex++]);
            pos = at + 2;
        }
        sb.append(template.substring(pos));
        return sb.toString();
    }

    private static Throwable thrown(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }

    /** args[0] is the template, the rest its arguments. */
    private void write(String level, Object... all) {
        String template = all.length > 0 ? String.valueOf(all[0]) : "";
        Object[] args = all.length > 1 ? java.util.Arrays.copyOfRange(all, 1, all.length) : new Object[0];
        String message = format(template, args);
        Throwable t = thrown(args);
        switch (level) {
            case "E":
                android.util.Log.e(tag, message, t);
                break;
            case "W":
                android.util.Log.w(tag, message, t);
                break;
            case "I":
                android.util.Log.i(tag, message, t);
                break;
            default:
                android.util.Log.d(tag, message, t);
                break;
        }
        AppLogger.enqueue(level, tag, message, t);
    }

    public void log(Object... args) {
        write("D", args);
    }

    public void debug(Object... args) {
        write("D", args);
    }

    public void info(Object... args) {
        write("I", args);
    }

    public void warn(Object... args) {
        write("W", args);
    }

    public void error(Object... args) {
        write("E", args);
    }

    public void e(String message) {
        write("E", (Object) message);
    }
}
