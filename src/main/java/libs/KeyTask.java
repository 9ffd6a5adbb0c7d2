package libs;

import java.nio.channels.SelectionKey;

/**
 * A selector key of the NIO server whose interest is to become READ/WRITE: DispatchRunnable kind 17
 * sets it on the selector thread while the key is still valid.
 */
public final class KeyTask {
    public final SelectionKey key;

    public KeyTask(SelectionKey key) {
        this.key = key;
    }
}
