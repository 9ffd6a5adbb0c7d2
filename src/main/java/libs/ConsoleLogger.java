/*
 * Writes log output to standard output, passing each message only when the inherited isLoggable
 * check allows its level; print emits a level-6 LogFormatter header followed by the raw string on
 * its own line.
 */
package libs;

public final class ConsoleLogger extends BaseLogger {
    public ConsoleLogger(int i) {
        super(i);
    }

    @Override // libs.BaseLogger
    public final void flush() {
        System.out.println();
    }

    @Override // libs.BaseLogger
    public final void print(String str) {
        if (isLoggable(6)) {
            System.out.print(LogFormatter.format(6, "", null));
            System.out.println(str);
        }
    }

    @Override // libs.BaseLogger
    public final void log(int i, String str, Throwable th, Object... objArr) {
        if (isLoggable(i)) {
            System.out.print(LogFormatter.format(i, str, th, objArr));
        }
    }

    /**
     * Nothing is held open, so closing has no effect.
     */
    @Override // libs.BaseLogger
    public final void close() {
    }
}
