package libs;

/**
 * The ASN.1 BOOLEAN (universal tag 1): one content byte, any nonzero value being true; DER
 * writes 0xFF for true.
 */
public final class BooleanValue extends Theme {
    public final byte value;

    public BooleanValue(byte[] contents) {
        if (contents.length != 1) {
            throw new IllegalArgumentException("BOOLEAN value should have 1 byte in it");
        }
        this.value = contents[0];
    }

    public boolean isTrue() {
        return value != 0;
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other instanceof BooleanValue && isTrue() == ((BooleanValue) other).isTrue();
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(1, new byte[]{isTrue() ? (byte) 0xFF : 0});
    }

    @Override
    public int getTypeCode() {
        return 3;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public int hashCode() {
        return isTrue() ? 1 : 0;
    }

    @Override
    public String toString() {
        return isTrue() ? "TRUE" : "FALSE";
    }
}
