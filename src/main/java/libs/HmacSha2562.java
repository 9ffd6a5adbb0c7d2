/*
 * Sets up an HMAC with the algorithm name given to SequenceMac, keyed only from a fixed-size
 * prefix of the supplied key; the constructor fixes the name and the value 32.
 */
package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha2562 extends SequenceMac {
    @Override // libs.SequenceMac
    public final void initKey(byte[] key) {
        try {
            String algo = this.algorithm;
            try {
                // Uses the provider CryptoUtils returns for this algorithm, or the platform
                // default when it returns null.
                this.mac = CryptoUtils.getProvider(algo) == null
                        ? Mac.getInstance(algo)
                        : Mac.getInstance(algo, CryptoUtils.getProvider(algo));
                // only the first 16 bytes of the key are used
                byte[] truncated = new byte[16];
                // A key shorter than 16 bytes, or a null key, makes this copy throw; the error is
                // wrapped in WrappedException and rethrown to the caller.
                System.arraycopy(key, 0, truncated, 0, 16);
                this.mac.init(new SecretKeySpec(truncated, algo));
            } catch (Throwable th) {
                throw new WrappedException(th.getMessage(), th);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public HmacSha2562() {
        super("HmacSha256", 32);
    }

    // rethrows without declaring the checked exception type
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
