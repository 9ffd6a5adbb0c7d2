package libs;

import java.io.IOException;
import java.util.LinkedHashMap;

public final class ZipReader {

    public ZipSections eocd;

    public final MiRandomAccessFile file;

    public final long length;

    public final LinkedHashMap entries = new LinkedHashMap();

    public ZipReader(MiRandomAccessFile file) throws IOException {
        this.file = file;
        this.length = file.length();
    }

    /**
     * Little-endian. For example, bytes 01 02 00 00 give 513.
     */
    public final int readInt() throws IOException {
        int i = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            i |= this.file.readUnsignedByte() << (i2 * 8);
        }
        return i;
    }

    /**
     * Little-endian. Values above 32767 come out negative in the short.
     */
    public final short readShort() throws IOException {
        short s = 0;
        for (int i = 0; i < 2; i++) {
            s = (short) (s | (this.file.readUnsignedByte() << (i * 8)));
        }
        return s;
    }

    public final String readString(int i) throws IOException {
        byte[] bytes = new byte[i];
        for (int i2 = 0; i2 < i; i2++) {
            bytes[i2] = this.file.readByte();
        }
        // Uses the platform default charset.
        return new String(bytes);
    }

    /**
     * Reads the last i bytes, or the whole file if it is shorter. The scan starts 22 bytes from the end,
     * the minimum record size, so the whole record lies inside the buffer.
     */
    public final long findEndOfCentralDirectory(int i) throws IOException {
        long j = (long) i;
        long j2 = this.length;
        if (i > 65536) {
            ErrorThrower.throwIllegalState("End of central directory not found!");
            return 0;
        }
        int min = (int) Math.min(j2, j);
        byte[] bytes = new byte[min];
        long j3 = j2 - ((long) min);
        MiRandomAccessFile file = this.file;
        file.seek(j3);
        file.readFully(bytes);
        // Scan backwards for the "PK\5\6" signature, doubling the window if not found
        for (int i2 = min - 22; i2 >= 0; i2--) {
            if (bytes[i2] == 80 && bytes[i2 + 1] == 75 && bytes[i2 + 2] == 5 && bytes[i2 + 3] == 6) {
                return ((long) i2) + j3;
            }
        }
        // Doubles the window, for example 1024, 2048, up to 65536. The next doubling fails.
        if (((long) min) >= j2) {
            ErrorThrower.throwIllegalState("End of central directory not found!");
            return 0;
        }
        return findEndOfCentralDirectory(i * 2);
    }
}
