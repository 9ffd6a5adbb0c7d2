package libs;

import java.util.Locale;

/**
 * MIME types compared by their subtype alone, so "audio/x-mpegurl" and "application/x-mpegurl"
 * match "x-mpegurl".
 */
public final class MimeTypes2 {
    private MimeTypes2() {
    }

    /** The key for a subtype or a full type. */
    public static String get(String name) {
        return normalize(name);
    }

    /** Lower-case subtype of a MIME type, without parameters; null stays null. */
    public static String normalize(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String type = mimeType;
        int semicolon = type.indexOf(';');
        if (semicolon >= 0) {
            type = type.substring(0, semicolon);
        }
        int slash = type.indexOf('/');
        if (slash >= 0) {
            type = type.substring(slash + 1);
        }
        return type.trim().toLowerCase(Locale.ROOT);
    }
}
