/*
 * Holds a byte array, copied when built, as a Theme value that compares, hashes, names and
 * serializes itself by those bytes only.
 */
package libs;

public final class ByteArrayValue2 extends Theme implements Named {
    public final byte[] payload;

    public ByteArrayValue2(byte[] bytes) {
        this.payload = DeviceInfo.cloneArray(bytes);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }

    @Override
    public final String getName2() {
        return LineSeparators.fromBytes(this.payload);
    }

    @Override
    public final boolean isCompatible(Theme other) {
        if (!(other instanceof ByteArrayValue2))
            return false;
        ByteArrayValue2 otherValue = (ByteArrayValue2) other;
        return DeviceInfo.areEqual(this.payload, otherValue.payload);
    }

    @Override
    public final void writeTo(Wrapper3 out) {
        // Writes the payload as a block tagged 21, which other Theme kinds use to tell this value
        // apart.
        out.writeBlock(21, this.payload);
    }

    @Override
    public final int hashCode() {
        return DeviceInfo.hashOf(this.payload);
    }

    @Override
    public final int getTypeCode() {
        // Size is one leading byte plus the length prefix plus the bytes; a 10-byte payload with a
        // one-byte prefix gives 12.
        return 1 + ByteSizeUtils.sizeOfLengthPrefix(this.payload.length) + this.payload.length;
    }
}
