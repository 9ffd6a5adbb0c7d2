/*
 * A byte buffer that can start empty, start with a source's buffer put after length and position
 * are set to 5, or copy another buffer's content and state.
 */
package libs;

import java.util.Arrays;

public final class ByteBuf extends ByteBufferBase
{
    public ByteBuf() {
    }
    
    public ByteBuf(final ByteSource source) {
        this.length = 5;
        final int initialPosition = 5;
        this.position = initialPosition;
        this.put(source.buffer);
    }
    
    public ByteBuf(final ByteBuf byteBuf) {
        this.bytes = Arrays.copyOf(byteBuf.bytes, byteBuf.length);
        this.position = byteBuf.position;
        this.length = byteBuf.length;
    }
}
