package libs;

import android.net.Uri;

/**
 * The parts of a URL string: scheme, user info, host, port, decoded path and raw query.
 */
public final class UrlParts {

    /** One part of the URL; value() is null when the URL has none. */
    public static final class Part {
        private final String value;

        Part(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public final String scheme;
    public final String userInfo;
    public final String host;
    public final int port;
    public final Part path;
    public final Part query;

    public UrlParts(String url) {
        Uri uri = Uri.parse(url);
        this.scheme = uri.getScheme();
        this.userInfo = uri.getEncodedUserInfo();
        this.host = uri.getHost();
        this.port = uri.getPort();
        this.path = new Part(uri.getPath());
        this.query = new Part(uri.getEncodedQuery());
    }

    /** user@host:port, each part only where the URL has it. */
    public String getAuthority() {
        StringBuilder sb = new StringBuilder();
        if (userInfo != null) {
            sb.append(userInfo).append('@');
        }
        if (host != null) {
            sb.append(host);
        }
        if (port >= 0) {
            sb.append(':').append(port);
        }
        return sb.toString();
    }
}
