/*
 * Declares byte storage with a known size, reads and writes of buffers at an offset, range
 * transfer to a DataSink, and sub-range slicing.
 */
package libs;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ByteStore {

    long size();

    ByteBuffer readBuffer(int length, long offset) throws IOException;

    void writeBuffer(int length, long offset, ByteBuffer byteBuffer) throws IOException;

    void writeRange(long offset, long length, DataSink dataSink) throws IOException;

    ByteStore slice(long offset, long length);
}
