package libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset constants: UTF-8 for text, names and keys; ISO-8859-1 where bytes map one to one.
 */
public final class Charsets2 {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset UTF8 = UTF_8;
    public static final Charset utf8 = UTF_8;
    public static final Charset DEFAULT = UTF_8;
    public static final Charset DEFAULT_CHARSET = UTF_8;
    public static final Charset defaultCharset = UTF_8;
    public static final Charset TEXT = UTF_8;
    public static final Charset TEXT_ENCODING = UTF_8;
    public static final Charset CONTENT = UTF_8;
    public static final Charset NAMES = UTF_8;
    public static final Charset NAME_CHARSET = UTF_8;
    public static final Charset NAME_ENCODING = UTF_8;
    public static final Charset charset = UTF_8;
    public static final Charset charsetInfo = UTF_8;
    public static final Charset charsetPassword = UTF_8;
    public static final Charset US_ASCII = StandardCharsets.US_ASCII;
    public static final Charset UTF_16LE = StandardCharsets.UTF_16LE;
    public static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    /** Bytes kept one to one as chars. */
    public static final Charset BINARY = LATIN1;

    private Charsets2() {
    }
}
