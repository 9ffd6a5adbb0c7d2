package libs;

import java.util.ArrayList;

/**
 * A channel of a multiplexed connection, closed once: ErrorPoster kind 4 completes the close under
 * the channel's monitor (listeners told, onClosing, closed set, waiters woken), then stops its
 * reader, gives it back to its owner and calls onClosed. Concrete channels supply the hooks.
 */
public abstract class Channel {
    /** Reads the channel's incoming data. */
    public interface Reader {
        void stop(boolean now);
    }

    /** The connection the channel belongs to. */
    public interface Owner {
        void release(Channel channel);
    }

    public boolean closed;
    public final ArrayList<BaseDialogListener> listeners = new ArrayList<>();
    public Reader reader;
    public Owner owner;
    public String name = "channel";

    public void log(String action, String what) {
        LimbOps.log(name + ": " + action + " " + what);
    }

    /** Runs under the monitor before closed is set. */
    public abstract void onClosing();

    /** Runs after the channel was released. */
    public abstract void onClosed();
}
