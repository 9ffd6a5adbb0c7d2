/*
 * Plain mutable holder for a count, a session id and a timestamp.
 */
package libs;

public final class TimeRecord {
    public int count;
    public int sessionId;
    public long timestamp;
}
