package libs;

/**
 * An immutable byte sequence, the leaf of a rope; ConcatByteSeq joins two of them.
 */
public class ByteSeq {
    public final byte[] bytes;

    public ByteSeq(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    /** Nodes below this one; 0 for a leaf. */
    public int treeDepth() {
        return 0;
    }

    /** A leaf is always balanced. */
    public boolean isBalanced() {
        return true;
    }
}
