/*
 * Holds a ByteBuffer that either wraps a byte array or is a slice of another buffer.
 */
package libs;

import java.nio.ByteBuffer;

public final class ByteSlice {

    public final ByteBuffer buffer;

    public ByteSlice(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public ByteSlice(ByteBuffer buffer) {
        this.buffer = buffer.slice();
    }
}
