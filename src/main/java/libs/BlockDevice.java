package libs;

import java.nio.ByteBuffer;

/**
 * A device read and written in whole blocks: position counts blocks, and the buffer's remaining
 * bytes are moved.
 */
public interface BlockDevice {
    void read(ByteBuffer dst, long position);

    void write(ByteBuffer src, long position);

    int getBlockSize();
}
