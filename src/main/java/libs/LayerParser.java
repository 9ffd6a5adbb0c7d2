package libs;

import java.util.HashMap;

/**
 * Reads one layer record of a Photoshop document for the ScriptTable made for it. The table
 * registers itself before the record is read: handler hears the layer's name, and handlers maps
 * the keys of the additional-information blocks it wants ("lsct", "luni") to their readers
 * (TypedValue2 of a RecordTarget and the block's kind). Other blocks are skipped.
 */
public final class LayerParser {
    public Object handler;
    public final HashMap handlers = new HashMap();
    public static final java.util.List LONG_KEYS = java.util.Arrays.asList("LMsk", "Lr16", "Lr32", "Layr", "Mt16", "Mt32", "Mtrn", "Alph", "FMsk", "lnk2", "FEid", "FXid", "PxSD");

    /** Reads the record and answers how many bytes of channel pixels the layer keeps after all records. */
    public long readRecord(ByteWrapper parser, int version) throws java.io.IOException {
        // top, left, bottom, right
        parser.skip(16);
        int channels = parser.readShort();
        long pixelBytes = 0;
        for (int i = 0; i < channels; i++) {
            parser.skip(2);
            pixelBytes += version == 2 ? ((long) parser.readInt() << 32) | (parser.readInt() & 0xffffffffL) : parser.readInt() & 0xffffffffL;
        }
        // signature, blend mode, opacity, clipping, flags, filler
        parser.skip(12);
        long extraLength = parser.readInt() & 0xffffffffL;
        long end = parser.position + extraLength;
        parser.skip(parser.readInt() & 0xffffffffL);
        parser.skip(parser.readInt() & 0xffffffffL);
        // The Pascal name is padded so that the length byte and the name fill a multiple of 4.
        int nameLength = parser.readByte();
        byte[] name = new byte[nameLength];
        parser.readFully(name);
        parser.skip((4 - (nameLength + 1) % 4) % 4);
        if (handler != null) {
            ((ParserCallback) handler).nameLoaded(new String(name, java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        while (end - parser.position >= 12) {
            parser.skip(4);
            byte[] keyBytes = new byte[4];
            parser.readFully(keyBytes);
            String key = new String(keyBytes, java.nio.charset.StandardCharsets.US_ASCII);
            // PSB keeps 8-byte lengths for the blocks that can hold pixels.
            long length = version == 2 && LONG_KEYS.contains(key) ? ((long) parser.readInt() << 32) | (parser.readInt() & 0xffffffffL) : parser.readInt() & 0xffffffffL;
            TypedValue2 reader = (TypedValue2) handlers.get(key);
            if (reader != null && length < 1 << 20) {
                byte[] data = new byte[(int) length];
                parser.readFully(data);
                ((RecordTarget) reader.value).read(reader.type, data);
            } else {
                parser.skip(length);
            }
        }
        parser.skip(end - parser.position);
        return pixelBytes;
    }
}
