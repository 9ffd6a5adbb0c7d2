/*
 * Callback with two entry points: one takes a ByteBuffer, the other a boxed Long.
 */
package libs;

import java.nio.ByteBuffer;

public interface BufferSink {
    void onBuffer(ByteBuffer byteBuffer);

    void onValue(Long l);
}
