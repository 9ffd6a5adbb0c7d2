package libs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a Request. A new builder makes a GET; post, put, delete and setMethod change the method
 * and body, headers and tags are changed in place, and build makes the immutable request.
 */
public final class FlagSet {
    public final byte kind;
    public Request2 url;
    public String method;
    public HttpHeaders headers;
    public MapHelper body;
    public Map tags;

    public FlagSet(byte kind) {
        this.kind = kind;
        this.method = "GET";
        this.headers = new HttpHeaders();
        this.tags = Collections.emptyMap();
    }

    /** A builder that starts from request. */
    public FlagSet(Request request) {
        this.kind = 6;
        this.url = request.url;
        this.method = request.method;
        this.body = request.body;
        this.tags = request.tags.isEmpty() ? Collections.emptyMap() : new LinkedHashMap(request.tags);
        this.headers = request.headers.newBuilder();
    }

    /** Parses url; "ws:" and "wss:" are taken as "http:" and "https:". */
    public FlagSet url(String url) {
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        UrlBuilder builder = new UrlBuilder((byte) 0);
        builder.parse(null, url);
        return url(builder.build());
    }

    public FlagSet url(Request2 url) {
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        this.url = url;
        return this;
    }




    public FlagSet post(MapHelper body) {
        return setMethod("POST", body);
    }

    public FlagSet put(MapHelper body) {
        return setMethod("PUT", body);
    }

    public FlagSet delete() {
        return setMethod("DELETE", null);
    }

    /**
     * POST, PUT, PATCH, PROPPATCH and REPORT need a body; GET and HEAD take none.
     */
    public FlagSet setMethod(String method, MapHelper body) {
        if (method == null || method.length() == 0) {
            throw new IllegalArgumentException("method is empty");
        }
        if (body != null && !HttpHeaderParser.permitsRequestBody(method)) {
            throw new IllegalArgumentException("method " + method + " must not have a request body.");
        }
        if (body == null && HttpHeaderParser.requiresRequestBody(method)) {
            throw new IllegalArgumentException("method " + method + " must have a request body.");
        }
        this.method = method;
        this.body = body;
        return this;
    }


    public Request build() {
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        return new Request(this);
    }
}
