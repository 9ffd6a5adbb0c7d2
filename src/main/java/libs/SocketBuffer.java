package libs;

import java.nio.ByteBuffer;

/**
 * The buffer of a socket channel: the bytes waiting to be written lie between buffer's position
 * and limit (SocketWriteBuffer writes them out). It starts empty, with room for defaultBuffer
 * bytes.
 */
public class SocketBuffer {
    public final ByteBuffer buffer;

    public SocketBuffer(int recvBuffer, int sendBuffer, int maxTransactBuffer, int defaultBuffer) {
        this.buffer = ByteBuffer.allocate(defaultBuffer);
        this.buffer.limit(0);
    }
}
