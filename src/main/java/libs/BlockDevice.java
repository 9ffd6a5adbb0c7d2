package libs;

import java.nio.ByteBuffer;

/**
 * A device read and written at a position in its own unit (blocks for a device, bytes for the
 * byte view AlignedStorage); the buffer's remaining bytes are moved.
 */
public interface BlockDevice {
    void read(ByteBuffer dst, long position);

    void write(ByteBuffer src, long position);

    int getBlockSize();
}
