package libs;

import java.net.IDN;
import java.net.InetAddress;
import java.util.Locale;

/** Index and host helpers that URL parsing uses on slices [pos, limit) of its input. */
public final class Slices {
    private Slices() {
    }

    /** The first index in [pos, limit) that is not ASCII white space or a control char; limit when none. */
    public static int trimStart(int pos, int limit, String input) {
        for (int i = pos; i < limit; i++) {
            char c = input.charAt(i);
            if (c > ' ') {
                return i;
            }
        }
        return limit;
    }

    /** One past the last index in [pos, limit) that is not ASCII white space or a control char; pos when none. */
    public static int trimEnd(int pos, int limit, String input) {
        for (int i = limit - 1; i >= pos; i--) {
            char c = input.charAt(i);
            if (c > ' ') {
                return i + 1;
            }
        }
        return pos;
    }

    /** The index of c in [pos, limit); limit when it does not occur. */
    public static int indexOfChar(char c, int pos, int limit, String input) {
        for (int i = pos; i < limit; i++) {
            if (input.charAt(i) == c) {
                return i;
            }
        }
        return limit;
    }

    /**
     * The host in the ASCII form a request uses: an IPv6 literal in canonical form without
     * brackets, a name in lower-case Punycode. Null when host is not a valid host.
     */
    public static String toAsciiHost(String host) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        if (host.contains(":")) {
            String literal = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
            for (int i = 0; i < literal.length(); i++) {
                char c = literal.charAt(i);
                if (!(c == ':' || c == '.' || c == '%' || Character.digit(c, 16) != -1)) {
                    return null;
                }
            }
            try {
                String address = InetAddress.getByName(literal).getHostAddress();
                int zone = address.indexOf('%');
                return zone != -1 ? address.substring(0, zone) : address;
            } catch (Exception e) {
                return null;
            }
        }
        try {
            String result = IDN.toASCII(host).toLowerCase(Locale.US);
            if (result.isEmpty()) {
                return null;
            }
            for (int i = 0; i < result.length(); i++) {
                char c = result.charAt(i);
                if (c <= ' ' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                    return null;
                }
            }
            return result;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
