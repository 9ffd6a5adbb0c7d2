/*
 * Holds one ByteBuffer reference in a final field, set once at construction.
 */
package libs;

import java.nio.ByteBuffer;

public final class BufferHolder {
    public final ByteBuffer buffer;

    public BufferHolder(ByteBuffer buf) {
        this.buffer = buf;
    }
}
