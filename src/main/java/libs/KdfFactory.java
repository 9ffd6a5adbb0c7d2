package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the key derivation registered as "KDF/Counter/HMACSHA256" (kind 2): SP800-108 in counter
 * mode with HMAC-SHA256. init takes KdfParameters: sharedInfo is the key, iv the fixed input
 * (label, a zero byte, context and the output length in bits); each 32-byte block is
 * HMAC(key, counter || fixed input) with a four-byte big-endian counter starting at 1.
 */
public final class KdfFactory implements Provider3, KdfGeneratorBase.Kdf {
    public final byte kind;
    private byte[] key;
    private byte[] fixedInput;

    public KdfFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        return new KdfFactory(kind);
    }

    @Override
    public void init(Marker6 params) {
        if (params instanceof KdfParameters) {
            key = ((KdfParameters) params).sharedInfo;
            fixedInput = ((KdfParameters) params).iv;
        } else {
            ErrorThrower.throwIllegalArgumentMessage("KDF parameters required for the counter KDF");
        }
    }

    @Override
    public int generateBytes(int len, byte[] out) {
        if (out.length < len) {
            ErrorThrower.throwIllegalArgumentMessage("output buffer too small");
            return 0;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] counter = new byte[4];
            int done = 0;
            for (int i = 1; done < len; i++) {
                ColorPalette.writeBigEndian(i, counter);
                mac.update(counter);
                if (fixedInput != null) {
                    mac.update(fixedInput);
                }
                byte[] block = mac.doFinal();
                int n = Math.min(block.length, len - done);
                System.arraycopy(block, 0, out, done, n);
                done += n;
            }
            return len;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
