/*
 * Sets up an HMAC-RIPEMD160 MAC, passing the 20-byte RIPEMD-160 output size to the base class.
 * initKey uses the provider CryptoUtils reports for the algorithm, or the default Mac lookup when
 * it reports none, and keys the Mac with the first 20 bytes of the key. Any failure is wrapped in
 * WrappedException and rethrown unchecked.
 */
package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacRipeMd160
        extends SequenceMac {

    public HmacRipeMd160() {
        super("HmacRipeMd160", 20);
    }

    @Override
    public final void initKey(byte[] key) {
        try {
            String algorithm = this.algorithm;
            try {
                mac = (CryptoUtils.getProvider(algorithm) == null
                        ? Mac.getInstance(algorithm)
                        : Mac.getInstance(algorithm, CryptoUtils.getProvider(algorithm)));
                byte[] b = new byte[20];
                // A key shorter than 20 bytes makes arraycopy throw, which ends up as a
                // WrappedException; bytes after the first 20 are ignored.
                System.arraycopy(key, 0, b, 0, 20);
                SecretKeySpec secretKeySpec = new SecretKeySpec(b, algorithm);
                mac.init(secretKeySpec);
            } catch (Throwable th) {
                throw new WrappedException(th.getMessage(), th);
            }
        } catch (Throwable undeclaredThrowable) {
            // rethrowUnchecked never returns; its return type only lets the call site use throw,
            // so the checked exception passes without a throws clause.
            throw rethrowUnchecked(undeclaredThrowable);
        }
    }

    @Override
    public final boolean isEncryptThenMac() {
        return true;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
