package libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset constants, lookups that fall back instead of throwing, and detection of a text's
 * charset from its byte order mark or UTF-8 validity.
 */
public final class Charsets {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset UTF8 = UTF_8;
    public static final Charset DEFAULT = UTF_8;
    public static final Charset DEFAULT_CHARSET = UTF_8;
    public static final Charset defaultCharset = UTF_8;
    public static final Charset pageCharset = UTF_8;
    public static final Charset ASCII = StandardCharsets.US_ASCII;
    public static final Charset FALLBACK = StandardCharsets.ISO_8859_1;
    public static final Charset fallback = FALLBACK;

    private Charsets() {
    }

    /** The charset of that name, or null for an empty, unknown or unsupported name. */
    public static Charset forName(String name) {
        return forName(name, null);
    }

    /** The charset of that name, or def for an empty, unknown or unsupported name. */
    public static Charset forName(String name, Charset def) {
        if (name == null || name.isEmpty()) {
            return def;
        }
        try {
            return Charset.forName(name);
        } catch (Exception e) {
            return def;
        }
    }

    public static Charset forNameOr(String name, Charset def) {
        return forName(name, def);
    }

    public static Charset lookup(String name, Charset def) {
        return forName(name, def);
    }

    public static Charset toCharset(String name, Charset def) {
        return forName(name, def);
    }

    /**
     * A byte order mark names UTF-8 or UTF-16; otherwise valid UTF-8 with some non-ASCII bytes
     * is UTF-8, and anything else keeps def.
     */
    public static Charset detect(byte[] data, Charset def) {
        String name = detectCharset(null, data, null);
        return name == null ? def : forName(name, def);
    }

    /** The detected charset's name, or def when the bytes don't tell. */
    public static String detectCharset(String hint, byte[] data, String def) {
        if (data == null) {
            return hint != null ? hint : def;
        }
        int n = data.length;
        if (n >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (n >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (n >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        boolean nonAscii = false;
        int i = 0;
        while (i < n) {
            int b = data[i] & 0xFF;
            int extra;
            if (b < 0x80) {
                i++;
                continue;
            } else if (b >= 0xC2 && b <= 0xDF) {
                extra = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                extra = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                extra = 3;
            } else {
                return hint != null ? hint : def;
            }
            if (i + extra >= n) {
                // A sequence cut off at the end of the sample doesn't count against UTF-8.
                break;
            }
            for (int k = 1; k <= extra; k++) {
                if ((data[i + k] & 0xC0) != 0x80) {
                    return hint != null ? hint : def;
                }
            }
            nonAscii = true;
            i += extra + 1;
        }
        return nonAscii ? "UTF-8" : hint != null ? hint : def;
    }
}
