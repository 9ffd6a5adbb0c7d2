package libs;

import java.io.IOException;

/**
 * Logs each call through ErrorThrower.logRequest, which hides credentials and query strings.
 * Level 0 logs nothing, 1 the request and status lines, 2 also the header lines.
 */
public final class LoggingInterceptor extends CallInterceptor {
    public final ErrorThrower logger;
    public int level;

    public LoggingInterceptor(ErrorThrower logger) {
        this.logger = logger;
    }

    @Override
    public Response intercept(CallInfo call, Request request, int next) throws IOException {
        if (level == 0) {
            return call.proceed(request, next);
        }
        MapHelper body = request.body;
        ErrorThrower.logRequest("--> " + request.method + ' ' + request.url + (body != null ? " (" + body.contentLength() + "-byte body)" : ""));
        if (level >= 2) {
            logHeaders(request.headers);
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = call.proceed(request, next);
        } catch (IOException e) {
            ErrorThrower.logRequest("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        ErrorThrower.logRequest("<-- " + response.code + (response.message.isEmpty() ? "" : " " + response.message) + ' ' + response.request.url + " (" + tookMs + "ms)");
        if (level >= 2) {
            logHeaders(response.headers);
        }
        return response;
    }

    private static void logHeaders(HeaderValidator headers) {
        for (int i = 0, size = headers.size(); i < size; i++) {
            ErrorThrower.logRequest(headers.name(i) + ": " + headers.value(i));
        }
    }
}
