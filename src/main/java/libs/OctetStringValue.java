/*
 * Theme value that wraps a byte array: compatibility and hashing use the array contents, and
 * output goes through Wrapper3.writeBlock(19, bytes).
 */
package libs;

public final class OctetStringValue extends Theme implements Named {
    public final byte[] bytes;

    public OctetStringValue(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean isCompatible(Theme other) {
        if (!(other instanceof OctetStringValue)) {
            return false;
        }
        return DeviceInfo.bytesEqual(this.bytes, ((OctetStringValue) other).bytes);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(19, this.bytes);
    }

    @Override
    public int hashCode() {
        return DeviceInfo.hashOf(this.bytes);
    }

    @Override
    public java.lang.String getName2() {
        return LineSeparators.encode(this.bytes);
    }

    @Override
    public int getTypeCode() {
        // The encoded size is the length-prefix bytes, one more byte, then the data; for 5 bytes
        // that is sizeOfLengthPrefix(5) + 6.
        return ByteSizeUtils.sizeOfLengthPrefix(this.bytes.length) + 1 + this.bytes.length;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public java.lang.String toString() {
        // Returns the same text as getName2.
        return LineSeparators.encode(this.bytes);
    }
}
