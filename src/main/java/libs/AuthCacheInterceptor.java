package libs;

import java.io.IOException;
import java.util.Map;

/**
 * Signs each request with the authenticator that answered its origin's last challenge, saving
 * a refused round trip. An origin that still refuses is dropped from the cache.
 */
public final class AuthCacheInterceptor extends CallInterceptor {
    public final Map cache;

    public AuthCacheInterceptor(Map cache) {
        this.cache = cache;
    }

    @Override
    public Response intercept(CallInfo call, Request request, int next) throws IOException {
        String key = CachingAuthenticator.keyOf(request.url);
        Transformer authenticator = (Transformer) cache.get(key);
        if (authenticator != null) {
            Request authorized = authenticator.followUp(null, request);
            if (authorized != null) {
                request = authorized;
            }
        }
        Response response = call.proceed(request, next);
        if (authenticator != null && (response.code == 401 || response.code == 407)) {
            cache.remove(key);
        }
        return response;
    }
}
