package libs;

/**
 * Looks through a cluster bitmap. visit gets the byte offset of eight bitmap bytes and their bits,
 * lowest bit first; bit n describes cluster n + 2, and bits past the volume's clusters read as
 * allocated. Kind 0, the scan when the bitmap is opened (and FatVolume's used space), goes over the
 * whole bitmap: it counts the allocated clusters into the bitmap's scanPosition, the count that each
 * allocation raises and each freed cluster lowers, and keeps the first free cluster as lastFree.
 * Kind 1, the scan after an allocation, stops at the first free cluster, which becomes lastFree.
 * When no cluster is free, lastFree is -1.
 */
public final class BitmapVisitor {
    public final ClusterBitmap bitmap;
    public final byte kind;

    public BitmapVisitor(ClusterBitmap bitmap, byte kind) {
        this.bitmap = bitmap;
        this.kind = kind;
        bitmap.lastFree = -1;
    }

    /** Returns false to stop the scan, once kind 1 has found a free cluster or the bitmap has ended. */
    public boolean visit(long byteOffset, long bits) {
        long first = byteOffset * 8;
        long valid = this.bitmap.superblock.clusterCount - first;
        if (valid <= 0) {
            return false;
        }
        if (valid < 64) {
            bits |= -1L << valid;
        }
        if (this.kind == 0) {
            this.bitmap.scanPosition += Long.bitCount(bits) - (valid < 64 ? 64 - valid : 0);
        }
        if (bits == -1L || this.kind == 0 && this.bitmap.lastFree >= 0) {
            return true;
        }
        this.bitmap.lastFree = first + Long.numberOfTrailingZeros(~bits) + 2;
        return this.kind == 0;
    }
}
