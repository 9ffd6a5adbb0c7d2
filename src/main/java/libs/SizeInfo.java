package libs;

/**
 * Mutable holder, and each field stays zero until it is assigned.
 */
public final class SizeInfo {
    public long timestamp;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
}
