package libs;

/**
 * Running CRC-64 (ECMA-182 polynomial, reflected, as used by XZ). value is the register; the
 * owner starts it at all ones, and getValue gives the register inverted.
 */
public final class CRC64State {
    public static final long[] TABLE = new long[256];
    public long value = -1L;

    static {
        for (int n = 0; n < 256; n++) {
            long crc = n;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
            TABLE[n] = crc;
        }
    }

    public final void update(byte b) {
        this.value = TABLE[(int) ((this.value ^ b) & 0xFF)] ^ (this.value >>> 8);
    }

    public final void update(byte[] b, int off, int len) {
        long crc = this.value;
        for (int i = off, end = off + len; i < end; i++) {
            crc = TABLE[(int) ((crc ^ b[i]) & 0xFF)] ^ (crc >>> 8);
        }
        this.value = crc;
    }

    public final long getValue() {
        return ~this.value;
    }
}
