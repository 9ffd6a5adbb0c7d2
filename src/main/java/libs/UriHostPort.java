/*
 * Reads host and port from a URI's encoded authority, decodes each, and caches the result in
 * volatile fields so later calls skip the parsing. Ordering compares the full string forms.
 */
package libs;

import android.util.Log;

public abstract class UriHostPort extends UnsetMarker {
    /**
     * -2 means not yet parsed; -1 is cached when there is no port or it fails to parse.
     */
    public volatile int cachedPort = -2;
    /**
     * Compared by reference against NOT_SET, so a null host is cached as well.
     */
    public volatile String cachedHost = UnsetMarker.NOT_SET;
    public ByteSource source;

    @Override
    public final int compareTo(Object other) {
        UnsetMarker otherUri = (UnsetMarker) other;
        return toString().compareTo(otherUri.toString());
    }

    @Override
    public final String getHost() {
        String hostString;
        if (this.cachedHost != UnsetMarker.NOT_SET) {
            return this.cachedHost;
        }
        String s = getEncodedAuthority();
        if (s == null) {
            hostString = null;
        } else {
            // The codes 64, 58 and 93 are '@', ':' and ']'. With no '@', indexOf gives -1, so the
            // host starts at index 0.
            int indexOf = s.indexOf(64);
            int hostIndex = indexOf + 1;
            // For a bracketed IPv6 host the port colon must directly follow ']'
            int colonIndex = hostIndex < s.length() && s.charAt(hostIndex) == '[' ? s.lastIndexOf(58) == s.indexOf(93) + 1 ? s.lastIndexOf(58) : -1 : s.indexOf(58, indexOf);
            // Example: "u@[::1]:8080" ends the host before the colon, giving "[::1]". With "[::1]"
            // alone, the last colon does not follow ']', so the whole text is the host.
            if (colonIndex == -1) {
                hostString = MapHelper.urlDecode(s.substring(hostIndex), false, Charsets2.DEFAULT_CHARSET);
            } else {
                hostString = MapHelper.urlDecode(s.substring(hostIndex, colonIndex), false, Charsets2.DEFAULT_CHARSET);
            }
        }
        this.cachedHost = hostString;
        return hostString;
    }

    @Override
    public final int getPort() {
        // Uses the same colon search as getHost and parses the decoded text after the colon.
        // "h:8080" gives 8080, while "h:" or "h:abc" logs a warning and gives -1.
        if (this.cachedPort == -2) {
            String s = getEncodedAuthority();
            int port = -1;
            if (s != null) {
                int atIndex = s.indexOf(64);
                int colonIndex = atIndex + 1 < s.length() && s.charAt(atIndex + 1) == '[' ? s.lastIndexOf(58) == s.indexOf(93) + 1 ? s.lastIndexOf(58) : -1 : s.indexOf(58, atIndex);
                if (colonIndex != -1) {
                    String portString = MapHelper.urlDecode(s.substring(colonIndex + 1), false, Charsets2.DEFAULT_CHARSET);
                    try {
                        port = Integer.parseInt(portString);
                    } catch (NumberFormatException e) {
                        Log.w("Uri", "Error parsing port string.", e);
                    }
                }
            }
            // A failed parse is cached as well, so it is not retried.
            this.cachedPort = port;
            return port;
        }
        return this.cachedPort;
    }
}
