package libs;

import java.util.ArrayList;

/**
 * Two byte sequences joined without copying (a rope node). A node of depth d is balanced when it
 * holds at least minLengths[d] bytes, the Fibonacci-like bound that keeps a rope's depth
 * logarithmic in its length.
 */
public final class ConcatByteSeq extends ByteSeq {
    /** 1, 1, 2, 3, 5, 8, ... up to the int range, then Integer.MAX_VALUE as a sentinel. */
    public static final int[] minLengths;

    static {
        ArrayList<Integer> lengths = new ArrayList<>();
        int a = 1;
        int b = 1;
        while (b > 0) {
            lengths.add(b);
            int next = a + b;
            a = b;
            b = next;
        }
        lengths.add(Integer.MAX_VALUE);
        minLengths = new int[lengths.size()];
        for (int i = 0; i < minLengths.length; i++) {
            minLengths[i] = lengths.get(i);
        }
    }

    public final ByteSeq left;
    public final ByteSeq right;
    public final int totalLength;
    private final int depth;

    public ConcatByteSeq(ByteSeq left, ByteSeq right) {
        super(null);
        this.left = left;
        this.right = right;
        this.totalLength = left.size() + right.size();
        this.depth = Math.max(left.treeDepth(), right.treeDepth()) + 1;
    }

    @Override
    public int size() {
        return totalLength;
    }

    @Override
    public int treeDepth() {
        return depth;
    }

    @Override
    public boolean isBalanced() {
        return totalLength >= minLengths[depth];
    }
}
