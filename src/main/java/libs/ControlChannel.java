package libs;

/**
 * Watches an FTP server's client activity: each command and transferred chunk refreshes the
 * server's idle timer.
 */
public final class ControlChannel {
    public final FtpServer server;

    public ControlChannel(FtpServer server) {
        this.server = server;
    }

    public void refresh() {
        ActivityState state = server.rateLimiter;
        if (state != null) {
            state.lastTime = System.currentTimeMillis();
        }
    }

    /**
     * The idle time ran out while nobody stops the server: logged, and a new idle period begins.
     */
    public void onLimitReached() {
        AppLogger.infoTagged("FTPd", "Idle timeout reached");
        refresh();
    }
}
