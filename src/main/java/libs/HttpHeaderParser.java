package libs;

import java.util.ArrayList;
import java.util.List;

/** Rules that HTTP/1.1 message framing and cookies follow, read from the header lines. */
public final class HttpHeaderParser {
    private HttpHeaderParser() {
    }

    /** The Content-Length value, or -1 when it is absent or not a number. */
    public static long contentLength(HeaderValidator headers) {
        String value = headers.get("Content-Length");
        if (value == null) {
            return -1L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public static long contentLength(Response response) {
        return contentLength(response.headers);
    }

    /**
     * A response to HEAD and a 1xx, 204 or 304 response have no body, unless the server still
     * framed one with Content-Length or chunked encoding.
     */
    public static boolean hasBody(Response response) {
        if (response.request.method.equals("HEAD")) {
            return false;
        }
        int code = response.code;
        if ((code < 100 || code >= 200) && code != 204 && code != 304) {
            return true;
        }
        return contentLength(response) != -1L || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
    }

    /** Hands the Set-Cookie lines of a response from url to the cookie store. */
    public static void receiveHeaders(CookieStore cookieJar, Request2 url, HeaderValidator headers) {
        if (cookieJar == null) {
            return;
        }
        List cookies = new ArrayList();
        for (String setCookie : headers.values("Set-Cookie")) {
            Cookie cookie = Cookie.parse(url, setCookie);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        if (!cookies.isEmpty()) {
            cookieJar.saveCookies(url, cookies);
        }
    }

    public static boolean permitsRequestBody(String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    public static boolean requiresRequestBody(String method) {
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT");
    }
}
