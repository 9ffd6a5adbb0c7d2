package libs;

import java.util.Map;

/**
 * Remembers, per origin, the authenticator that answered a challenge, so that AuthCacheInterceptor
 * can have it sign later requests to that origin before they are sent.
 */
public final class CachingAuthenticator implements SchemeAuthenticator {
    public final SchemeAuthenticator authenticator;
    public final Map cache;

    public CachingAuthenticator(SchemeAuthenticator authenticator, Map cache) {
        this.authenticator = authenticator;
        this.cache = cache;
    }

    /** The cache key of url's origin, such as "https://host:443". */
    public static String keyOf(Request2 url) {
        return url.scheme + "://" + url.host + ":" + url.port;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        Request authorized = authenticator.authenticate(route, response);
        if (authorized != null && authenticator instanceof Transformer
                && (authorized.header("Authorization") != null || authorized.header("Proxy-Authorization") != null)) {
            cache.put(keyOf(authorized.url), authenticator);
        }
        return authorized;
    }
}
