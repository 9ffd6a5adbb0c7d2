package libs;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * A specialized implementation of {@link SocketBuffer} for sending packets through
 * a SocketChannel.
 */
public final class SocketWriteBuffer extends SocketBuffer {
    public SocketWriteBuffer(final int recvBuffer, final int sendBuffer, final int maxTrandactBuffer, final int defaultBuffer) {
        super(recvBuffer, sendBuffer, maxTrandactBuffer, defaultBuffer);
    }

    /**
     * Writes the buffer to the channel until a write makes no progress, unless
     * the system property limits it to a single write.
     */
    public final synchronized int writeAll(final SocketChannel channel) throws IOException {
        // When the property is true, only one write is attempted, and its count may be zero on a
        // non-blocking channel.
        if (Boolean.getBoolean("maverick.disableMaximumWrite")) {
            return channel.write(buffer);
        }
        else {
            int total = 0;
            int writeThisRound;

            // Keeps writing until a call writes nothing, and returns the bytes written over all
            // rounds.
            do {
                if ((writeThisRound = channel.write(buffer)) > 0) {
                    total += writeThisRound;
                }
            } while (writeThisRound > 0);

            return total;
        }
    }

}
