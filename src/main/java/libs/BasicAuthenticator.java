package libs;

import java.nio.charset.StandardCharsets;

/**
 * Answers a Basic challenge with the user's name (token) and password (secret). After it has
 * answered once, later requests carry the same header from the start.
 */
public final class BasicAuthenticator implements Transformer {
    public final Credentials credentials;
    public boolean answered;
    private boolean proxyAnswered;

    public BasicAuthenticator(Credentials credentials) {
        this.credentials = credentials;
    }

    private String header() {
        String pair = credentials.token + ":" + credentials.secret;
        return "Basic " + ThreadUtils.base64(2, pair.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Override
    public Request authenticate(Route route, Response response) {
        if (credentials == null) {
            return null;
        }
        boolean proxy = response.code == 407;
        String name = proxy ? "Proxy-Authorization" : "Authorization";
        String value = header();
        if (value.equals(response.request.header(name))) {
            // these credentials were refused already
            return null;
        }
        answered = true;
        proxyAnswered = proxy;
        UsbStorageHelper builder = new UsbStorageHelper(response.request);
        ((HttpHeaders) builder.cache).set(name, value);
        return builder.createBuilder();
    }

    @Override
    public Request followUp(Route route, Request request) {
        String name = proxyAnswered ? "Proxy-Authorization" : "Authorization";
        if (!answered || credentials == null || request.header(name) != null) {
            return null;
        }
        UsbStorageHelper builder = new UsbStorageHelper(request);
        ((HttpHeaders) builder.cache).set(name, header());
        return builder.createBuilder();
    }
}
