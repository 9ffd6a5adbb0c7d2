/*
 * Log target: prints text, logs by level and tag, checks levels, flushes and closes.
 */
package libs;

public interface LogSink {
	void flush();

	void print(java.lang.String message);

	void log(int level, java.lang.String tag, Throwable error, java.lang.Object... details);

	void close();

	boolean isLoggable(int level);
}
