/*
 * Mutable holder of stream progress fields with no behavior of its own; mark starts at -1 and the
 * other numbers at zero.
 */
package libs;

import java.util.ArrayList;

public final class StreamState {
    public int state;
    public WinZipAesExtra output;
    public byte[] buffer;
    public boolean finished;
    public int bufferLen;
    public long totalBytes;
    public byte[] tempBuffer;
    public ArrayList chunks;
    public int mark = -1;
    public long position;
    public int readPos;
    public int writePos;
    public int blockSize;
    public long startTime = 0;
    public long elapsed = 0;
}
