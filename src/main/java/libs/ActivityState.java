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

    public boolean isEnabled() {
        return timeout > 0;
    }

    /** True once no activity was stamped for longer than the timeout. */
    public boolean isExceeded() {
        return isEnabled() && System.currentTimeMillis() - lastTime > timeout;
    }
}
