package libs;

/**
 * Cipher parameters holding a copy of raw key bytes.
 */
public class AesKey implements Marker3 {
    public final byte[] key;

    public AesKey(byte[] key) {
        this(0, key.length, key);
    }

    public AesKey(int offset, int length, byte[] bytes) {
        this.key = new byte[length];
        System.arraycopy(bytes, offset, this.key, 0, length);
    }
}
