package libs;

import java.nio.ByteBuffer;

/**
 * Byte arrays written with their length first (a 32-bit int in the buffer's order); null is
 * written as length 0.
 */
public final class ByteFields {
    private ByteFields() {
    }

    public static int sizeOf(byte[] field) {
        return 4 + (field == null ? 0 : field.length);
    }

    public static void put(ByteBuffer buffer, byte[] field) {
        if (field == null) {
            buffer.putInt(0);
            return;
        }
        buffer.putInt(field.length);
        buffer.put(field);
    }
}
