package libs;

/**
 * One pending keep-alive request: PingTask2 queues it, sends a PingRequest carrying extraData and
 * waits on it up to ten seconds for answered to turn true.
 */
public final class PongWaiter {
    /** Bytes sent after the request's fixed fields, or null for none. */
    public byte[] extraData;
    /** Set, under this object's lock and with notifyAll, when the reply arrives. */
    public boolean answered;
}
