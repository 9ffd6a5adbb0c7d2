/*
 * Converts cluster numbers into byte positions and entry offsets using shift amounts.
 */
package libs;

public final class BlockLayout {

    public long origin;
    public long base;
    public long begin;
    public long clusterCount;
    public long limit;

    public BlockBuffer table;
    public byte dictBits;
    public byte posBits;
    public byte lenBits;
    public byte stateBits;

    /**
     * Numbering starts at 2. Example: begin 100, stateBits 3, lenBits 9, cluster 5 gives (100 + 3
     * << 3) << 9 = 124 * 512 = 63488.
     */
    public final long positionOf(long clusterNum) {
        AppUtils.checkClusterNumber(clusterNum);
        return (this.begin + ((clusterNum - 2) << this.stateBits)) << this.lenBits;
    }

    /**
     * Four bytes per entry; cluster 5, base 1, lenBits 9 gives 20 + 512 = 532.
     */
    public final long offsetOf(long clusterNum) {
        return (clusterNum * 4) + (this.base << this.lenBits);
    }

    /**
     * 2^(lenBits + stateBits); 9 and 3 give 4096.
     */
    public final int size() {
        return (1 << this.lenBits) << this.stateBits;
    }
}
