package libs;

import java.nio.charset.StandardCharsets;

/**
 * The ASN.1 BMPString (universal tag 30): two big-endian bytes a character.
 */
public final class BmpStringValue extends Theme {
    public final byte[] value;

    public BmpStringValue(byte[] value) {
        this.value = value;
    }

    public String getText() {
        return new String(value, StandardCharsets.UTF_16BE);
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other instanceof BmpStringValue && DeviceInfo.bytesEqual(value, ((BmpStringValue) other).value);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(30, value);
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
        return getText();
    }
}
