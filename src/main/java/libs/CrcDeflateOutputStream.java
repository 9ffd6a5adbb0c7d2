/*
 * Writes bytes into a GrowableByteStream, either unchanged or raw-deflated at level 9, while
 * counting the uncompressed bytes and keeping a CRC32 over them. Callers write and then close.
 * close finishes the compressed stream, ends the Deflater and stores the final CRC in val.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class CrcDeflateOutputStream extends OutputStream {
    public final GrowableByteStream sink;
    public final OutputStream stream;
    /**
     * count and crc cover the bytes passed to write before compression, not the bytes that reach
     * sink.
     */
    public int count = 0;
    public final CRC32 crc = new CRC32();
    public int val = 0;
    private Deflater deflater;

    public CrcDeflateOutputStream(int i, GrowableByteStream growableByteStream) {
        this.sink = growableByteStream;
        if (i != 0) {
            // nowrap true produces raw deflate data with no zlib header or checksum, so the CRC32
            // kept here is the only checksum of the content.
            this.deflater = new Deflater(9, true);
            this.stream = new DeflaterOutputStream(growableByteStream, this.deflater);
        } else {
            this.stream = growableByteStream;
        }
    }

    @Override
    public final void close() throws IOException {
        this.stream.flush();
        this.stream.close();
        if (this.deflater != null) {
            this.deflater.end();
        }
        // val is only set once close runs. The int cast keeps all 32 CRC bits, so a CRC above
        // 2^31-1 shows as negative.
        this.val = (int) this.crc.getValue();
    }

    @Override
    public final void flush() throws IOException {
        this.stream.flush();
    }

    @Override
    public final void write(byte[] bArr) throws IOException {
        this.stream.write(bArr);
        this.crc.update(bArr);
        this.count += bArr.length;
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        this.stream.write(bArr, i, i2);
        this.crc.update(bArr, i, i2);
        this.count += i2;
    }

    @Override
    public final void write(int i) throws IOException {
        this.stream.write(i);
        // CRC32.update(int) uses only the low 8 bits, which matches the single byte written.
        this.crc.update(i);
        this.count++;
    }
}
