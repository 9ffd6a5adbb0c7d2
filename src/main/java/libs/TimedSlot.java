package libs;

/**
 * Adds nothing to TimedRange; arguments pass straight through.
 */
public final class TimedSlot extends TimedRange {
    public TimedSlot(int start, int end, long time) {
        super(start, end, time);
    }
}
