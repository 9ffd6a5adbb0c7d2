package libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset constants of the SMB and shell code: SMB names are UTF-16LE.
 */
public final class Encodings {

    public static final Charset UTF_16LE = StandardCharsets.UTF_16LE;
    public static final Charset UTF16LE = UTF_16LE;
    public static final Charset UTF16 = UTF_16LE;
    public static final Charset CHARSET = UTF_16LE;
    public static final Charset UTF8 = StandardCharsets.UTF_8;
    public static final Charset DEFAULT = UTF8;
    public static final Charset defaultCharset = UTF8;
    public static final Charset US_ASCII = StandardCharsets.US_ASCII;

    private Encodings() {
    }
}
