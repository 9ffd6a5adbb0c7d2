package libs;

import java.io.InputStream;
import java.security.SecureRandom;

/**
 * Signs requests with OAuth 1.0 (HMAC-SHA1): the consumer key and secret, the user's token and
 * token secret (in keys), extra parameters to sign along, and where the signature goes (signer).
 */
public final class OAuthConsumer {
    public final String consumerKey;
    public Object token;
    public final OAuthSigner keys = new OAuthSigner();
    public ZSigner signer = new ZSigner((byte) 0);
    public RequestParams extraParams;

    public OAuthConsumer(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.keys.consumerSecret = consumerSecret;
    }

    /**
     * Collects the oauth_ parameters, the extra ones, the URL's query and a form body, signs them
     * with the request's method and URL, and writes the oauth_ parameters and signature into the
     * request.
     */
    public void sign(HttpRequestHandle request) {
        try {
            RequestParams params = new RequestParams();
            if (extraParams != null) {
                params.addAll(extraParams);
            }
            params.add("oauth_consumer_key", consumerKey, true);
            params.add("oauth_signature_method", "HMAC-SHA1", true);
            params.add("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000L), true);
            params.add("oauth_nonce", Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE), true);
            params.add("oauth_version", "1.0", true);
            if (token != null && !StringUtils2.isEmpty((String) token)) {
                params.add("oauth_token", (String) token, true);
            }
            String url = request.getUrl();
            int query = url.indexOf('?');
            if (query != -1) {
                addEncoded(params, UrlCodec.decodeForm(url.substring(query + 1)));
            }
            String contentType = request.getCookie();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                InputStream body = request.openStream();
                if (body != null) {
                    try {
                        addEncoded(params, UrlCodec.decodeForm(new String(IoUtils.readAllBytes(body), "UTF-8")));
                    } finally {
                        body.close();
                    }
                }
            }
            String signature = keys.buildSignature(request, params);
            UrlCodec.trace("signature", signature);
            signer.write(signature, request, params);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    private static void addEncoded(RequestParams params, RequestParams decoded) {
        for (java.util.Map.Entry<String, java.util.TreeSet<String>> entry : decoded.entries.entrySet()) {
            for (String value : entry.getValue()) {
                params.add(entry.getKey(), value, true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
