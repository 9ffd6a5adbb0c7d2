package libs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** The percent-encoding of OAuth 1.0 (RFC 3986: only A-Z a-z 0-9 - . _ ~ stay as they are). */
public final class UrlCodec {
    private UrlCodec() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs a step of request signing, such as the signature base string. */
    public static void trace(String step, String text) {
        AppLogger.debugTagged("OAuth", step + ": " + text);
    }

    /** The name=value pairs of a query or form body, decoded. */
    public static RequestParams decodeForm(String form) {
        RequestParams params = new RequestParams();
        if (StringUtils2.isEmpty(form)) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? decode(pair) : decode(pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            params.add(name, value, false);
        }
        return params;
    }
}
