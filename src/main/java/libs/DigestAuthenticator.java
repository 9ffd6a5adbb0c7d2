package libs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers a Digest challenge (MD5, MD5-sess, SHA-256, qop auth) with the user's name (token) and
 * password (secret). It keeps the last challenge, so later requests are signed from the start with
 * a growing nonce count.
 */
public final class DigestAuthenticator implements Transformer {
    private static final Pattern PARAMETER = Pattern.compile("([A-Za-z0-9_-]+)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,\\s]*))");

    public final Credentials credentials;
    public Map<String, String> challenge;
    public int nonceCount;
    private boolean proxyChallenge;

    public DigestAuthenticator(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public synchronized Request authenticate(Route route, Response response) {
        if (credentials == null) {
            return null;
        }
        boolean proxy = response.code == 407;
        String headerName = proxy ? "Proxy-Authenticate" : "WWW-Authenticate";
        Map<String, String> parsed = null;
        for (String value : response.headers.values(headerName)) {
            if (value.regionMatches(true, 0, "Digest", 0, 6)) {
                parsed = parse(value.substring(6));
                break;
            }
        }
        if (parsed == null || parsed.get("nonce") == null) {
            return null;
        }
        String sent = response.request.header(proxy ? "Proxy-Authorization" : "Authorization");
        if (sent != null && sent.startsWith("Digest") && !"true".equalsIgnoreCase(parsed.get("stale"))) {
            // the server refused these credentials, not just an old nonce
            return null;
        }
        challenge = parsed;
        proxyChallenge = proxy;
        nonceCount = 0;
        String header = sign(response.request);
        if (header == null) {
            return null;
        }
        UsbStorageHelper builder = new UsbStorageHelper(response.request);
        ((HttpHeaders) builder.cache).set(proxy ? "Proxy-Authorization" : "Authorization", header);
        return builder.createBuilder();
    }

    @Override
    public synchronized Request followUp(Route route, Request request) {
        String name = proxyChallenge ? "Proxy-Authorization" : "Authorization";
        if (challenge == null || credentials == null || request.header(name) != null) {
            return null;
        }
        String header = sign(request);
        if (header == null) {
            return null;
        }
        UsbStorageHelper builder = new UsbStorageHelper(request);
        ((HttpHeaders) builder.cache).set(name, header);
        return builder.createBuilder();
    }

    private static Map<String, String> parse(String parameters) {
        Map<String, String> result = new HashMap<>();
        Matcher matcher = PARAMETER.matcher(parameters);
        while (matcher.find()) {
            String value = matcher.group(2) != null ? matcher.group(2).replaceAll("\\\\(.)", "$1") : matcher.group(3);
            result.put(matcher.group(1).toLowerCase(Locale.US), value);
        }
        return result;
    }

    /** The Authorization value for request under the kept challenge; null for an unknown algorithm. */
    private String sign(Request request) {
        String realm = challenge.get("realm") != null ? challenge.get("realm") : "";
        String nonce = challenge.get("nonce");
        String algorithm = challenge.get("algorithm") != null ? challenge.get("algorithm") : "MD5";
        boolean session = algorithm.toUpperCase(Locale.US).endsWith("-SESS");
        String hashName = algorithm.toUpperCase(Locale.US).startsWith("SHA-256") ? "SHA-256" : "MD5";
        if (!algorithm.toUpperCase(Locale.US).startsWith("MD5") && !hashName.equals("SHA-256")) {
            return null;
        }
        String qop = null;
        String offered = challenge.get("qop");
        if (offered != null) {
            for (String option : offered.split(",")) {
                if (option.trim().equalsIgnoreCase("auth")) {
                    qop = "auth";
                }
            }
            if (qop == null) {
                // only auth is supported, not auth-int
                return null;
            }
        }
        String uri = PathUtils.buildRequestPath(request.url);
        String nc = String.format(Locale.US, "%08x", ++nonceCount);
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        String cnonce = new ByteString(random).hex();
        String ha1 = hash(hashName, credentials.token + ":" + realm + ":" + credentials.secret);
        if (session) {
            ha1 = hash(hashName, ha1 + ":" + nonce + ":" + cnonce);
        }
        String ha2 = hash(hashName, request.method + ":" + uri);
        String digest = qop != null
                ? hash(hashName, ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2)
                : hash(hashName, ha1 + ":" + nonce + ":" + ha2);
        StringBuilder header = new StringBuilder("Digest username=\"").append(credentials.token)
                .append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(uri)
                .append("\", response=\"").append(digest).append('"')
                .append(", algorithm=").append(algorithm);
        if (qop != null) {
            header.append(", qop=").append(qop).append(", nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
        }
        if (challenge.get("opaque") != null) {
            header.append(", opaque=\"").append(challenge.get("opaque")).append('"');
        }
        return header.toString();
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.ISO_8859_1));
            return new ByteString(digest).hex();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
