package libs;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream whose buffer comes from the image loader's byte-array pool; release hands it
 * back, after which the stream is not used again. mark/reset work over as many bytes as the mark
 * limit asks, so an image's header can be read twice.
 */
public final class RecyclableBufferedStream extends BufferedInputStream {
    public final ArrayPool arrayPool;

    public RecyclableBufferedStream(InputStream in, ArrayPool arrayPool) {
        super(in, 1);
        this.arrayPool = arrayPool;
        this.buf = (byte[]) arrayPool.getArray(64 * 1024);
    }

    public synchronized void release() {
        byte[] buffer = this.buf;
        if (buffer != null) {
            this.buf = null;
            arrayPool.putArray(buffer);
        }
    }
}
