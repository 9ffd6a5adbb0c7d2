package libs;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads an SSH/SFTP message: big-endian uint32 and uint64 values, and strings and byte blocks
 * that carry a uint32 length before their bytes. useCharset and charsetName also set how
 * BufferWriter encodes strings.
 */
public final class Config extends ByteArrayInputStream {

    public static final String DEFAULT_CHARSET = "UTF-8";
    public static String charsetName = DEFAULT_CHARSET;
    /** False decodes and encodes strings in the platform charset. */
    public static boolean useCharset = true;

    public Config(byte[] data) {
        super(data);
    }

    public Config(int offset, int length, byte[] data) {
        super(data, offset, length);
    }

    /** Reads exactly b.length bytes or fails. */
    public void readFully(byte[] b) throws IOException {
        int done = 0;
        while (done < b.length) {
            int n = read(b, done, b.length - done);
            if (n < 0) {
                throw new IOException("unexpected end of message");
            }
            done += n;
        }
    }

    public long readUInt32() throws IOException {
        byte[] b = new byte[4];
        readFully(b);
        return ((long) (b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public UnsignedInt readUInt32Value() throws IOException {
        return new UnsignedInt(readUInt32());
    }

    public BigValue readUInt64() throws IOException {
        byte[] b = new byte[8];
        readFully(b);
        return new BigValue(b);
    }

    /** A uint32 length, then that many bytes. */
    public byte[] readBytes() throws IOException {
        long length = readUInt32();
        if (length > available()) {
            throw new IOException("string length " + length + " exceeds the message");
        }
        byte[] b = new byte[(int) length];
        readFully(b);
        return b;
    }

    public byte[] readBinaryString() throws IOException {
        return readBytes();
    }

    public String readString(String charset) throws IOException {
        byte[] b = readBytes();
        return useCharset ? new String(b, charset) : new String(b);
    }

    public String readRawString() throws IOException {
        return readString(charsetName);
    }
}
