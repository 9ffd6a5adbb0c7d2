package libs;

import java.util.Locale;

/**
 * Compression methods as an archive library names them ("Deflate", "LZMA2:24", "BZip2"...).
 * parse maps a name to its id, the index in NAMES, and keeps it in id; unknown names give -1.
 */
public final class CompressionMethod {
    public static final String[] NAMES = {"Copy", "Deflate", "Deflate64", "BZip2", "LZMA", "LZMA2", "PPMd", "Zstd", "Brotli", "LZ4"};
    /** The id of the method parsed last. */
    public static int id = -1;

    private CompressionMethod() {
    }

    public static int parse(String name) {
        int found = -1;
        if (name != null) {
            int colon = name.indexOf(':');
            String lower = (colon >= 0 ? name.substring(0, colon) : name).toLowerCase(Locale.ROOT);
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].toLowerCase(Locale.ROOT).equals(lower)) {
                    found = i;
                    break;
                }
            }
        }
        id = found;
        return found;
    }
}
