/*
 * A LogSink that reports nothing as loggable and makes close, flush and print no-ops; log forwards
 * only the message, under the SFTPServer tag.
 */
package libs;

public final class SftpServerLogger implements LogSink
{
    @Override
    public final void close() {
    }

    @Override
    public final void flush() {
    }

    @Override
    public final boolean isLoggable(final int n) {
        return false;
    }

    @Override
    public final void log(final int n, final java.lang.String str, final Throwable t, final java.lang.Object... array) {
        // Level, throwable and arguments are dropped; concat throws NullPointerException for a
        // null message.
        AppLogger.debugTagged("SFTPServer", str.concat(""));
    }

    @Override
    public final void print(final java.lang.String s) {
    }
}
