package libs;

import java.io.IOException;

/**
 * Bytes an SMB request sends as its payload (write data, IOCTL input), read chunk by chunk.
 * size is the file offset the next chunk is written at; buffer is a scratch array that request
 * writers keep on the source between chunks.
 */
public abstract class ByteSource {
    public long size;
    public byte[] buffer;

    /** The count of bytes not yet read. */
    public abstract int getPosition();

    /** Reads up to buffer.length bytes into buffer and returns how many were read. */
    public abstract int read(byte[] buffer) throws IOException;

    /** True while bytes remain to be read. */
    public abstract boolean isEmpty();
}
