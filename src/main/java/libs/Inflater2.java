/*
 * Holds an inflater's block-stage state and its circular output buffer, and copies decoded bytes
 * out to the stream. Decoded bytes wait in outputBuffer between readPos and writePos. flush moves
 * as many as the stream's availOut allows into nextOut, updating totalOut and also the checksum
 * when the stream's wrap setting is non-zero. reset rewinds both positions and the checksum, and
 * the constructor calls it, so a new instance starts empty.
 */
package libs;

public final class Inflater2 {
    /**
     * Entry n masks the low n bits for n from 0 to 16, e.g. MASK_BITS[3] is 0x7.
     */
    public static final int[] MASK_BITS = {
            0x0000,
            0x0001, 0x0003, 0x0007, 0x000f, 0x001f, 0x003f, 0x007f, 0x00ff,
            0x01ff, 0x03ff, 0x07ff, 0x0fff, 0x1fff, 0x3fff, 0x7fff, 0xffff
    };

    /**
     * Order in which a dynamic DEFLATE block lists the lengths of its code-length alphabet.
     */
    public static final int[] CODE_LENGTH_ORDER = {
            16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
    };

    public int blockType;
    public final int[] literalTable = new int[1];
    public final int[] distanceTable = new int[1];
    public final int[] lengthTable = new int[1];
    public final int[] auxTable = new int[1];

    public final int[][] huffmanCodes = new int[1][];
    public final int[][] huffmanDistances = new int[1][];
    public final int[] bitLengths = new int[1];
    public final int[] bitOffsets = new int[1];
    public int[] codeLengths;
    public final HuffmanTree treeState = new HuffmanTree();

    public final InflaterStream inputSource;
    public final InflateCodes windowState;
    public final int[] window;

    public int copyLength;
    public int copyDistance;
    public int writePos;
    public int readPos;
    public final byte[] outputBuffer;
    public final int bufferSize;
    public final boolean checksumEnabled;
    public int pendingLength;

    public int bitBuffer;
    public int bitCount;
    public int outputIndex;

    public Inflater2(InflaterStream source, int bufferSize) {
        this.inputSource = source;
        this.windowState = new InflateCodes(source, this);
        this.window = new int[4320];
        this.outputBuffer = new byte[bufferSize];
        this.bufferSize = bufferSize;
        this.checksumEnabled = source.inflateState.wrap != 0;
        this.outputIndex = 0;
        this.reset();
    }

    /**
     * Returns flushFlag unchanged, except that -5 becomes 0 once any byte is copied. Example: with
     * bufferSize 100, readPos 90, writePos 20 and availOut 50, it copies 10 bytes from 90 to 99,
     * wraps, copies 20 bytes from 0 to 19, and leaves readPos at 20.
     */
    public final int flush(int flushFlag) {
        ZStreamBase stream = this.inputSource;
        int outputOffset = stream.nextOutIndex;
        int readPos = this.readPos;
        int writePos = this.writePos;
        int bufferSize = this.bufferSize;
        // When readPos is past writePos the data wraps, so only the bytes up to the buffer end are
        // taken first; otherwise writePos - readPos bytes are pending.
        int pendingBytes = (readPos > writePos ? bufferSize : writePos) - readPos;
        int availOut = stream.availOut;
        if (pendingBytes > availOut) {
            pendingBytes = availOut;
        }
        // a buffer error turns into OK once any bytes are copied
        if (pendingBytes != 0 && flushFlag == -5) {
            flushFlag = 0;
        }
        stream.availOut = availOut - pendingBytes;
        stream.totalOut += (long)pendingBytes;
        byte[] data = this.outputBuffer;
        boolean checksumEnabled = this.checksumEnabled;
        // The checksum covers exactly the bytes handed out, in the order they are copied.
        if (checksumEnabled && pendingBytes > 0) {
            stream.checksum.update(data, readPos, pendingBytes);
        }
        System.arraycopy(data, readPos, stream.nextOut, outputOffset, pendingBytes);
        outputOffset += pendingBytes;
        int currentPos = readPos + pendingBytes;
        if (currentPos == bufferSize) {
            // wrap around and copy from the start of the window
            currentPos = this.writePos;
            // If the writer had also reached the end, both positions restart at 0.
            if (currentPos == bufferSize) {
                this.writePos = 0;
                currentPos = 0;
            }
            availOut = stream.availOut;
            if (currentPos > availOut) {
                currentPos = availOut;
            }
            if (currentPos != 0 && flushFlag == -5) {
                flushFlag = 0;
            }
            stream.availOut = availOut - currentPos;
            stream.totalOut += (long)currentPos;
            if (checksumEnabled && currentPos > 0) {
                stream.checksum.update(data, 0, currentPos);
            }
            System.arraycopy(data, 0, stream.nextOut, outputOffset, currentPos);
            outputOffset += currentPos;
        }
        stream.nextOutIndex = outputOffset;
        this.readPos = currentPos;
        return flushFlag;
    }

    /**
     * outputBuffer itself is not cleared; the zeroed positions alone mark it empty.
     */
    public final void reset() {
        this.outputIndex = 0;
        this.copyLength = 0;
        this.copyDistance = 0;
        this.writePos = 0;
        this.readPos = 0;
        if (this.checksumEnabled) {
            this.inputSource.checksum.reset();
        }
    }
}
