/*
 * PrintStream that writes to whatever stream it is given, with a lazily created shared instance
 * over System.err.
 */
package libs;

import java.io.PrintStream;

public final class ErrorLogStream extends PrintStream {
    public static int ERROR = 1;
    public static ErrorLogStream instance;

    public ErrorLogStream(PrintStream out) {
        super(out);
    }

    public static ErrorLogStream getInstance() {
        // The first call creates the instance; later calls return the same object.
        if (instance == null) {
            return (instance = new ErrorLogStream(java.lang.System.err));
        }
        return instance;
    }
}
