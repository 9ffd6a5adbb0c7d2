package libs;

/**
 * Base of the requests sent to a Cast receiver. The channel that sends a request sets requestId,
 * and the receiver's answer carries the same id.
 */
public abstract class AbstractEntry {
    public long requestId;
}
