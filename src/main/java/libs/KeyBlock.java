package libs;

/**
 * Both arrays are stored as passed in, not copied, so callers share them.
 */
public final class KeyBlock implements Marker3 {
    public final int count;
    public final byte[] first;
    public final byte[] second;
    public final int length;

    public KeyBlock(int count, int length, byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
        this.count = count;
        this.length = length;
    }
}
