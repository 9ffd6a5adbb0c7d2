package libs;

/**
 * The ASN.1 GraphicString (universal tag 25): its content octets as read.
 */
public final class GraphicStringValue extends Theme {
    public final byte[] value;

    public GraphicStringValue(byte[] value) {
        this.value = value;
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other instanceof GraphicStringValue && DeviceInfo.bytesEqual(value, ((GraphicStringValue) other).value);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(25, value);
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
