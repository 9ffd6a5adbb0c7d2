package libs;

/**
 * One box of the median-cut palette quantizer: the range lower..upper of the owner's distinct
 * RGB555 colors, with the bounds of each 5-bit channel and the pixel count inside. Boxes are
 * ranked by volume, so the largest is split first.
 */
public final class ColorBox implements RankedItem {
    public final PaletteQuantizer owner;
    public final int lower;
    public int upper;
    public int population;
    public int rMin, rMax, gMin, gMax, bMin, bMax;

    public ColorBox(PaletteQuantizer owner, int lower, int upper) {
        this.owner = owner;
        this.lower = lower;
        this.upper = upper;
        updateBounds();
    }

    @Override
    public int getRank() {
        return (rMax - rMin + 1) * (gMax - gMin + 1) * (bMax - bMin + 1);
    }

    /** Recomputes the channel bounds and the population from the colors now in the box. */
    public void updateBounds() {
        int[] colors = (int[]) owner.colors;
        int[] histogram = (int[]) owner.histogram;
        rMin = gMin = bMin = Integer.MAX_VALUE;
        rMax = gMax = bMax = Integer.MIN_VALUE;
        int count = 0;
        for (int i = lower; i <= upper; i++) {
            int color = colors[i];
            count += histogram[color];
            int r = color >> 10 & 0x1F, g = color >> 5 & 0x1F, b = color & 0x1F;
            rMin = Math.min(rMin, r);
            rMax = Math.max(rMax, r);
            gMin = Math.min(gMin, g);
            gMax = Math.max(gMax, g);
            bMin = Math.min(bMin, b);
            bMax = Math.max(bMax, b);
        }
        population = count;
    }
}
