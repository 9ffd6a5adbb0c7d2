package libs;

/**
 * What a storage signs in with or was handed by its server: the token (an access token, a user
 * name, an account e-mail or an API key id), the secret that goes with it (a password, a refresh
 * token or an API key), an extra value such as the token type, and how long the token lasts.
 */
public class Credentials {
    public final String token;
    public final String secret;
    public final String extra;
    /** Lifetime in milliseconds; 0 or less when it does not expire. */
    public final long expiresIn;
    public final long createdAt = System.currentTimeMillis();

    public Credentials(String token, String secret) {
        this(token, secret, null, -1L);
    }

    /** expiresInSeconds is the lifetime the server gives in seconds; -1 for none. */
    public Credentials(String token, String secret, String extra, long expiresInSeconds) {
        this.token = token;
        this.secret = secret;
        this.extra = extra;
        this.expiresIn = expiresInSeconds > 0 ? expiresInSeconds * 1000L : expiresInSeconds;
    }

    /** A token is present and has not run out. */
    public boolean isValid() {
        return !StringUtils2.isEmpty(token) && (expiresIn <= 0 || System.currentTimeMillis() < createdAt + expiresIn);
    }
}
