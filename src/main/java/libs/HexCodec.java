/*
 * Hex conversion helpers around one shared Base64Encoder built with type byte 1, whose
 * encodingTable supplies the output characters. Both directions collect output in a
 * GrowableByteStream. Any exception is wrapped in an EncoderException with a message prefix and a
 * distinct type byte.
 */
package libs;

public abstract class HexCodec {
    /**
     * Shared by all calls. encode reads only its table.
     */
    public static final Base64Encoder codec = new Base64Encoder((byte) 1);

    public static byte[] decode(String str) {
        GrowableByteStream growableByteStream = new GrowableByteStream();
        try {
            codec.decode(str, growableByteStream);
        } catch (Exception e) {
            // Decoding errors become EncoderException type 1, with the cause kept and its message
            // appended.
            throw new EncoderException(StringUtils.appendMessage(e, new StringBuilder("exception decoding Hex string: ")), e, (byte) 1);
        }
        return growableByteStream.toByteArray();
    }

    public static byte[] encode(int i, int i2, byte[] bytes) {
        GrowableByteStream growableByteStream = new GrowableByteStream();
        try {
            byte[] table = codec.encodingTable;
            // Encodes bytes[i] through bytes[i + i2 - 1]. A range outside the array is caught and
            // rethrown as EncoderException type 2.
            for (int i3 = i; i3 < i + i2; i3++) {
                // Masking with 0xff makes the byte unsigned. For example, byte -85 becomes 171
                // (0xAB), which emits table[10] and then table[11], high nibble first.
                int i4 = bytes[i3] & 0xff;
                growableByteStream.write(table[i4 >>> 4]);
                growableByteStream.write(table[i4 & 15]);
            }
        } catch (Exception e) {
            throw new EncoderException(StringUtils.appendMessage(e, new StringBuilder("exception encoding Hex string: ")), e, (byte) 2);
        }
        return growableByteStream.toByteArray();
    }
}
