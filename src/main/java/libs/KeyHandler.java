package libs;

import java.nio.channels.SelectionKey;

/**
 * What a selection key of the SSH server's selector is attached to: handleKey runs when the key
 * is ready and returns true when the key is done and can be cancelled.
 */
public abstract class KeyHandler {
    public final SocketTarget target;

    public KeyHandler(SocketTarget target) {
        this.target = target;
    }

    public abstract boolean handleKey(SelectionKey key, SocketTarget target);
}
