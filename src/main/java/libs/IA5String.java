package libs;

/**
 * The ASN.1 IA5String (universal tag 22): its content octets as read.
 */
public final class IA5String extends Theme {
    public final byte[] bytes;

    public IA5String(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other instanceof IA5String && DeviceInfo.bytesEqual(bytes, ((IA5String) other).bytes);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(22, bytes);
    }

    @Override
    public int getTypeCode() {
        return ByteSizeUtils.sizeOfLengthPrefix(bytes.length) + 1 + bytes.length;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public int hashCode() {
        return DeviceInfo.hashOf(bytes);
    }

    @Override
    public String toString() {
        return LineSeparators.fromBytes(bytes);
    }
}
