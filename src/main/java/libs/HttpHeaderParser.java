package libs;

import java.util.ArrayList;
import java.util.List;

/** Rules that HTTP/1.1 message framing and cookies follow, read from the header lines. */
public final class HttpHeaderParser {
    private HttpHeaderParser() {
    }

    /** The bytes that end a quoted string inside a header value: a quote or an escaping backslash. */
    public static final ByteString TOKEN_DELIMITERS = new ByteString(new byte[]{'"', '\\'});
    private static final ByteString TOKEN_ENDS = new ByteString(new byte[]{'\t', ' ', ',', '='});

    /** Skips spaces, tabs and commas; true when a comma was among them. */
    public static boolean consumeSeparators(Buffer2 buffer) {
        boolean commaFound = false;
        while (!buffer.exhausted()) {
            byte b = buffer.peekByte(0);
            if (b == ',') {
                buffer.readByte();
                commaFound = true;
            } else if (b == ' ' || b == '\t') {
                buffer.readByte();
            } else {
                break;
            }
        }
        return commaFound;
    }

    /** Reads a token up to the next space, tab, comma or '='; null when there is none. */
    public static String readToken(Buffer2 buffer) {
        long end = buffer.indexOfAny(TOKEN_ENDS);
        if (end == -1) {
            end = buffer.size;
        }
        if (end == 0) {
            return null;
        }
        try {
            return new String(buffer.readByteArray(end), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.EOFException e) {
            throw new AssertionError(e);
        }
    }

    /** Skips the '=' signs at the head and returns how many there were. */
    public static int readDecimalInt(Buffer2 buffer) {
        int count = 0;
        while (!buffer.exhausted() && buffer.peekByte(0) == '=') {
            buffer.readByte();
            count++;
        }
        return count;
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
}
