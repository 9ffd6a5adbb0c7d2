/*
 * Pairs an int code with a byte array as a value key: two keys are equal when codes match and
 * DeviceInfo.bytesEqual accepts the arrays, and the hash XORs the code with DeviceInfo.hashOf of
 * the data.
 */
package libs;

public class IdBytesKey {
    /**
     * Stored as passed, so changing the array later changes equality and hash of a key already in
     * a map.
     */
    public final byte[] data;
    public final int code;

    public IdBytesKey(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IdBytesKey)) {
            return false;
        }
        IdBytesKey other = (IdBytesKey) obj;
        if (this.code == other.code && DeviceInfo.bytesEqual(this.data, other.data)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.code ^ DeviceInfo.hashOf(this.data);
    }
}
