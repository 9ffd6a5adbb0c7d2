/*
 * Wraps a raw byte array as an encodable value written under block code 28. Equality and hashing
 * go through the bytes. The string form is the whole encoded output in hex after a '#', so
 * getName2 and toString run the encoder on every call.
 */
package libs;

import java.io.IOException;

public final class BitString extends Theme implements Named {
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public final byte[] bytes;

    public BitString(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final String getName2() {
        // The digits come from each encoded byte, high nibble first, so a byte 0x3C becomes "3C".
        StringBuffer buf = new StringBuffer("#");
        GrowableByteStream bOut = new GrowableByteStream();
        Wrapper3 aOut = new Wrapper3((Object) bOut);
        aOut.writeObject(this);
        byte[] string = bOut.toByteArray();
        for (int i = 0; i != string.length; i++) {
            // The mask after the unsigned shift keeps the index in 0..15 even for negative bytes.
            buf.append(HEX_DIGITS[(string[i] >>> 4) & 15]);
            buf.append(HEX_DIGITS[string[i] & 15]);
        }
        return buf.toString();
    }

    @Override
    public final boolean isCompatible(Theme obj) {
        if (!(obj instanceof BitString)) {
            return false;
        }
        return DeviceInfo.areEqual(this.bytes, ((BitString) obj).bytes);
    }

    @Override
    public final void writeTo(Wrapper3 out) {
        out.writeBlock(28, this.bytes);
    }

    @Override
    public final int hashCode() {
        return DeviceInfo.hashOf(this.bytes);
    }

    @Override
    public final int getTypeCode() {
        // The encoded length is one byte, plus the length prefix, plus the contents; 5 content
        // bytes give 1 + prefix size + 5.
        return ByteSizeUtils.sizeOfLengthPrefix(this.bytes.length) + 1 + this.bytes.length;
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }

    @Override
    public final String toString() {
        return getName2();
    }
}
