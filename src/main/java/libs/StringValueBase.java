package libs;

/**
 * An ASN.1 character string read as its content octets (VisibleString, GraphicString, BMPString):
 * the subclasses differ only in their universal tag.
 */
public abstract class StringValueBase extends Theme {
    public final byte[] value;
    private final int tag;

    protected StringValueBase(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other != null && other.getClass() == getClass() && DeviceInfo.bytesEqual(value, ((StringValueBase) other).value);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(tag, value);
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
