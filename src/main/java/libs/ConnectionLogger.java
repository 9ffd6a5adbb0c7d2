package libs;

/**
 * The log of a ConnectionManager's connections: messages at or below its level (1 NONE to 6 TRACE,
 * as MiscUtils.parseLevel reads them) go to the SSH log, marked with the manager's name.
 */
public final class ConnectionLogger implements LogSink {
    public final int level;
    public final ConnectionManager manager;

    public ConnectionLogger(int level, ConnectionManager manager) {
        this.level = level;
        this.manager = manager;
    }

    @Override
    public boolean isLoggable(int level) {
        return level > 1 && level <= this.level;
    }

    @Override
    public void log(int level, java.lang.String message, Throwable error, java.lang.Object... details) {
        if (isLoggable(level)) {
            java.lang.String text = details != null && details.length > 0 ? java.lang.String.format(message, details) : message;
            LimbOps.log(level, manager.name + ": " + text, error);
        }
    }

    @Override
    public void print(java.lang.String message) {
        if (isLoggable(6)) {
            LimbOps.log(6, manager.name + ": " + message);
        }
    }

    @Override
    public void flush() {
        // Each message is handed to the SSH log as it comes; nothing is held back.
    }

    @Override
    public void close() {
        // The SSH log stays open for the other loggers.
    }
}
