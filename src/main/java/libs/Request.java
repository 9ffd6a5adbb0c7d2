package libs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request as FlagSet built it: method, URL, header lines, body and tags. */
public final class Request {
    public final Request2 url;
    public final String method;
    public final HeaderValidator headers;
    public final MapHelper body;
    public final Map tags;

    public Request(FlagSet builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = new HeaderValidator(builder.headers);
        this.body = builder.body;
        this.tags = Collections.unmodifiableMap(new LinkedHashMap(builder.tags));
    }

    public String header(String name) {
        return headers.get(name);
    }

    public boolean isHttps() {
        return "https".equals(url.scheme);
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + '}';
    }
}
