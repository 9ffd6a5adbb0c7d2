/*
 * Sets up an HMAC-SHA256 MAC, marked encrypt-then-mac, taking the Mac instance from the provider
 * CryptoUtils names for the algorithm or from the default lookup when none is named.
 */
package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256Mac extends SequenceMac {
    public HmacSha256Mac() {
        super("HmacSha256", 32);
    }

    @Override
    public final boolean isEncryptThenMac() {
        return true;
    }

    @Override
    public final void initKey(final byte[] key) {
        try {
            Mac mac;
            if (CryptoUtils.getProvider(this.algorithm) == null) {
                mac = Mac.getInstance(this.algorithm);
            }
            else {
                mac = Mac.getInstance(this.algorithm, CryptoUtils.getProvider(this.algorithm));
            }
            this.mac = mac;
            int keyLength;
            // When this system property is true in any case, only the first 16 key bytes are used
            // instead of 32; a key shorter than the chosen length makes arraycopy throw.
            if (java.lang.System.getProperty("miscomputes.ssh2.hmac.keys", "false").equalsIgnoreCase("true")) {
                keyLength = 16;
            }
            else {
                keyLength = 32;
            }
            final byte[] keyBytes = new byte[keyLength];
            java.lang.System.arraycopy(key, 0, keyBytes, 0, keyLength);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, this.algorithm);
            this.mac.init(secretKeySpec);
        }
        catch (Throwable t) {
            // Any failure, including a short key, is rethrown as a WrappedException.
            throw sneakyThrow(new WrappedException(t.getMessage(), t));
        }
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
