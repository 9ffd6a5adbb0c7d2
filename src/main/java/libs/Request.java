package libs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request as its builder (UsbStorageHelper kind 6) made it: method, URL, header lines, body and tags. */
public final class Request {
    public final Request2 url;
    public final String method;
    public final HeaderValidator headers;
    public final MapHelper body;
    public final Map tags;

    /** The request a UsbStorageHelper of kind 6 (the first commit's request builder) holds. */
    public Request(UsbStorageHelper builder) {
        this.url = (Request2) builder.holder;
        this.method = (String) builder.socket;
        this.headers = new HeaderValidator((HttpHeaders) builder.cache);
        this.body = (MapHelper) builder.resource;
        this.tags = Collections.unmodifiableMap(new LinkedHashMap((Map) builder.listeners));
    }

    public String header(String name) {
        return headers.get(name);
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + '}';
    }
}
