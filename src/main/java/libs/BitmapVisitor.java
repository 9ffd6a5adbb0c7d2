package libs;

/**
 * Looks through a cluster bitmap for the first free cluster. visit gets the byte offset of eight
 * bitmap bytes and their bits, lowest bit first; the first clear bit within the volume's clusters
 * becomes the bitmap's lastFree. Kind 0 is the scan when the bitmap is opened, kind 1 the
 * scan after an allocation; when no cluster is free, lastFree is -1.
 */
public final class BitmapVisitor {
    public final ClusterBitmap bitmap;
    public final byte kind;

    public BitmapVisitor(ClusterBitmap bitmap, byte kind) {
        this.bitmap = bitmap;
        this.kind = kind;
        bitmap.lastFree = -1;
    }

    /** Returns false to stop the scan, once a free cluster is found or the bitmap has ended. */
    public boolean visit(long byteOffset, long bits) {
        if (bits == -1L) {
            return true;
        }
        long bit = byteOffset * 8 + Long.numberOfTrailingZeros(~bits);
        // Bit n describes cluster n + 2; bits past the volume's clusters are padding.
        if (bit >= this.bitmap.superblock.clusterCount) {
            return false;
        }
        this.bitmap.lastFree = bit + 2;
        return false;
    }
}
