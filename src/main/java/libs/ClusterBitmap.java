/*
 * Tracks which clusters are in use through a bitmap whose bytes live in a chain of clusters
 * starting at `firstCluster`, all read and written through the layout's table buffer. Bit n stands
 * for cluster n+2, and a set bit means allocated. `bitToPhysical` follows the chain with
 * `nextCluster` to find the byte that holds a bit; `isFree` and `setAllocated` test and change
 * single bits through it. `scanFreeRuns` hands the bitmap to a visitor eight bytes at a time, and
 * the constructor runs one such scan from offset 0.
 */
package libs;

/**
 * Used to track allocated and free cluster entries.
 */
public final class ClusterBitmap {
    public final BlockLayout superblock;

    public final BlockBuffer buffer;

    /**
     * First cluster of the bitmap's own chain, taken from `p_allocLimit`.
     */
    public final long firstCluster;

    /**
     * clusterCount minus 2; for example, 1000 clusters give 998.
     */
    public final long lastClusterNumber;

    public long scanPosition = -1;

    public long lastFree = -1;

    /**
     * Chain cluster last reached by `bitToPhysical`, paired with `cachedIndex` (its position in
     * the chain); both are -1 until the first lookup.
     */
    public long cachedCluster = -1;

    public long cachedIndex = -1;


    public ClusterBitmap(final long p_allocLimit, final BlockLayout superblock) {
        this.superblock = superblock;
        this.buffer = superblock.table;
        this.firstCluster = p_allocLimit;
        this.lastClusterNumber = superblock.clusterCount - 2;

        // `scanPosition` starts at -1, so this branch runs on every construction: it sets the
        // position to 0 and scans from bit 0 with a mode-0 visitor.
        if (this.scanPosition < 0) {
            this.scanPosition = 0;
            this.scanFreeRuns(new BitmapVisitor(this, (byte) 0), 0);
        }
    }

    /**
     * Get the absolute position of a bitmap byte, given its location in the
     * bitmap.
     */
    public long bitToPhysical(final long bit) {
        final BlockLayout superblock = this.superblock;
        final long clusterSize = superblock.size();
        long cluster = this.firstCluster;
        // With a cluster size of 4096, bit 70000 gives baseIndex 70000/32768 = 2 and subIndex
        // (70000/8) % 4096 = 558, which is byte 558 of the third cluster in the chain.
        final long baseIndex = bit / (8 * clusterSize);
        final long subIndex = (bit / 8) % clusterSize;
        long i = 0;

        // The cache only helps forward lookups, because the chain can only be followed forward; a
        // lower index restarts from `firstCluster`.
        if ((this.cachedIndex != -1) && (baseIndex >= this.cachedIndex)) {
            i = this.cachedIndex;
            cluster = this.cachedCluster;
        }

        for (; i < baseIndex; i++) {
            cluster = this.nextCluster(cluster);

            // A special value before `baseIndex` is reached means the chain ended too early for
            // this bit, and an IO error is raised.
            if (AppUtils.isSpecialValue(cluster)) {
                ErrorThrower.throwIoMessage("invalid bitmap cluster");
                return 0;
            }
        }

        this.cachedCluster = cluster;
        this.cachedIndex = baseIndex;
        return superblock.positionOf(cluster) + subIndex;
    }

    public boolean isFree(final long c) {
        // Clusters 0 and 1 have no bit and are always reported as not free.
        if (c < 2) {
            return false;
        }

        AppUtils.checkClusterInRange(c, this.superblock);
        final long bit = c - 2;
        final long pos = bitToPhysical(bit);
        final int val = this.buffer.readByte(pos);
        // For cluster 10, the bit is 8, so the cluster maps to byte 1, bit 0 of the bitmap.
        final int index = (int) (bit % 8);

        return (val & (1 << index)) == 0;
    }

    /**
     * Scan the bitmap, passing each eight-byte run of it to the visitor until
     * the visitor returns false.
     */
    public void scanFreeRuns(final BitmapVisitor p_visitor, final long nFreeStart) {
        final long sz = this.superblock.size();
        final int lw = 8;
        final long clusterBits = sz * lw;
        final BlockLayout superblock = this.superblock;
        long clusterBase = this.firstCluster;
        long clusterOfs = nFreeStart;

        // Skip the clusters that lie before the start offset
        while (clusterOfs >= clusterBits) {
            clusterBase = this.nextCluster(clusterBase);
            clusterOfs -= clusterBits;

            if (AppUtils.isSpecialValue(clusterBase)) {
                return;
            }
        }

        // Track across clusters, and short reads at end of bitmap
        long start = nFreeStart / lw;
        int i;

        while (!AppUtils.isSpecialValue(clusterBase)) {
            final long physBase = superblock.positionOf(clusterBase);

            // `scan` is a byte offset inside the current cluster and advances by eight bytes per
            // visit.
            for (long scan = clusterOfs / lw; scan < sz; scan += lw) {
                // A whole eight-byte read is used only when it fits inside the cluster; otherwise
                // the tail branch below assembles the value byte by byte.
                if ((scan + lw) <= sz) {
                    // Read a whole long of the bitmap at once
                    final long pos = physBase + scan;
                    this.buffer.load(pos);
                    // The index is relative to the window that `load` brought into the buffer, and
                    // the check below requires all eight bytes to lie inside that window.
                    final int index = (int) (pos - this.buffer.bufferStart);

                    if (index + 8 > this.buffer.buffer.limit()) {
                        ErrorThrower.throwIoMessage(StringBuilders.prefixed(pos, "Read spans across cluster boundary: "));
                        return;
                    }

                    if (!p_visitor.visit(start, this.buffer.buffer.getLong(index))) {
                        return;
                    }

                    start += lw;
                }
                else {
                    // Variable length read at the end of the bitmap
                    long val = 0;

                    final int endReadLen = (int) (sz - scan);

                    for (i = 0; i < endReadLen; i++) {
                        // Bytes are packed little-endian: byte i goes into bits 8i to 8i+7.
                        val |= (this.buffer.readByte(physBase + scan + i) & 0xFFL) << (i * 8);
                    }

                    // Missing bytes are filled with 0xFF, which reads as allocated, so the visitor
                    // sees no free bits past the end; for example, 3 bytes read leaves bytes 3 to
                    // 7 set.
                    for (i = endReadLen; i < lw; i++) {
                        val |= (0xFFL) << (i * 8);
                    }

                    if (!p_visitor.visit(start, val)) {
                        return;
                    }

                    // `start` advances only by the bytes actually read, keeping it a byte offset
                    // into the bitmap.
                    start += endReadLen;
                }
            }

            // Continue with the next cluster of the bitmap
            clusterBase = this.nextCluster(clusterBase);
            // Later clusters of the chain are read from their first byte.
            clusterOfs = 0;
        }
    }

    public void setAllocated(final long c, final boolean value) {
        if (c < 2) {
            return;
        }

        AppUtils.checkClusterInRange(c, this.superblock);

        final long nbit = c - 2;
        final long pos = this.bitToPhysical(nbit);
        // The mask selects bit nbit % 8 within the byte; for example, cluster 13 gives nbit 11 and
        // mask 1<<3.
        final int mask = 1 << (int) (nbit % 8);
        final int existing = this.buffer.readByte(pos);

        if (value) {
            this.buffer.writeByte(existing | mask, pos);
        }
        else {
            this.buffer.writeByte(existing & (~mask), pos);
        }
    }

    /**
     * Reads the four-byte chain entry for `current` from a table that starts at `base << lenBits`;
     * for example, base 2 and lenBits 9 put the entry for cluster 5 at 1024 + 20 = 1044.
     */
    public long nextCluster(final long current) {
        final BlockLayout superblock = this.superblock;
        // Each chain entry takes four bytes
        final long pos = (current * 4) + (superblock.base << superblock.lenBits);

        return this.buffer.readUInt(pos);
    }
}
