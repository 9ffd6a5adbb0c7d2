/*
 * Prints prefixed warnings through a singleton's stream, which is standard output; logException
 * prints the message line, then the stack trace.
 */
package libs;

import java.io.PrintStream;

public final class WarningLogger {
    public static final WarningLogger INSTANCE = new WarningLogger();
    public final PrintStream out = System.out;

    public static final void logException(Exception e) {
        // A null message is printed as the text null by the concatenation in warn.
        warn(e.getMessage());
        WarningLogger logger = INSTANCE;
        PrintStream ps;
        // The lock covers only reading the stream, so output from concurrent callers may
        // interleave.
        synchronized (logger) {
            ps = logger.out;
        }
        e.printStackTrace(ps);
    }

    public static final void warn(String str) {
        WarningLogger logger = INSTANCE;
        PrintStream ps;
        synchronized (logger) {
            ps = logger.out;
        }
        ps.println("CyberGarage warning : " + str);
    }
}
