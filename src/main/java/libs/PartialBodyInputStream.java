/*
 * Input stream that reads a body split into length-prefixed parts from source. When lastPacket is
 * true and the current part is used up, the next length header is read and reading continues. A
 * false flag means the stream ends once the part is exhausted. position adds up all the part
 * lengths seen so far.
 */
package libs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class PartialBodyInputStream extends InputStream {

    public final ObjectStream source;
    public long position;
    public int partRemaining;
    public boolean lastPacket;

    public PartialBodyInputStream(ObjectStream source, boolean firstPacket, int firstPacketLength) {
        this.source = source;
        this.lastPacket = firstPacket;
        // Widens the length as unsigned, so a negative int is counted as its 32-bit unsigned
        // value.
        this.position = ((long)firstPacketLength) & 4294967295L;
        this.partRemaining = firstPacketLength;
    }

    @Override
    public final int available() throws IOException {
        int baseAvailable = this.source.input.available();
        // Caps the result at the bytes left in the current part. If that is 0 and another part
        // follows, it reports 1 so callers keep reading.
        return baseAvailable > this.partRemaining && this.partRemaining >= 0 ? (!this.lastPacket || this.partRemaining != 0 ? this.partRemaining : 1) : baseAvailable;
    }

    public final int readPartialLength() {
        int prefix,bodyLen;
        prefix = this.source.read();
        if (prefix < 0) {
            return -1;
        } else {
            // The flag is cleared here and set again only by the partial-length case at the end.
            this.lastPacket = false;
            if (prefix < 192) {
                bodyLen = prefix;
                this.partRemaining = prefix;
            } else if (prefix <= 223) {
                // Two-byte form. For example, prefix 200 and next byte 10 give (8 << 8) + 192 + 10
                // = 2250.
                bodyLen = ((prefix - 192) << 8) + 192 + this.source.read();
                this.partRemaining = bodyLen;
            } else if (prefix == 255) {
                int i1, i2, i3, i4;
                i1 = this.source.read();
                i2 = this.source.read();
                i3 = this.source.read();
                i4 = this.source.read();
                bodyLen = i1 << 24 | i2 << 16 | i3 << 8 | i4;
                this.partRemaining = bodyLen;
            } else {
                this.lastPacket = true;
                // Prefixes 224 to 254 give a power-of-two part length, so 226 gives 1 << 2 = 4,
                // and more parts follow.
                bodyLen = 1 << (prefix & 31);
                this.partRemaining = bodyLen;
            }
            this.position += (long)bodyLen;
            return bodyLen;
        }
    }

    @Override
    public final int read(byte[] data, int off, int len) throws EOFException {
        do {
            int remaining = this.partRemaining;
            if (remaining != 0) {
                // Reads no more than the bytes left in the current part, so one call never crosses
                // a part boundary.
                int toRead = remaining <= len && remaining >= 0 ? remaining : len;
                int i = this.source.read(data, off, toRead);
                if (i < 0) {
                    throw new EOFException("premature end of stream in PartialInputStream");
                }
                this.partRemaining -= i;
                return i;
            }
        } while (this.lastPacket && this.readPartialLength() >= 0);
        return -1;
    }

    @Override
    public final int read() throws EOFException {
        while(true) {
            if (this.partRemaining == 0) {
                if (this.lastPacket && this.readPartialLength() >= 0) {
                    continue;
                }
                return -1;
            }

            int i = this.source.read();
            if (i < 0) {
                throw new EOFException("premature end of stream in PartialInputStream");
            }

            --this.partRemaining;
            return i;
        }
    }
}
