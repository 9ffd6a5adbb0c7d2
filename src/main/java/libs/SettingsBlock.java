package libs;

/**
 * DFS_INFO_ENUM_STRUCT of a DFS root enumeration: the info level (maxSize) and a pointer to the
 * container of level-200 entries (subBlock). A request sends an empty container; the reply fills
 * it.
 */
public final class SettingsBlock {
    public int maxSize;
    public SubBlock subBlock;

    /** The level, the level again as the union's discriminant, then the container pointer. */
    public void writeTo(DataStream stream) {
        stream.writeInt(maxSize);
        stream.writeInt(maxSize);
        stream.writeReference(subBlock);
        if (subBlock != null) {
            subBlock.writeTo(stream.deferred);
        }
    }

    public void readFrom(DataStream stream) throws DcerpcFaultException {
        maxSize = stream.readInt();
        stream.readInt();
        if (stream.readInt() != 0) {
            if (subBlock == null) {
                subBlock = new SubBlock();
            }
            subBlock.readFrom(stream.deferred);
        }
    }
}
