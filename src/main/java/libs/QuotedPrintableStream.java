package libs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a quoted-printable body (RFC 2045) while reading: "=XX" gives the byte 0xXX, and "="
 * at the end of a line is a soft line break that is dropped. A malformed escape throws
 * DecodeException3.
 */
public final class QuotedPrintableStream extends FilterInputStream {
    public QuotedPrintableStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        while (true) {
            int c = in.read();
            if (c != '=') {
                return c;
            }
            int first = in.read();
            if (first == '\n') {
                continue;
            }
            if (first == '\r') {
                int second = in.read();
                if (second == '\n') {
                    continue;
                }
                throw new DecodeException3("Bad soft line break");
            }
            int second = in.read();
            int high = Character.digit(first, 16);
            int low = Character.digit(second, 16);
            if (first < 0 || second < 0 || high < 0 || low < 0) {
                throw new DecodeException3("Bad quoted-printable escape");
            }
            return (high << 4) | low;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int count = 0;
        while (count < length) {
            int b = read();
            if (b < 0) {
                return count == 0 ? -1 : count;
            }
            buffer[offset + count++] = (byte) b;
            if (in.available() <= 0) {
                break;
            }
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() >= 0) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
