package libs;

import java.io.IOException;
import java.security.PrivateKey;

/** A private key file in one of the formats CryptoMath.parseKeyFile recognizes. */
public interface PrivateKeyFile {
    /** The key, opened with the passphrase (empty for an unprotected key). */
    PrivateKey decrypt(String passphrase) throws IOException;
}
