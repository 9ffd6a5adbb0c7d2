/*
 * Receives bytes either from a ByteBuffer or from an array range; both writes may throw
 * IOException.
 */
package libs;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface DataSink {
    void write(ByteBuffer byteBuffer) throws IOException;

    void writeRange(int i2, int i3, byte[] bArr) throws IOException;
}
