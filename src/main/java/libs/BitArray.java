/*
 * Holds a fixed-length bit string packed most-significant-bit first into a byte array. The
 * constructor keeps only as many bytes as the length needs and clears the unused low bits of the
 * last byte. Because of that, equals and hashCode can compare whole bytes. toString renders the
 * bits as digit characters, eight to a group, using the NIBBLE_BITS lookup for full bytes.
 */
package libs;

public final class BitArray {


    /**
     * Row n holds the four digit characters of nibble n, high bit first, so toString can copy half
     * a byte in one write.
     */
    public static final byte[][] NIBBLE_BITS = {



            {0x30, 0x30, 0x30, 0x30}, // 0000 0

            {0x30, 0x30, 0x30, 0x31}, // 0001 1
            {0x30, 0x30, 0x31, 0x30}, // 0010 2
            {0x30, 0x30, 0x31, 0x31}, // 0011 3


            {0x30, 0x31, 0x30, 0x30}, // 0100 4

            {0x30, 0x31, 0x30, 0x31}, // 0101 5
            {0x30, 0x31, 0x31, 0x30}, // 0110 6
            {0x30, 0x31, 0x31, 0x31}, // 0111 7


            {0x31, 0x30, 0x30, 0x30}, // 1000 8

            {0x31, 0x30, 0x30, 0x31}, // 1001 9
            {0x31, 0x30, 0x31, 0x30}, // 1010 A
            {0x31, 0x30, 0x31, 0x31}, // 1011 B


            {0x31, 0x31, 0x30, 0x30}, // 1100 C

            {0x31, 0x31, 0x30, 0x31}, // 1101 D
            {0x31, 0x31, 0x31, 0x30}, // 1110 E
            {0x31, 0x31, 0x31, 0x31}, // 1111 F

    };

    /**
     * Number of meaningful bits; may be smaller than bytes.length * 8, and the surplus low bits of
     * the last byte are always zero.
     */
    public final int length;

    public final byte[] bytes;


    public BitArray(BitArray bitArray) {
        this.length = bitArray.length;
        // The array is cloned so the copy and the source never share storage.
        this.bytes = bitArray.bytes.clone();
    }

    public BitArray(int n2, byte[] byArray) {
        if (n2 < 0) {
            ErrorThrower.throwIllegalArgumentMessage("Negative length for BitArray");
            throw null;
        } else if (byArray.length * 8 < n2) {
            ErrorThrower.throwIllegalArgumentMessage("Byte array too short to represent bit array of given length");
            throw null;
        } else {

            // Bytes needed, rounded up: 10 bits need (10 + 7) / 8 = 2 bytes.
            int n3 = (n2 + 7) / 8;

            // Mask keeping only the bits that belong to the array in the last byte: for 10 bits
            // the shift is 16 - 10 = 6, so 255 << 6 cast to byte is 0xC0, keeping the top two
            // bits. For 16 bits the shift is 0 and the mask is 0xFF.
            byte b = (byte) (255 << (n3 * 8) - n2);

            this.bytes = new byte[n3];

            this.length = n2;

            // Only the first n3 bytes of the input are used; any extra bytes are ignored.
            System.arraycopy(byArray, 0, this.bytes, 0, n3);
            // A zero-length array has no bytes to mask.
            if (n3 > 0) {
                this.bytes[n3 - 1] = (byte) (this.bytes[n3 - 1] & b);
            }
        }
    }

    public boolean getBit(int n2) {
        if (n2 < 0 || n2 >= this.length) {
            throw new ArrayIndexOutOfBoundsException(Integer.toString(n2));
        }
        // Bit 0 is the top bit of byte 0; for example bit 10 tests bytes[1] with mask 1 << 5.
        return (this.bytes[n2 / 8] & (1 << (7 - (n2 % 8)))) != 0;
    }

    @Override
    public Object clone() {
        return new BitArray(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null && (obj instanceof BitArray)) {
            BitArray bitArray = (BitArray) obj;
            // Equal lengths imply equal byte counts, so the loop below cannot index past the other
            // array. Comparing whole bytes is sound because padding bits are zeroed in the
            // constructor.
            if (bitArray.length != this.length) {
                return false;
            }
            int i = 0;
            while (true) {
                byte[] bArr = this.bytes;
                if (i >= bArr.length) {
                    return true;
                }
                if (bArr[i] != bitArray.bytes[i]) {
                    return false;
                }
                i++;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int i = 0;
        int i2 = 0;
        while (true) {
            byte[] bArr = this.bytes;
            if (i >= bArr.length) {
                // Polynomial hash over the bytes, mixed with the bit length so arrays with the
                // same bytes but different lengths usually differ.
                return this.length ^ i2;
            }
            i2 = (i2 * 31) + bArr[i];
            i++;
        }
    }

    @Override
    public String toString() {
        GrowableByteStream growableByteStream = new GrowableByteStream();
        int i = 0;
        while (true) {
            byte[] bArr = this.bytes;
            // Every byte except the last is printed as eight digits, followed by a newline after
            // each eighth byte and a space otherwise.
            if (i >= bArr.length - 1) {
                break;
            }
            growableByteStream.write(NIBBLE_BITS[(bArr[i] >> 4) & 15], 0, 4);
            growableByteStream.write(NIBBLE_BITS[bArr[i] & 15], 0, 4);
            if (i % 8 == 7) {
                growableByteStream.write(10);
            } else {
                growableByteStream.write(32);
            }
            i++;
        }
        // The last byte is printed bit by bit and only up to length, so padding bits never appear.
        // An empty array prints nothing because the byte loop stops at once and this loop starts
        // at 0 = length.
        for (int i2 = Math.max(0, (this.bytes.length - 1) * 8); i2 < this.length; i2++) {
            // 49 and 48 are the character codes of '1' and '0'.
            growableByteStream.write(getBit(i2) ? (byte) 49 : (byte) 48);
        }
        return new String(growableByteStream.toByteArray());
    }
}
