/*
 * Single-method interface that reads at a long position into a byte array with an offset and
 * length, given a NetInfo.
 */
package libs;

import java.io.IOException;

public interface StreamReader {

    int read(long filePointer, byte[] buf, int off, int len, NetInfo pe) throws IOException;
}
