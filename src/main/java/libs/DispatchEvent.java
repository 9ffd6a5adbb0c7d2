package libs;

/**
 * One queued event of EventDispatcher: its code and its arguments.
 */
public final class DispatchEvent {
    public final int what;
    public final Object[] args;

    public DispatchEvent(int what, Object[] args) {
        this.what = what;
        this.args = args;
    }
}
