/*
 * Wraps a byte array in a final field; the array is stored as passed, not copied.
 */
package libs;

public class ByteArrayHolder {
    public final byte[] data;

    public ByteArrayHolder(byte[] data) {
        this.data = data;
    }
}
