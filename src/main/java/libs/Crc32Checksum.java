/*
 * Computes a CRC-32 checksum from a 256-entry table built once in the static block, so update
 * handles each byte with a single table lookup.
 */
package libs;

public final class Crc32Checksum implements ChecksumAlgorithm {
    public static final int[] CRC_TABLE = new int[256];
    public int crc = 0;

    static {
        // Lookup table for the reflected CRC-32 polynomial 0xEDB88320
        for (int n = 0; n < 256; ++n) {
            int n2 = n;
            // Each entry takes eight shift steps, XORing in the polynomial whenever the low bit
            // was set; the negative literal is the signed int form of that polynomial.
            for (int lshiftCount = 8; --lshiftCount >= 0; n2 = (n2 & 0x1) != 0x0 ? (-306674912 ^ n2 >>> 1) : (n2 >>> 1)) {
            }
            CRC_TABLE[n] = n2;
        }
    }

    @Override
    public final void setValue(final long n) {
        this.crc = (int) (0xFFFFFFFFL & n);
    }

    @Override
    public final long getValue() {
        // Masking returns the 32 bits as a non-negative long.
        return 0xFFFFFFFFL & this.crc;
    }

    @Override
    public final void reset() {
        this.crc = 0;
    }

    @Override
    public final void update(final byte[] array, int n, int length) {
        // crc holds the final, complemented value, so each call inverts it before and after; after
        // reset, a new checksum starts from all ones.
        int crc = ~this.crc;
        while (--length >= 0) {
            crc = (crc >>> 8 ^ Crc32Checksum.CRC_TABLE[(crc ^ array[n++]) & 0x0FF]);
        }
        this.crc = ~crc;
    }
}
