package libs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads OpenPGP ASCII armor (RFC 4880 section 6.2) as the bytes it codes. With headers, lines
 * are skipped up to the "-----BEGIN PGP" line and then the "Key: value" lines up to the first
 * blank one; without, the input starts with Base64 at once. The Base64 ends at the "=" CRC line
 * or the "-----END" line. The whole body is decoded on the first read.
 */
public final class ArmorStream extends InputStream {
    public final InputStream input;
    public final boolean hasHeaders;
    public InputStream decoded;

    public ArmorStream(InputStream input, boolean hasHeaders) {
        this.input = input;
        this.hasHeaders = hasHeaders;
    }

    /** The next line without its end, or null at the end of the input. */
    public String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = this.input.read()) >= 0) {
            if (c == '\n') {
                return line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.length() > 0 ? line.toString() : null;
    }

    public InputStream open() throws IOException {
        if (this.decoded == null) {
            String line;
            if (this.hasHeaders) {
                while ((line = readLine()) != null && !line.startsWith("-----BEGIN PGP")) {
                }
                while ((line = readLine()) != null && line.trim().length() > 0) {
                }
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            while ((line = readLine()) != null && !line.startsWith("=") && !line.startsWith("-----")) {
                byte[] bytes = line.trim().getBytes("US-ASCII");
                text.write(bytes, 0, bytes.length);
            }
            byte[] base64 = text.toByteArray();
            ByteArrayOutputStream data = new ByteArrayOutputStream(base64.length * 3 / 4);
            Base642.decoder.decode(data, base64, base64.length);
            this.decoded = new ByteArrayInputStream(data.toByteArray());
        }
        return this.decoded;
    }

    @Override
    public int read() throws IOException {
        return open().read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return open().read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }
}
