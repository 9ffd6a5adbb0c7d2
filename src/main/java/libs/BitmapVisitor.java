package libs;

/**
 * Looks through a cluster bitmap for the first free cluster. visit gets the byte offset of eight
 * bitmap bytes and their bits, lowest bit first; the first clear bit within the volume's clusters
 * becomes the bitmap's lastFree. Kind 0 is the scan when the bitmap is opened, kind 1 the
 * scan after an allocation; when no cluster is free, lastFree is -1. Kind 2 counts the
 * allocated clusters instead (FatVolume's used space).
 */
public final class BitmapVisitor {
    public final ClusterBitmap bitmap;
    public final byte kind;

    public BitmapVisitor(ClusterBitmap bitmap, byte kind) {
        this.bitmap = bitmap;
        this.kind = kind;
        if (kind != 2) {
            bitmap.lastFree = -1;
        }
    }

    /** Returns false to stop the scan, once a free cluster is found or the bitmap has ended. */
    public boolean visit(long byteOffset, long bits) {
        if (this.kind == 2) {
            // Kind 2 counts the allocated clusters into the bitmap's count, over the whole bitmap.
            long first = byteOffset * 8;
            long valid = this.bitmap.superblock.clusterCount - first;
            if (valid <= 0) {
                return false;
            }
            if (valid < 64) {
                bits &= (1L << valid) - 1;
            }
            this.bitmap.count += Long.bitCount(bits);
            return true;
        }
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
