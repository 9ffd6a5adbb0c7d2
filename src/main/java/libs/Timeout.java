package libs;

/**
 * How long an I/O operation may take (timeoutNanos, 0 for no limit) and the time by which it must
 * be done (deadlineNanoTime, when hasDeadline).
 */
public class Timeout {
    /** A timeout that never expires. */
    public static final Timeout NONE = new Timeout();

    public long timeoutNanos;
    public boolean hasDeadline;
    public long deadlineNanoTime;

    public Timeout clearTimeout() {
        this.timeoutNanos = 0;
        return this;
    }

    public Timeout clearDeadline() {
        this.hasDeadline = false;
        return this;
    }
}
