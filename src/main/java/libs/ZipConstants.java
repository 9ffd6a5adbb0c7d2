package libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Sizes and charsets of the zip writer (ZipManager). */
public final class ZipConstants {
    /** Copy buffer for entry data. */
    public static final int BUFFER_SIZE = 8192;
    /** The archive comment is stored in the charset ZipInfo writes names in by default. */
    public static final Charset COMMENT_CHARSET = StandardCharsets.UTF_8;
}
