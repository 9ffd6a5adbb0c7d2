package libs;

/**
 * Names of the signing keys the sign dialog offers besides the platform test keys (PLATFORM,
 * MEDIA, SHARED, TESTKEY). A key named N is read from the app's assets, keys/n.pk8 (PKCS#8) with
 * keys/n.x509.pem (its certificate); the app ships the DEBUG key's files only, so SignTask reports
 * any other key as missing.
 */
public final class SigningKeys {
    public static final String defaultKey = "DEBUG";
    public static final String releaseKey = "RELEASE";

    private SigningKeys() {
    }
}
