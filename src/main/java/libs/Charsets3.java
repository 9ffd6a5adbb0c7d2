package libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Byte-buffer helpers: the charset text is read in and the bounds check for array ranges. */
public final class Charsets3 {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    private Charsets3() {
    }

    /** Throws ArrayIndexOutOfBoundsException unless 0 <= offset and offset + byteCount <= size. */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }
}
