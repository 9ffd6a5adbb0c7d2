/*
 * Holds a start and end time in milliseconds with a text, ordered by a shared comparator and
 * printed as [h:mm:ss:mmm-h:mm:ss:mmm]text.
 */
package libs;

public final class TimeRange implements Comparable {
    public static final SortComparator2 COMPARATOR = new SortComparator2((byte) 9);
    public final int start;
    public int end;
    public final java.lang.String text;

    public TimeRange(int start, int end, java.lang.String text) {
        this.start = start;
        this.end = end;
        // A null text becomes empty, so toString never prints "null".
        this.text = text == null ? "" : text;
    }

    public static java.lang.String formatTime(int millis) {
        // For example, 3723004 ms gives 1:02:03:004; hours keep counting past 24.
        final int hours = millis / 3600000;
        millis %= 3600000;
        final int minutes = millis / 60000;
        millis %= 60000;
        final int sec = millis / 1000;
        millis %= 1000;
        // Write time in format h:mm:ss:mmm
        return java.lang.String.format("%d:%02d:%02d:%03d", hours, minutes, sec, millis);
    }

    @Override
    public final int compareTo(java.lang.Object o) {
        return COMPARATOR.compare(this, (TimeRange) o);
    }

    @Override
    public final java.lang.String toString() {
        return "[" + formatTime(start) + "-" + formatTime(end) + "]" + text;
    }
}
