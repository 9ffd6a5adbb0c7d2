/*
 * Holds its own copy of encoded bytes, with a size and a volatile validity flag.
 */
package libs;

public final class EncodedData {
    public volatile boolean valid;
    public final byte[] data;
    public final int size;

    public EncodedData(int size, byte[] bytes) {
        this.data = (byte[]) bytes.clone();
        this.size = size;
    }
}
