package libs;

/**
 * A server's idle timeout: timeout is in milliseconds (0 or less means none) and lastTime is
 * stamped on every client activity.
 */
public final class ActivityState {
    public final int timeout;
    public volatile long lastTime;

    public ActivityState(int timeout) {
        this.timeout = timeout;
        this.lastTime = System.currentTimeMillis();
    }

    /** The HTTP servers' name for isExceeded. */
    public boolean isEnabled() {
        return isExceeded();
    }

    /** True once no activity was stamped for longer than the timeout. */
    public boolean isExceeded() {
        return timeout > 0 && System.currentTimeMillis() - lastTime > timeout;
    }
}
