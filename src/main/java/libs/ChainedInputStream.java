/*
 * Presents the successive Content parts from an Asn1StreamParser as one continuous InputStream.
 * The first read fetches and opens the first part. When a part reports end of stream, the next one
 * is opened in its place. The stream ends once the parser yields null. hasMore only guards the
 * very first fetch, and current holds the open part, or null after the parts run out.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;

public final class ChainedInputStream extends InputStream {
    /**
     * Cleared once the first part is opened. After that, a null current means every part has been
     * consumed.
     */
    public boolean hasMore = true;
    public InputStream current;
    public final Asn1StreamParser contentSource;

    public ChainedInputStream(Asn1StreamParser source) {
        this.contentSource = source;
    }

    @Override
    public final int read(byte[] buffer, int i, int i2) throws IOException {
        InputStream inputStream = this.current;
        Asn1StreamParser source = this.contentSource;
        int i3 = 0;
        // First call: if the parser has no part at all, -1 is returned and hasMore stays true.
        if (inputStream == null) {
            if (!this.hasMore) {
                return -1;
            }
            Content content = (Content) source.next();
            if (content == null) {
                return -1;
            }
            this.hasMore = false;
            this.current = content.openStream();
        }
        while (true) {
            // i3 counts bytes already copied in this call, so each read fills the rest of the
            // requested range, possibly across parts.
            int read = this.current.read(buffer, i + i3, i2 - i3);
            if (read < 0) {
                // Current part exhausted, continue with the next one
                Content content2 = (Content) source.next();
                if (content2 != null) {
                    this.current = content2.openStream();
                } else {
                    this.current = null;
                    // Returns -1 only when this call copied nothing; otherwise it hands back the
                    // partial count.
                    if (i3 < 1) {
                        return -1;
                    }
                    return i3;
                }
            } else {
                i3 += read;
                // Short reads from one part do not end the call. For example, a 10-byte request
                // where part A gives 4 bytes then ends and part B gives 6 returns 10.
                if (i3 == i2) {
                    return i3;
                }
            }
        }
    }

    @Override
    public final int read() throws IOException {
        InputStream inputStream = this.current;
        Asn1StreamParser source = this.contentSource;
        if (inputStream == null) {
            if (!this.hasMore) {
                return -1;
            }
            Content content = (Content) source.next();
            if (content == null) {
                return -1;
            }
            this.hasMore = false;
            this.current = content.openStream();
        }
        while (true) {
            // Single-byte reads skip over ended parts the same way, until a byte is found or the
            // parser runs out.
            int read = this.current.read();
            if (read < 0) {
                Content content2 = (Content) source.next();
                if (content2 != null) {
                    this.current = content2.openStream();
                } else {
                    this.current = null;
                    return -1;
                }
            } else {
                return read;
            }
        }
    }
}
