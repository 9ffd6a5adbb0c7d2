/*
 * Applies one of two actions to a ChannelSession on whatever thread runs it: mode 0 resets the
 * selection key's interest set to read, plus write when output is pending, and any other mode
 * releases the session and cancels its key.
 */
package libs;

import java.nio.channels.SelectionKey;

public final class ChannelRunnable implements Runnable {
    public final byte mode;
    public final ChannelSession channel;

    public ChannelRunnable(ChannelSession channel, byte mode) {
        this.mode = mode;
        this.channel = channel;
    }

    @Override
    public final void run() {
        byte currentMode = this.mode;
        ChannelSession ch = this.channel;

        switch (currentMode) {
            case 0:
                // A cancelled key throws CancelledKeyException from interestOps, so the update is
                // skipped when the key is missing or no longer valid.
                if (ch.selectionKey != null && ch.selectionKey.isValid()) {
                    boolean hasWriteState = ch.writeState.hasPending();
                    // OP_READ (1) is always set and OP_WRITE (4) is added only while writeState
                    // has pending data, giving 1 or 5.
                    int ops = 1 | (hasWriteState ? 4 : 0);

                    if (LimbOps.isLoggable(6)) {
                        boolean isWritable = hasWriteState;
                        // The logged text is READ/WRITE with pending writes and READ without.
                        java.lang.String stateDescription = isWritable
                                ? "READ/WRITE"
                                : (isWritable ? "WRITE" : "READ");

                        LimbOps.log(java.lang.String.format(
                                "%s channel=%d ops=%d has state %s",
                                ch.name,
                                ch.channelId,
                                ops,
                                stateDescription
                        ));
                    }

                    ch.selectionKey.interestOps(ops);
                }
                break;

            default:
                ch.release();

                SelectionKey key = ch.selectionKey;
                if (key != null && key.isValid()) {
                    if (LimbOps.isLoggable(6)) {
                        ch.log("Cancelling selection key because its still valid");
                    }

                    ch.selectionKey.cancel();
                    ch.selectionKey = null;
                }
                break;
        }
    }
}
