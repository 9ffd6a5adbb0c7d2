/*
 * Reads bytes one at a time from a shared source window, updating its available, consumed and
 * position counters as it goes. copyStored and copyUntilZero write bytes to a growable output and
 * checksum each one, while readBits assembles a little-endian integer. When input runs out, each
 * method throws an ErrorCodeException carrying a caller-supplied code. Progress is kept in fields
 * such as remaining and pendingBytes, so a later call can resume where the last one stopped.
 */
package libs;

public final class BlockDecoder {
    public HuffmanTree header = null;
    public final SourceReader source;
    public GrowableByteStream output = null;
    public int phase;
    /**
     * remaining is shared: copyStored counts down the bytes left to copy with it, and readBits
     * builds its result in it.
     */
    public long pending = -1, remaining;
    /**
     * -1 means no readBits is in progress; otherwise it counts the bytes still to read.
     */
    public int pendingBytes = -1;
    public int counter, dictSize, state;
    public Inflater2 window;
    /**
     * updateChecksum writes into this four-byte buffer, so its byte count must be at most 4.
     */
    public final byte[] scratch = new byte[4];

    public BlockDecoder(SourceReader sourceReader) {
        this.source = sourceReader;
    }

    // Feeds the low i bytes of j, little-endian, into the checksum.
    public final void updateChecksum(int i, long j) {
        int i2 = 0;
        while (true) {
            byte[] bArr = this.scratch;
            if (i2 < i) {
                // For example, i=2 and j=0x1234 store 0x34 and then 0x12.
                bArr[i2] = (byte) (255 & j);
                j >>= 8;
                i2++;
            } else {
                this.source.checksum.update(bArr, 0, i);
                return;
            }
        }
    }

    /**
     * Returns a if no byte was copied in this call, otherwise b. If input runs dry it throws with
     * that same code and leaves remaining as it is, so a resumed call copies only what is left.
     */
    public final int copyStored(int a, int b) throws ErrorCodeException {
        if (this.output == null) {
            this.output = new GrowableByteStream();
        }
        while (this.remaining > 0) {
            SourceWindow source2 = this.source;
            int i = source2.available;
            if (i != 0) {
                source2.available = i - 1;
                source2.consumed++;
                byte[] bArr = source2.buffer;
                int i2 = source2.position;
                byte b2 = bArr[i2];
                this.output.write(bArr, i2, 1);
                // The checksum is updated before position advances, so it covers exactly the byte
                // just written.
                this.source.checksum.update(this.source.buffer, this.source.position, 1);
                source2 = this.source;
                source2.position++;
                this.remaining--;
                a = b;
            } else {
                throw new ErrorCodeException(a);
            }
        }
        return a;
    }

    // Reads a little-endian value of i bytes into remaining; resumable after an ErrorCodeException.
    public final int readBits(int i, int b, int g) throws ErrorCodeException {
        // Only the first call of a read sets the width and clears the value; a call resuming after
        // a throw keeps the partial value.
        if (this.pendingBytes == -1) {
            this.pendingBytes = i;
            this.remaining = 0;
        }
        while (true) {
            int b2 = b;
            if (this.pendingBytes > 0) {
                SourceWindow source2 = this.source;
                int i2 = source2.available;
                if (i2 != 0) {
                    source2.available = i2 - 1;
                    source2.consumed++;
                    byte[] bArr = source2.buffer;
                    int i3 = source2.position;
                    source2.position = i3 + 1;
                    // Byte k is shifted by 8*k, so with i=2 the bytes 0x34 and 0x12 give 0x1234.
                    // The shift is done in int, so a fourth byte of 0x80 or more sign-extends, and
                    // the masks below clear those high bits.
                    this.remaining |= (long) ((bArr[i3] & 255) << ((i - this.pendingBytes) * 8));
                    this.pendingBytes--;
                    b = g;
                } else {
                    throw new ErrorCodeException(b2);
                }
            } else {
                if (i == 2) {
                    this.remaining &= 65535;
                } else if (i == 4) {
                    this.remaining &= 4294967295L;
                }
                this.pendingBytes = -1;
                // Returns b if this call read no byte, otherwise g.
                return b2;
            }
        }
    }

    /**
     * Copies bytes until it reaches a zero byte, which is consumed and checksummed but not
     * written. Running dry throws i before any byte is read in this call and i2 after one.
     */
    public final void copyUntilZero(int i, int i2) throws ErrorCodeException {
        if (this.output == null) {
            this.output = new GrowableByteStream();
        }
        while (true) {
            SourceWindow source2 = this.source;
            int i3 = source2.available;
            if (i3 != 0) {
                source2.available = i3 - 1;
                source2.consumed++;
                byte[] bArr = source2.buffer;
                int i4 = source2.position;
                byte b = bArr[i4];
                if (b != 0) {
                    this.output.write(bArr, i4, 1);
                }
                this.source.checksum.update(this.source.buffer, this.source.position, 1);
                source2 = this.source;
                source2.position++;
                if (b == 0) {
                    return;
                }
                i = i2;
            } else {
                throw new ErrorCodeException(i);
            }
        }
    }
}
