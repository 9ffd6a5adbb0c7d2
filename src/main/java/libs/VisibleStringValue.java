package libs;

/**
 * The ASN.1 VisibleString (universal tag 26): its content octets as read.
 */
public final class VisibleStringValue extends Theme {
    public final byte[] value;

    public VisibleStringValue(byte[] value) {
        this.value = value;
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other instanceof VisibleStringValue && DeviceInfo.bytesEqual(value, ((VisibleStringValue) other).value);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(26, value);
    }

    @Override
    public int getTypeCode() {
        return ByteSizeUtils.sizeOfLengthPrefix(value.length) + 1 + value.length;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public int hashCode() {
        return DeviceInfo.hashOf(value);
    }

    @Override
    public String toString() {
        return LineSeparators.fromBytes(value);
    }
}
