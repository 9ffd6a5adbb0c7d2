/*
 * Attribute view over a string-pool-backed chunk that reads its size from the chunk header and
 * formats itself for logs.
 */
package libs;

public class ResourceAttribute extends TextChunkReader {
    public ResourceAttribute(ByteBufferReader treeStringPool, int i) {
        super(treeStringPool, i);
    }

    public final int getSize() {
        // Unsigned 32-bit value at offset 16, cast to int, so values above Integer.MAX_VALUE come
        // out negative.
        return (int) getUint32(16);
    }

    @Override
    public final String toString() {
        // The entryCount field is printed in hex under the label type.
        return String.format("[attribute (res) type=x%x name'%s' size=%d]", new Object[]{Integer.valueOf(this.entryCount), readString(), Integer.valueOf(getSize())});
    }
}
