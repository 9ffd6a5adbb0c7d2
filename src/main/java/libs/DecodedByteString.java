/*
 * Byte buffer that renders its contents as text in the line reader's charset, dropping one
 * trailing carriage return.
 */
package libs;

import java.io.UnsupportedEncodingException;

public final class DecodedByteString extends GrowableByteStream{
    public final LineReader charset;

    public DecodedByteString(LineReader charset, int size) {
        super(size);
        this.charset = charset;
    }

    @Override
    public final java.lang.String toString() {
        int remaining = count;
        // Only a single final '\r' is removed, so bytes "ab\r" decode as "ab" while "ab\r\r" keeps
        // one.
        if (remaining > 0 && buf[remaining - 1] == '\r') {
            remaining--;
        }
        try {
            return new java.lang.String(buf, 0, remaining, charset.charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
