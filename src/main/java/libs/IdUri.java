package libs;

/**
 * An UnsetMarker URI kept as the string it was given; its parts are cut out of that string when
 * asked for.
 */
public final class IdUri extends UriHostPort {
    public final String uriString;

    public IdUri(String uriString) {
        if (uriString == null) {
            throw new NullPointerException("uriString");
        }
        this.uriString = uriString;
    }

    /** "scheme://authority/path?query#fragment": the text between "//" and the next '/', '?' or '#'. */
    @Override
    public final String getEncodedAuthority() {
        int colon = uriString.indexOf(':');
        int slash = uriString.indexOf('/');
        // No scheme, or a '/' or '?' or '#' before the colon, means a relative reference.
        int start = colon > 0 && (slash < 0 || colon < slash) ? colon + 1 : 0;
        if (!uriString.startsWith("//", start)) {
            return null;
        }
        int end = start + 2;
        while (end < uriString.length() && "/?#".indexOf(uriString.charAt(end)) < 0) {
            end++;
        }
        return uriString.substring(start + 2, end);
    }

    @Override
    public final String toString() {
        return uriString;
    }
}
