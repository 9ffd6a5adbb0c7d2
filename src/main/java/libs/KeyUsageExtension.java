/*
 * Wraps a Validity value as an ASN.1 object whose primitive form is that same value, and prints
 * the value's bytes as a hex KeyUsage string.
 */
package libs;

public final class KeyUsageExtension extends Asn1Object {
    public final Validity usage;
    public KeyUsageExtension(final Validity usage) {
        this.usage=usage;
    }
    @Override
    public final Theme toPrimitive() {
        return this.usage;
    }
    @Override
    public final String toString() {
        final byte[] value = this.usage.getBytes();
        if(value.length==1) {
            final StringBuilder sb = new StringBuilder();
            sb.append("KeyUsage: 0x");
            return StringUtils.appendHex((value[0] & 0xFF), sb);
        }
        final StringBuilder sb2 = new StringBuilder();
        sb2.append("KeyUsage: 0x");
        // Byte 1 is the high byte, so the bytes {0x80, 0x01} give 0x0180.
        return StringUtils.appendHex(((value[1] & 0xFF) << 8 | (value[0] & 0xFF)), sb2);
    }
}
