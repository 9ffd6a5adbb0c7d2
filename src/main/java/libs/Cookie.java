package libs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One cookie a server set: name, value, the domain and path it is sent to, when it expires and
 * whether it is for secure connections only or hidden from scripts. toString gives it back in
 * Set-Cookie form, which parse reads again.
 */
public final class Cookie {
    /** The expiry of a cookie that lasts until the end of the session. */
    public static final long SESSION = Long.MAX_VALUE;

    public final String name;
    public final String value;
    public final String domain;
    public final String path;
    /** Milliseconds since the epoch; SESSION when the server set none. */
    public final long expiry;
    public final boolean secure;
    public final boolean httpOnly;

    public Cookie(String name, String value, String domain, String path, long expiry, boolean secure, boolean httpOnly) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.expiry = expiry;
        this.secure = secure;
        this.httpOnly = httpOnly;
    }

    private static SimpleDateFormat httpDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /**
     * Reads a Set-Cookie header value that url sent. Returns null when it has no name or sets a
     * domain that url's host does not belong to.
     */
    public static Cookie parse(Request2 url, String setCookie) {
        String[] attributes = setCookie.split(";");
        int equals = attributes[0].indexOf('=');
        if (equals <= 0) {
            return null;
        }
        String name = attributes[0].substring(0, equals).trim();
        String value = attributes[0].substring(equals + 1).trim();
        if (name.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        long expiry = SESSION;
        long maxAgeExpiry = Long.MIN_VALUE;
        String domain = null;
        String path = null;
        boolean secure = false;
        boolean httpOnly = false;
        for (int i = 1; i < attributes.length; i++) {
            String attribute = attributes[i].trim();
            int eq = attribute.indexOf('=');
            String key = (eq == -1 ? attribute : attribute.substring(0, eq)).trim().toLowerCase(Locale.US);
            String attributeValue = eq == -1 ? "" : attribute.substring(eq + 1).trim();
            switch (key) {
                case "expires":
                    try {
                        Date date = httpDateFormat().parse(attributeValue);
                        expiry = date.getTime();
                    } catch (ParseException ignored) {
                        // an unreadable date leaves the cookie a session cookie
                    }
                    break;
                case "max-age":
                    try {
                        long seconds = Long.parseLong(attributeValue);
                        maxAgeExpiry = seconds <= 0 ? Long.MIN_VALUE + 1 : (seconds > (SESSION - now) / 1000 ? SESSION : now + seconds * 1000L);
                    } catch (NumberFormatException ignored) {
                        // an unreadable max-age is ignored
                    }
                    break;
                case "domain":
                    String d = attributeValue.startsWith(".") ? attributeValue.substring(1) : attributeValue;
                    if (!d.isEmpty()) {
                        domain = d.toLowerCase(Locale.US);
                    }
                    break;
                case "path":
                    if (attributeValue.startsWith("/")) {
                        path = attributeValue;
                    }
                    break;
                case "secure":
                    secure = true;
                    break;
                case "httponly":
                    httpOnly = true;
                    break;
                default:
                    break;
            }
        }
        // Max-Age wins over Expires.
        if (maxAgeExpiry != Long.MIN_VALUE) {
            expiry = maxAgeExpiry;
        }
        String host = url.host;
        if (domain == null) {
            domain = host;
        } else if (!host.equals(domain) && !host.endsWith("." + domain)) {
            return null;
        }
        if (path == null) {
            String encodedPath = url.pathSegments().size() > 1 ? "/" + android.text.TextUtils.join("/", url.pathSegments()) : "/";
            int lastSlash = encodedPath.lastIndexOf('/');
            path = lastSlash != 0 ? encodedPath.substring(0, lastSlash) : "/";
        }
        return new Cookie(name, value, domain, path, expiry, secure, httpOnly);
    }

    /** True when this cookie goes with a request to url: unexpired, domain and path match, https when secure. */
    public boolean matches(Request2 url) {
        if (expiry < System.currentTimeMillis()) {
            return false;
        }
        String host = url.host;
        if (!host.equals(domain) && !host.endsWith("." + domain)) {
            return false;
        }
        String urlPath = PathUtils.buildRequestPath(url);
        int query = urlPath.indexOf('?');
        if (query != -1) {
            urlPath = urlPath.substring(0, query);
        }
        if (!urlPath.equals(path) && !(urlPath.startsWith(path) && (path.endsWith("/") || urlPath.charAt(path.length()) == '/'))) {
            return false;
        }
        return !secure || "https".equals(url.scheme);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(name).append('=').append(value);
        if (expiry != SESSION) {
            out.append("; expires=").append(httpDateFormat().format(new Date(Math.max(0L, expiry))));
        }
        out.append("; domain=").append(domain).append("; path=").append(path);
        if (secure) {
            out.append("; secure");
        }
        if (httpOnly) {
            out.append("; httponly");
        }
        return out.toString();
    }
}
