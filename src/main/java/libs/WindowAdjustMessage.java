/*
 * Serialises an SSH channel window-adjust message into a buffer and traces it when logging level 5
 * is enabled.
 */
package libs;

import java.nio.ByteBuffer;

public final class WindowAdjustMessage implements BufferSink {
    public final ChannelState session;
    public final long count;
    public final long windowSize;

    public WindowAdjustMessage(ChannelState session, long count, long size) {
        this.session = session;
        this.count = count;
        this.windowSize = size;
    }

    @Override
    public final void onBuffer(ByteBuffer out) {
        // After the message number come the remote channel id and the count, each as a 4-byte int.
        out.put((byte) 93);
        out.putInt(session.remoteId);
        // The cast keeps only the low 32 bits, so 3,000,000,000 is written as 0xB2D05E00.
        // windowSize is not written and appears only in the trace.
        out.putInt((int) count);
    }

    @Override
    public final void onValue(Long ctx) {
        if (LimbOps.isLoggable(5)) {
            String msg = String.format("SSH_MSG_CHANNEL_WINDOW_ADJUST count=%d window=%d", count, windowSize);
            session.trace(msg);
        }
    }
}
