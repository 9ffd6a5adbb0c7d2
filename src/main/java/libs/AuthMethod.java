package libs;

import java.io.InputStream;

/**
 * A client key for authentication: the key file's bytes (a PKCS#12/JKS store for TLS client
 * certificates, a PEM key for SSH), whether it is only a public key, and the password that opens it.
 */
public interface AuthMethod {
    /** The password that opens the key store, or null when it has none. */
    java.lang.String getContentType();

    boolean isPublicKey();

    InputStream stream();
}
