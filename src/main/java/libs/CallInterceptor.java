package libs;

import java.io.IOException;

/**
 * A step that a client runs on each call before the request goes out: it may change the request,
 * passes it on with call.proceed(request, next), and may look at or replace the response.
 */
public abstract class CallInterceptor {
    public abstract Response intercept(CallInfo call, Request request, int next) throws IOException;
}
