/*
 * Extends Range2 with a kind and start and end times, all 0 until set; it passes 1 plus both of
 * its arguments to the parent constructor.
 */
package libs;

public final class TimedEvent extends Range2 {
    public int kind;
    public long startTime;
    public long endTime;

    public TimedEvent(int n, long l) {
        super(1,n,l);
    }
}
