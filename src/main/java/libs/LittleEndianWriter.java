package libs;

import java.util.Arrays;

/**
 * The output of the binary XML writer: values are appended little-endian to a byte array that
 * grows as needed; the first length bytes of bytes are the output.
 */
public final class LittleEndianWriter {
    public byte[] bytes = new byte[256];
    public int length;

    public void writeByte(byte value) {
        if (length == bytes.length) {
            bytes = Arrays.copyOf(bytes, length * 2);
        }
        bytes[length++] = value;
    }

    public void writeShort(short value) {
        writeByte((byte) value);
        writeByte((byte) (value >> 8));
    }

    public void writeInt(int value) {
        writeShort((short) value);
        writeShort((short) (value >> 16));
    }
}
