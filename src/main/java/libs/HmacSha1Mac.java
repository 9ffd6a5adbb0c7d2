/*
 * Builds a JCE Mac for the inherited algorithm name, using a provider when CryptoUtils supplies
 * one and the default lookup otherwise. It keys the Mac with the first 20 bytes of the given key
 * material, or the first 16 when the system property asks for that.
 */
package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Mac extends SequenceMac {
    @Override
    public final void initKey(byte[] bArr) {
        String algorithm = this.algorithm;
        try {
            mac = CryptoUtils.getProvider(algorithm) == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, CryptoUtils.getProvider(algorithm));
            // Only 16 key bytes are used when the system property is set to true
            int i = System.getProperty("miscomputes.ssh2.hmac.keys", "false").equalsIgnoreCase("true") ? 16 : 20;
            byte[] key = new byte[i];
            // bArr must hold at least i bytes. A shorter array makes arraycopy throw, and the
            // catch below rethrows that failure wrapped.
            System.arraycopy(bArr, 0, key, 0, i);
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (Throwable e2) {
            // A failure such as an unknown algorithm, a short key or a rejected key is rethrown as
            // a WrappedException that is not declared, by way of sneakyThrow.
            throw sneakyThrow(new WrappedException(e2.getMessage(), e2));
        }
    }

    public HmacSha1Mac() {
        super("HmacSha1", 20, 12);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
