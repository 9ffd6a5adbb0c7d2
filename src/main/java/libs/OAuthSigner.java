/*
 * Computes an HMAC-SHA1 request signature in the OAuth 1.0 style from the consumer and token
 * secrets. The key is both secrets, URL-encoded and joined by '&'. The signed text is the request
 * method, the normalized base URL and the parameter string, joined by '&', with the last two parts
 * URL-encoded.
 */
package libs;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.String;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OAuthSigner implements Serializable {
    public String consumerSecret;

    public String tokenSecret;

    public final String buildSignature(HttpRequestHandle httpRequestHandle, RequestParams requestParams) throws UnsupportedEncodingException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException {
        String paramString;
        StringBuilder keyBuilder = new StringBuilder(UrlCodec.encode(this.consumerSecret));
        keyBuilder.append('&');
        keyBuilder.append(UrlCodec.encode(this.tokenSecret));
        byte[] bytes = keyBuilder.toString().getBytes("UTF-8");
        SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secretKeySpec);
        // The URL must be absolute; a missing scheme or authority makes the lowercasing throw
        // NullPointerException.
        URI uri = new URI(httpRequestHandle.getUrl());
        String scheme = uri.getScheme();
        Locale locale = Locale.ROOT;
        String lowerScheme = scheme.toLowerCase(locale);
        String authority = uri.getAuthority().toLowerCase(locale);
        // A default port is dropped, e.g. https with host:443 leaves just host. An absent port
        // reads as -1, so the authority is kept as it is.
        if ((lowerScheme.equals("http") && uri.getPort() == 80) || (lowerScheme.equals("https") && uri.getPort() == 443)) {
            int colonIndex = authority.lastIndexOf(":");
            if (colonIndex >= 0) {
                authority = authority.substring(0, colonIndex);
            }
        }
        String rawPath = uri.getRawPath();
        // An empty or absent path becomes a single slash.
        String baseUrl = StringBuilders.concat(lowerScheme, "://", authority, (rawPath == null || rawPath.length() <= 0) ? "/" : rawPath);
        if (requestParams == null) {
            paramString = "";
        } else {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Parameters follow the key set's iteration order, and oauth_signature and realm are
            // left out; with no params the string is empty.
            for (String name : (Set<String>) requestParams.entries.keySet()) {
                if (!"oauth_signature".equals(name) && !"realm".equals(name)) {
                    if (i > 0) {
                        sb.append("&");
                    }
                    sb.append(requestParams.encode(name, false));
                    i++;
                }
            }
            paramString = sb.toString();
        }
        String baseString = httpRequestHandle.getMethod() + "&" + UrlCodec.encode(baseUrl) + "&" + UrlCodec.encode(paramString);
        UrlCodec.trace("SBS", baseString);
        // The MAC of the UTF-8 base string is converted to text by ThreadUtils.toHex and trimmed.
        return ThreadUtils.toHex(0, mac.doFinal(baseString.getBytes("UTF-8"))).trim();
    }
}
