package libs;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * One HTTP call of a client: runs the client's interceptors, then sends the request over a pooled
 * or new connection, retrying other routes after a connection failure and following redirects
 * and authentication challenges.
 */
public final class CallInfo {
    public static final int MAX_FOLLOW_UPS = 20;

    public final HttpClientConfig client;
    public final Request request;
    public ConnectionLease state;
    public boolean executed;

    public CallInfo(HttpClientConfig client, Request request) {
        this.client = client;
        this.request = request;
    }

    /** Sends the request and returns the response; its body must be closed by the caller. */
    public Response execute() throws IOException {
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already Executed");
            }
            executed = true;
        }
        if (state == null) {
            state = new ConnectionLease(client, this);
        }
        client.address.executed(this);
        boolean released = false;
        try {
            Response response;
            try {
                response = proceed(request, 0);
            } catch (IOException e) {
                released = true;
                throw state.noMoreExchanges(e);
            }
            if (state.isCanceled()) {
                response.close();
                throw new IOException("Canceled");
            }
            return response;
        } finally {
            if (!released) {
                state.noMoreExchanges(null);
            }
            client.address.finished(this);
        }
    }

    /** Runs the interceptor at index, or sends the request once all have run. */
    public Response proceed(Request request, int index) throws IOException {
        List interceptors = client.interceptors;
        if (index < interceptors.size()) {
            return ((CallInterceptor) interceptors.get(index)).intercept(this, request, index + 1);
        }
        return followUps(request);
    }

    private Response followUps(Request request) throws IOException {
        int followUpCount = 0;
        while (true) {
            prepareToConnect(request);
            if (state.isCanceled()) {
                throw new IOException("Canceled");
            }
            Response response;
            try {
                response = bridge(request);
            } catch (IOException e) {
                if (!recover(e, request)) {
                    throw e;
                }
                continue;
            }
            Request followUp = followUpRequest(response);
            if (followUp == null) {
                return response;
            }
            response.close();
            if (++followUpCount > MAX_FOLLOW_UPS) {
                throw new ProtocolException("Too many follow-up requests: " + followUpCount);
            }
            request = followUp;
        }
    }

    /** Keeps the lease's route finder when the request goes to the same origin, else starts a new one. */
    private void prepareToConnect(Request request) {
        ConnectionLease lease = state;
        if (lease.route != null) {
            if (IoUtils2.isSameUrl(lease.route.url, request.url) && lease.routeSelector.hasRouteAvailable()) {
                return;
            }
            if (lease.codec != null) {
                throw new IllegalStateException();
            }
            if (lease.routeSelector != null) {
                lease.maybeReleaseConnection(null, true);
                lease.routeSelector = null;
            }
        }
        lease.route = request;
        lease.routeSelector = new ConnectionAcquirer(lease, lease.pool, new Address(client, request.url), this, lease.eventListener);
    }

    /** A failed attempt is tried again on another route unless the failure can't be mended that way. */
    private boolean recover(IOException e, Request request) {
        if (!client.retryOnConnectionFailure || state.isCanceled()) {
            return false;
        }
        if (request.body != null && !(request.body instanceof PlainRequestBody)) {
            // a streamed body can't be sent twice
            return false;
        }
        if (e instanceof ProtocolException || e instanceof SSLPeerUnverifiedException) {
            return false;
        }
        if (e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException) {
            return false;
        }
        if (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)) {
            return false;
        }
        return state.routeSelector != null && state.routeSelector.hasRouteAvailable();
    }

    /** Adds the framing, host, connection and cookie headers, and stores the cookies that come back. */
    private Response bridge(Request userRequest) throws IOException {
        UsbStorageHelper builder = new UsbStorageHelper(userRequest);
        HttpHeaders headers = (HttpHeaders) builder.cache;
        MapHelper body = userRequest.body;
        if (body != null) {
            HttpClient2 contentType = body.getMediaType();
            if (contentType != null) {
                headers.set("Content-Type", contentType.toString());
            }
            long contentLength = body.contentLength();
            if (contentLength != -1) {
                headers.set("Content-Length", Long.toString(contentLength));
                headers.removeAll("Transfer-Encoding");
            } else {
                headers.set("Transfer-Encoding", "chunked");
                headers.removeAll("Content-Length");
            }
        }
        Request2 url = userRequest.url;
        if (userRequest.header("Host") == null) {
            String host = url.host.contains(":") ? "[" + url.host + "]" : url.host;
            headers.set("Host", url.port != Request2.defaultPort(url.scheme) ? host + ":" + url.port : host);
        }
        if (userRequest.header("Connection") == null) {
            headers.set("Connection", "Keep-Alive");
        }
        CookieStore cookieJar = client.cookieJar;
        if (cookieJar != null && userRequest.header("Cookie") == null) {
            StringBuilder cookieHeader = new StringBuilder();
            for (Cookie cookie : cookieJar.getCookies()) {
                if (cookie.matches(url)) {
                    if (cookieHeader.length() > 0) {
                        cookieHeader.append("; ");
                    }
                    cookieHeader.append(cookie.name).append('=').append(cookie.value);
                }
            }
            if (cookieHeader.length() > 0) {
                headers.set("Cookie", cookieHeader.toString());
            }
        }
        Response networkResponse = callServer(builder.createBuilder());
        HttpHeaderParser.receiveHeaders(cookieJar, url, networkResponse.headers);
        ResponseBuilder responseBuilder = networkResponse.newBuilder();
        responseBuilder.request = userRequest;
        responseBuilder.body = networkResponse.body;
        return responseBuilder.build();
    }

    /** Writes the request on a connection and reads the response's status line and headers. */
    private Response callServer(Request request) throws IOException {
        ConnectionLease lease = state;
        synchronized (lease.pool) {
            if (lease.codec != null) {
                throw new IllegalStateException("cannot make a new request because the previous response is still open: please call response.close()");
            }
        }
        boolean doExtensiveHealthChecks = !request.method.equals("GET");
        RealConnection connection = lease.routeSelector.findHealthyConnection(client.connectTimeoutMs, client.connectTimeout,
                client.writeTimeout, client.retryOnConnectionFailure, doExtensiveHealthChecks);
        HttpExchange exchange = new HttpExchange(lease, connection.newCodec(client));
        synchronized (lease.pool) {
            lease.codec = exchange;
            lease.requestBodyDone = false;
            lease.responseBodyDone = false;
        }
        Transport2 transport = exchange.transport;
        try {
            transport.write(request);
            MapHelper body = request.body;
            if (body != null && ColorMath.permitsRequestBody(request.method)) {
                RealBufferedSink bodySink = new RealBufferedSink(transport.createStream(request, body.contentLength()));
                body.writeTo(bodySink);
                bodySink.close();
            }
            transport.finish();
            exchange.bodyComplete(true, false, null);
            ResponseBuilder responseBuilder = transport.getResponse(false);
            responseBuilder.request = request;
            Response response = responseBuilder.build();
            while (response.code == 100) {
                // an interim answer; the final one follows
                responseBuilder = transport.getResponse(false);
                responseBuilder.request = request;
                response = responseBuilder.build();
            }
            long contentLength = transport.getLength(response);
            Source source = transport.lookup(response);
            HttpClient2 mediaType = null;
            String contentType = response.header("Content-Type");
            if (contentType != null) {
                try {
                    mediaType = HttpClient2.parse(contentType);
                } catch (IllegalArgumentException ignored) {
                }
            }
            ResponseBuilder withBody = response.newBuilder();
            withBody.body = new ResponseBody(mediaType, contentLength, new BufferedSource(exchange.new BodySource(source)));
            if ("close".equalsIgnoreCase(request.header("Connection")) || "close".equalsIgnoreCase(response.header("Connection"))) {
                connection.noNewExchanges();
            }
            if ((response.code == 204 || response.code == 205) && contentLength > 0) {
                throw new ProtocolException("HTTP " + response.code + " had non-zero Content-Length: " + contentLength);
            }
            return withBody.build();
        } catch (IOException | RuntimeException e) {
            exchange.failed(e);
            throw e;
        }
    }

    /**
     * The request that answers an authentication challenge or a redirect, or null when the response
     * is final.
     */
    private Request followUpRequest(Response response) throws IOException {
        RealConnection connection = state.connection;
        Route route = connection != null ? connection.route : null;
        int code = response.code;
        String method = response.request.method;
        switch (code) {
            case 407:
                Proxy proxy = route != null ? route.proxy : client.proxy;
                if (proxy == null || proxy.type() != Proxy.Type.HTTP || client.cache == null) {
                    return null;
                }
                return client.cache.authenticate(route, response);
            case 401:
                return client.dns != null ? client.dns.authenticate(route, response) : null;
            case 307:
            case 308:
                if (!method.equals("GET") && !method.equals("HEAD")) {
                    return null;
                }
                // fall through
            case 300:
            case 301:
            case 302:
            case 303:
                return redirect(response, method);
            default:
                return null;
        }
    }

    private Request redirect(Response response, String method) {
        if (!client.followRedirects) {
            return null;
        }
        String location = response.header("Location");
        if (location == null) {
            return null;
        }
        Request2 url;
        try {
            UrlBuilder resolved = new UrlBuilder((byte) 0);
            resolved.parse(response.request.url, location);
            url = resolved.build();
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!url.scheme.equals(response.request.url.scheme) && !client.followSslRedirects) {
            return null;
        }
        UsbStorageHelper builder = new UsbStorageHelper(response.request);
        if (ColorMath.permitsRequestBody(method)) {
            boolean keepsBody = method.equals("PROPFIND") || response.code == 307 || response.code == 308;
            if (keepsBody) {
                builder.setMethod(method, response.request.body);
            } else {
                builder.setMethod("GET", null);
                ((HttpHeaders) builder.cache).removeAll("Transfer-Encoding");
                ((HttpHeaders) builder.cache).removeAll("Content-Length");
                ((HttpHeaders) builder.cache).removeAll("Content-Type");
            }
        }
        if (!IoUtils2.isSameUrl(response.request.url, url)) {
            // credentials are not sent to another host
            ((HttpHeaders) builder.cache).removeAll("Authorization");
        }
        builder.holder = url;
        return builder.createBuilder();
    }

    public void cancel() {
        if (state != null) {
            state.cancel();
        }
    }

    @Override
    public String toString() {
        return "call to " + request.url;
    }
}
