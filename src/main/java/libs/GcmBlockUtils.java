package libs;

/**
 * Operations on 16-byte GCM blocks.
 */
public final class GcmBlockUtils {
    private GcmBlockUtils() {
    }

    /** x ^= y over the 16 bytes of a block. */
    public static void xor(byte[] x, byte[] y) {
        for (int i = 0; i < 16; i++) {
            x[i] ^= y[i];
        }
    }
}
