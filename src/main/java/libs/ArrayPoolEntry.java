package libs;

/**
 * How the array pool measures one array type: type 0 byte[], type 1 int[].
 */
public final class ArrayPoolEntry {
    public final byte type;

    public ArrayPoolEntry(byte type) {
        this.type = type;
    }

    public int getArrayLength(Object array) {
        return type == 0 ? ((byte[]) array).length : ((int[]) array).length;
    }

    public int getElementSizeInBytes() {
        return type == 0 ? 1 : 4;
    }
}
