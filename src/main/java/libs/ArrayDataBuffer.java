package libs;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;

/**
 * An SSH wire-format buffer (RFC 4251) that is also read back: mpints are written as ByteSink
 * does and read as a 4-byte big-endian length and two's complement bytes.
 */
public class ArrayDataBuffer extends ByteSink {
    public ArrayDataBuffer() {
    }

    /** A buffer holding data, to be read from its start. */
    public ArrayDataBuffer(byte[] data) {
        this.data = data.clone();
        this.limit = data.length;
    }

    public void writeBigInteger(BigInteger value) {
        putMPInt(value);
    }

    public BigInteger readBigInteger() throws IOException {
        if (available() < 4) {
            throw new EOFException("mpint length missing");
        }
        int length = ((data[position] & 0xff) << 24) | ((data[position + 1] & 0xff) << 16)
                | ((data[position + 2] & 0xff) << 8) | (data[position + 3] & 0xff);
        position += 4;
        if (length < 0 || length > available()) {
            throw new EOFException("mpint runs past the buffer");
        }
        byte[] value = new byte[length];
        System.arraycopy(data, position, value, 0, length);
        position += length;
        return length == 0 ? BigInteger.ZERO : new BigInteger(value);
    }
}
