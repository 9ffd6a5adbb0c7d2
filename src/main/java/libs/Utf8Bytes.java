/*
 * Holds UTF-8 encoded bytes and decodes them to a String in two passes: the first counts the
 * UTF-16 chars needed, the second fills them in. Hashing, the compatibility check and writeTo all
 * work on the raw bytes.
 */
package libs;

public final class Utf8Bytes extends Theme implements Named {
    public final byte[] bytes;

    public Utf8Bytes(byte[] arg) {
        super();
        this.bytes = arg;
    }

    @Override
    public final int getTypeCode() {
        byte[] arr = this.bytes;
        // Byte count plus one plus the length-prefix size ByteSizeUtils gives; 5 bytes give 6 plus
        // the prefix size for 5.
        return arr.length + 1 + ByteSizeUtils.sizeOfLengthPrefix(arr.length);
    }

    @Override
    public final String getName2() {
        String system = LineSeparators.SYSTEM;
        int length = 0;
        byte[] input = this.bytes;
        int i = 0;
        // Only lead bytes are read, and the step skips continuation bytes. Bytes 0x41, 0xC3, 0xA9
        // step 1 then 2, counting two chars; a four-byte lead counts two.
        while (i < input.length) {
            int byteVal = input[i];
            length++;
            int countIncrement;
            if ((byteVal & 240) == 240) {
                // four-byte sequences become a surrogate pair
                length++;
                countIncrement = 4;
            } else if ((byteVal & 224) == 224) {
                countIncrement = 3;
            } else if ((byteVal & 192) == 192) {
                countIncrement = 2;
            } else {
                countIncrement = 1;
            }
            i += countIncrement;
        }
        // This pass must step through the bytes exactly as the counting pass did, or the array
        // size and the writes go out of step.
        char[] result = new char[length];
        int idx = 0;
        int decodedIdx = 0;
        while (idx < input.length) {
            int firstByte = input[idx];
            char c;
            if ((firstByte & 240) == 240) {
                // For U+1F600, subtracting 0x10000 gives 0xF600. The high surrogate is (0xF600 >>
                // 10) | 0xD800 = 0xD83D and is stored first; the low one is (0xF600 & 0x3FF) |
                // 0xDC00 = 0xDE00.
                int codePoint = ((firstByte & 7) << 18)
                        | ((input[idx + 1] & 63) << 12)
                        | ((input[idx + 2] & 63) << 6)
                        | (input[idx + 3] & 63);
                c = (char) ((codePoint - 65536 & 1023) | 56320);
                result[decodedIdx] = (char) ((codePoint - 65536 >> 10) | 55296);
                idx += 4;
                decodedIdx++;
            } else if ((firstByte & 224) == 224) {
                c = (char) (((firstByte & 15) << 12)
                        | ((input[idx + 1] & 63) << 6)
                        | (input[idx + 2] & 63));
                idx += 3;
            } else if ((firstByte & 208) == 208) {
                c = (char) (((firstByte & 31) << 6) | (input[idx + 1] & 63));
                idx += 2;
            } else if ((firstByte & 192) == 192) {
                c = (char) (((firstByte & 31) << 6) | (input[idx + 1] & 63));
                idx += 2;
            } else {
                // A single byte is masked to 0–255, so 0x41 becomes 'A'.
                c = (char) (firstByte & 255);
                idx++;
            }
            result[decodedIdx++] = c;
        }
        return new String(result);
    }

    @Override
    public final int hashCode() {
        // Hash and isCompatible both depend on byte content only, so equal byte arrays hash alike.
        return DeviceInfo.hashOf(this.bytes);
    }

    @Override
    public final boolean isCompatible(Theme other) {
        if (!(other instanceof Utf8Bytes)) return false;
        Utf8Bytes that = (Utf8Bytes) other;
        return DeviceInfo.equalsBytes(this.bytes, that.bytes);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }

    @Override
    public final String toString() {
        return this.getName2();
    }

    @Override
    public final void writeTo(Wrapper3 variable1) {
        // Writes the raw bytes as block type 12.
        variable1.writeBlock(12, this.bytes);
    }
}
