package libs;

/**
 * Takes list items as they are produced: offer never waits, put may block until there is room.
 */
public interface ItemConsumer {
    void offer(ListEntry item);

    void put(ListEntry item) throws InterruptedException;
}
