package libs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An http or https URL as UrlBuilder parsed it. The user name, password, path segments and query
 * are kept percent-encoded; url is the whole URL text.
 */
public final class Request2 {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public final String scheme;
    public final String host;
    public final int port;
    public final String url;
    private final String encodedUsername;
    private final String encodedPassword;
    private final List<String> encodedPathSegments;
    /** Encoded names and values in turn; a value is null when the name had no '='. */
    private final List<String> encodedQueryNamesAndValues;

    public Request2(UrlBuilder builder) {
        this.scheme = builder.schemeOrError;
        this.host = (String) builder.hostOrHeaders;
        this.port = builder.portOrCode != -1 ? builder.portOrCode : defaultPort(builder.schemeOrError);
        this.encodedUsername = builder.userOrBody;
        this.encodedPassword = (String) builder.passwordOrSource;
        this.encodedPathSegments = new ArrayList<>((List<String>) builder.pathSegmentsOrMediaType);
        this.encodedQueryNamesAndValues = builder.queryOrHandler != null ? new ArrayList<>((List<String>) builder.queryOrHandler) : null;
        this.url = builder.toString();
    }

    public String username() {
        return encodedUsername;
    }

    public String password() {
        return encodedPassword;
    }

    public List<String> pathSegments() {
        return encodedPathSegments;
    }

    /** The encoded query without its '?', or null when the URL has none. */
    public String query() {
        if (encodedQueryNamesAndValues == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < encodedQueryNamesAndValues.size(); i += 2) {
            if (i > 0) {
                out.append('&');
            }
            out.append(encodedQueryNamesAndValues.get(i));
            String value = encodedQueryNamesAndValues.get(i + 1);
            if (value != null) {
                out.append('=').append(value);
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return url;
    }

    /** 80 for http, 443 for https, -1 otherwise. */
    public static int defaultPort(String scheme) {
        if ("http".equals(scheme)) {
            return 80;
        }
        if ("https".equals(scheme)) {
            return 443;
        }
        return -1;
    }

    /** Splits an encoded query into names and values in turn; a name without '=' gets null. */
    public static List<String> toQueryList(String encodedQuery) {
        List<String> result = new ArrayList<>();
        for (int pos = 0; pos <= encodedQuery.length(); ) {
            int ampersand = encodedQuery.indexOf('&', pos);
            if (ampersand == -1) {
                ampersand = encodedQuery.length();
            }
            int equals = encodedQuery.indexOf('=', pos);
            if (equals == -1 || equals > ampersand) {
                result.add(encodedQuery.substring(pos, ampersand));
                result.add(null);
            } else {
                result.add(encodedQuery.substring(pos, equals));
                result.add(encodedQuery.substring(equals + 1, ampersand));
            }
            pos = ampersand + 1;
        }
        return result;
    }

    /**
     * Percent-encodes input[pos, limit): control characters, chars in encodeSet, non-ASCII ones
     * when asciiOnly, '+' when plusIsSpace, and '%' unless alreadyEncoded (when strict, a '%' not
     * followed by two hex digits is encoded too). Bytes are UTF-8.
     */
    public static String percentEncode(String input, int pos, int limit, String encodeSet, boolean alreadyEncoded, boolean strict, boolean plusIsSpace, boolean asciiOnly) {
        StringBuilder out = new StringBuilder();
        int codePoint;
        for (int i = pos; i < limit; i += Character.charCount(codePoint)) {
            codePoint = input.codePointAt(i);
            if (alreadyEncoded && (codePoint == '\t' || codePoint == '\n' || codePoint == '\f' || codePoint == '\r')) {
                continue;
            }
            if (codePoint == '+' && plusIsSpace) {
                out.append(alreadyEncoded ? "+" : "%2B");
            } else if (codePoint < 0x20 || codePoint == 0x7f || (codePoint >= 0x80 && asciiOnly)
                    || encodeSet.indexOf(codePoint) != -1
                    || (codePoint == '%' && (!alreadyEncoded || (strict && !isPercentEncoded(input, i, limit))))) {
                byte[] bytes = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
                for (byte b : bytes) {
                    out.append('%').append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
                }
            } else {
                out.appendCodePoint(codePoint);
            }
        }
        return out.toString();
    }

    /** Decodes the %XX escapes in input[pos, limit) as UTF-8; '+' becomes a space when plusIsSpace. */
    public static String decodeHost(String input, boolean plusIsSpace, int pos, int limit) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = pos;
        while (i < limit) {
            int codePoint = input.codePointAt(i);
            if (codePoint == '%' && isPercentEncoded(input, i, limit)) {
                bytes.write((Character.digit(input.charAt(i + 1), 16) << 4) + Character.digit(input.charAt(i + 2), 16));
                i += 3;
            } else if (codePoint == '+' && plusIsSpace) {
                bytes.write(' ');
                i++;
            } else {
                byte[] encoded = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
                i += Character.charCount(codePoint);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isPercentEncoded(String input, int pos, int limit) {
        return pos + 2 < limit && input.charAt(pos) == '%'
                && Character.digit(input.charAt(pos + 1), 16) != -1
                && Character.digit(input.charAt(pos + 2), 16) != -1;
    }
}
