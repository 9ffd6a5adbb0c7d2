package libs;

import java.util.LinkedList;

/**
 * A first-in first-out queue shared between threads (kind 3: RecordIterator's index records
 * waiting for their child blocks). Producers add to items while holding the queue and notify;
 * take waits for an item.
 */
public final class ParserListener {
    public final byte kind;
    public final LinkedList items = new LinkedList();

    public ParserListener(byte kind) {
        this.kind = kind;
    }

    public synchronized Object take() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return items.removeFirst();
    }
}
