/*
 * HMAC-SHA1 MAC whose javax.crypto Mac is created in initKey. It uses the provider CryptoUtils
 * returns for the name when that is non-null, and the platform default otherwise.
 */
package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Mac2 extends SequenceMac {
    public HmacSha1Mac2() {
        super("HmacSha1", 20);
    }

    @Override
    public final void initKey(byte[] key) {
        try {
            java.lang.String name = this.algorithm;
            try {
                this.mac = (CryptoUtils.getProvider(name) == null) ? Mac.getInstance(name) : Mac.getInstance(name, CryptoUtils.getProvider(name));

                // Only the first 20 key bytes are used, or 16 when the miscomputes.ssh2.hmac.keys
                // system property is true in any letter case; a shorter key makes arraycopy throw.
                int len = java.lang.System.getProperty("miscomputes.ssh2.hmac.keys", "false").equalsIgnoreCase("true") ? 16 : 20;
                byte[] keyBytes = new byte[len];
                java.lang.System.arraycopy(key, 0, keyBytes, 0, len);
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, name);
                this.mac.init(keySpec);
                return;
            } catch (Throwable e) {
                // Every failure, including a bad key length, becomes a WrappedException that
                // sneakyThrow rethrows unchecked.
                throw new WrappedException(e.getMessage(), e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
