package libs;

/**
 * Adds nothing to Range2; arguments pass straight through.
 */
public final class TimedSlot extends Range2 {
    public TimedSlot(int start, int end, long time) {
        super(start, end, time);
    }
}
