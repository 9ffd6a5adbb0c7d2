package libs;

import java.io.IOException;

/**
 * Puts the client's User-Agent on each request. With replace set it overrides one the request
 * already has; otherwise it is added only where the request has none.
 */
public final class UserAgentInterceptor extends CallInterceptor {
    public final String userAgent;
    public final boolean replace;

    public UserAgentInterceptor(String userAgent, boolean replace) {
        this.userAgent = userAgent;
        this.replace = replace;
    }

    @Override
    public Response intercept(CallInfo call, Request request, int next) throws IOException {
        if (!StringUtils2.isEmpty(userAgent) && (replace || request.header("User-Agent") == null)) {
            UsbStorageHelper builder = new UsbStorageHelper(request);
            ((HttpHeaders) builder.cache).set("User-Agent", userAgent);
            request = builder.createBuilder();
        }
        return call.proceed(request, next);
    }
}
