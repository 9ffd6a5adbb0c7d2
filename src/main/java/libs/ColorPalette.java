/*
 * Serves four unrelated roles, chosen by constructor, all reusing the same four untyped fields.
 * With a digest it derives key bytes by hashing a 4-byte big-endian counter, the shared info and
 * the IV, one block at a time. With curve settings it returns a configured copy of a curve, and
 * with a bitmap it down-samples the image, quantizes its pixels into swatches and gives each of
 * six color schemes its best-scoring unused swatch. With byte stores it hands out 1 MiB chunks one
 * at a time through an atomic cursor. Each method casts the fields to the types its own
 * constructor stored, so it only works on an instance built by the matching constructor, and
 * generateBytes also needs init first.
 */
package libs;

import android.graphics.Bitmap;
import android.util.SparseBooleanArray;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ColorPalette implements ContainerSupplier, KdfGeneratorBase.Kdf {

    // The same fields are shared by the key derivation, curve, palette and chunk roles of this class
    public Object params;
    /**
     * Holds the digest length, the coordinate system id, the pixel cap or the total chunk count.
     */
    public int count;
    /**
     * Holds the IV, the base curve, the filter list or the atomic chunk cursor.
     */
    public Object state;
    /**
     * Holds the digest, the precompute table, the bitmap or the byte-store array.
     */
    public Object source;

    public ColorPalette(Digest3 digest) {
        this.source = digest;
        this.count = digest.getDigestLength();
    }

    /**
     * Stores i into the first four bytes, most significant first, so bArr needs at least four; 258
     * becomes 00 00 01 02.
     */
    public static void writeBigEndian(int i, byte[] bArr) {
        bArr[0] = (byte) (i >>> 24);
        bArr[1] = (byte) (i >>> 16);
        bArr[2] = (byte) (i >>> 8);
        bArr[3] = (byte) (i);
    }

    @Override
    public void init(Marker6 kCParameters) {
        if (kCParameters instanceof KdfParameters) {
            KdfParameters kDFOParameters = (KdfParameters) kCParameters;

            this.params = kDFOParameters.sharedInfo;
            this.state = kDFOParameters.iv;
        } else {
            ErrorThrower.throwIllegalArgumentMessage("KDF parameters required for KDF2Generator");
        }
    }

    /**
     * Fills out[0..len) with digest blocks of count bytes, each block hashing the counter, then
     * the shared info, then the IV, with the counter starting at 1. With a 32-byte digest and len
     * 50, the loop writes block 1 to bytes 0–31 and exits because 1 < 50/32 is false, leaving the
     * counter at 2; the tail then writes the first 18 bytes of block 2. Returns len.
     */
    @Override
    public int generateBytes(int len, byte[] out) {
        int k = this.count;
        Digest3 digest = (Digest3) this.source;

        // out may be longer than len but not shorter; only its first len bytes are written.
        if (out.length - len < 0) {
            ErrorThrower.throwIllegalArgumentMessage("output buffer too small");
            return 0;
        }

        long oBytes = len;
        int outOff = 0;

        byte[] stH = new byte[this.count];

        byte[] C = new byte[4];
        int counter = 1;

        // Clears any input left in the digest so that block 1 hashes only the counter, the shared
        // info and the IV.
        digest.reset();

        // The loop runs only when more than one block is needed. With len 64 and k 32 it runs
        // twice and consumes exactly len bytes, and the tail is skipped because oBytes reaches 0.
        if (len > k) {
            do {
                writeBigEndian(counter, C);
                digest.update(C, 0, C.length);
                digest.update((byte[]) this.params, 0, ((byte[]) this.params).length);
                digest.update((byte[]) this.state, 0, ((byte[]) this.state).length);
                digest.doFinal(0, stH);
                System.arraycopy(stH, 0, out, outOff, k);
                outOff += k;
                oBytes -= k;
            }
            while (counter++ < (len / k));
        }

        // Writes the final, possibly partial block. When len equals k this is the only block, and
        // a len of 0 skips it so nothing is written.
        if (oBytes > 0) {
            writeBigEndian(counter, C);
            digest.update(C, 0, C.length);
            digest.update((byte[]) this.params, 0, ((byte[]) this.params).length);
            digest.update((byte[]) this.state, 0, ((byte[]) this.state).length);
            digest.doFinal(0, stH);
            System.arraycopy(stH, 0, out, outOff, len - outOff);
        }

        return len;
    }

    /**
     * Curve role: keeps the base curve, the coordinate system id, a precompute table and the
     * collectors for prepareCurve.
     */
    public ColorPalette(CurveParams fixedPointCombMultiplier, int width, PrecomputeTable info, Collectors collectors) {
        this.state = fixedPointCombMultiplier;
        this.count = width;
        this.source = info;
        this.params = collectors;
    }

    /**
     * Returns a copy of the stored curve, switched to the coordinate system in count and carrying
     * the table and collectors; the stored curve itself is left unchanged. The copy must be a
     * distinct object, or the stored curve would be the one modified, so an identical return is
     * reported as an illegal state, as is an unsupported coordinate system.
     */
    public CurveParams prepareCurve() {
        if (((CurveParams) this.state).supportsCoordinateSystem(count)) {
            CurveParams c = ((CurveParams) this.state).copy();

            if (c != ((CurveParams) this.state)) {
                // The three settings are written under the copy's lock, so another thread that
                // synchronizes on it sees them together.
                synchronized (c) {
                    c.coordSystem = count;
                    c.precomputeTable = (PrecomputeTable) source;
                    c.collectors = (Collectors) this.params;

                    return c;
                }
            }
            ErrorThrower.throwIllegalState("implementation returned current curve");
            return null;
        }
        ErrorThrower.throwIllegalState("unsupported coordinate system");
        return null;
    }

    /**
     * Palette role: the bitmap is required and must not be recycled. Six preset schemes are queued
     * in order and one builtin filter is installed.
     */
    public ColorPalette(Bitmap input) {

        ColorScheme schemes[] = new ColorScheme[]{
         ColorScheme.DEFAULT, ColorScheme.PRESET_1, ColorScheme.PRESET_2,
         ColorScheme.PRESET_3, ColorScheme.PRESET_4, ColorScheme.PRESET_5
        };

        params = new ArrayList<ColorScheme>();
        // Maximum number of pixels before the bitmap is down-sampled
        count = 25600;

        state = new ArrayList<>();
        if (input == null || input.isRecycled()) {
            ErrorThrower.throwIllegalArgumentMessage("Bitmap is not valid");
            // If the reporting call returns, throwing null still ends construction with a
            // NullPointerException.
            throw null;
        }

        // Now add the static builtin filter
        ((ArrayList) state).add(DocumentHandler.DEFAULT_INSTANCE);

        source = input;

        // Now actually add the schemes
        Collections.addAll((ArrayList<ColorScheme>) params, schemes);
    }

    /**
     * Builds the swatch set from the bitmap, then walks the schemes in list order. For each scheme
     * it picks the highest-scoring swatch not yet taken by an earlier scheme, so earlier schemes
     * get first pick. The result maps each scheme to its swatch, or to null when no swatch fits
     * its ranges.
     */
    public DocumentHandler generate() {

        final ArrayList swatches;
        final Bitmap original = (Bitmap) source;
        if (original != null) {
            ColorFilter2 filters[] = null;

            double scaleRatio = -1;

            // A count of zero or less turns down-sampling off. The ratio keeps the aspect and
            // brings the area to about count: a 320×320 bitmap has 102400 pixels, so the ratio is
            // sqrt(25600/102400) = 0.5 and the bitmap becomes 160×160.
            if (count > 0) {
                final int originalPixels = original.getWidth() * original.getHeight();

                if (originalPixels > count) {
                    // If the bitmap is larger than we need, we need to down-sample it
                    scaleRatio = Math.sqrt(count / (double) originalPixels);
                }
            }

            final Bitmap scaled;
            if (scaleRatio <= 0) {
                scaled = original;
            } else {
                // Both sizes round up, so the scaled area can slightly exceed count.
                scaled = Bitmap.createScaledBitmap(original, (int) Math.ceil(original.getWidth() * scaleRatio),
                 (int) Math.ceil(original.getHeight() * scaleRatio), false);
            }

            Bitmap bitmap = scaled;
            if (FeatureFlags2.supportsHardwareBitmaps() && scaled.getConfig() == Bitmap.Config.HARDWARE) {
                // Pixels of a hardware bitmap cannot be read directly
                bitmap = scaled.copy(Bitmap.Config.ARGB_8888, false);
            }

            // Now let's get the bitmap width and height again, just in case it has been down-sampled
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();

            // Now read in the pixels
            int pixels[] = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

            // With no filters the quantizer gets null rather than an empty array.
            if (!((ArrayList) state).isEmpty()) {
                filters = (ColorFilter2[]) ((ArrayList) state).toArray(new ColorFilter2[0]);
            }

            final PaletteQuantizer quantizer = new PaletteQuantizer(pixels, filters);

            // If we created a scaled bitmap, lets recycle it
            if (scaled != original) {
                // Only a bitmap created here is recycled; the caller's bitmap stays usable.
                scaled.recycle();
            }

            swatches = (ArrayList) quantizer.palette;
        } else {
            swatches = null;
        }

        final ArrayList<ColorScheme> colorSchemes = (ArrayList<ColorScheme>) params;

        DocumentHandler sp = new DocumentHandler(swatches, colorSchemes);

        /**
         * Now assign the best swatches to the selected schemes
         */
        final List<PaletteSwatch> allSwatches =
         ((List<PaletteSwatch>) sp.target);

        // Use is keyed by rgb, so two swatches of the same color count as one when marking use.
        final SparseBooleanArray usedSwatches = (SparseBooleanArray) sp.secondary;

        for (int x = 0, scount = colorSchemes.size(); x < scount; x++) {
            final ColorScheme scheme = colorSchemes.get(x);
            final float[] targetHsl = scheme.hueValues;
            final float[] minHsl = scheme.saturations;
            final float[] maxHsl = scheme.brightnesses;

            // First we need to pre-process the weights
            float targetWeightSum = 0f;
            for (float aTargetHsl : targetHsl) {
                if (aTargetHsl > 0f) {
                    targetWeightSum += aTargetHsl;
                }
            }

            // Positive weights are scaled in place, in the scheme's own array, to sum to 1: for
            // example 1, 2, 1 become 0.25, 0.5, 0.25. An array that already sums to 1 is
            // unchanged, so repeated calls on the same schemes don't drift. Non-positive weights
            // are left as they are and later switch their score term off.
            if (targetWeightSum != 0) {
                // Now we'll pre-process the target HSL array
                for (int z = 0, tlen = targetHsl.length; z < tlen; z++) {
                    if (targetHsl[z] > 0f) {
                        targetHsl[z] /= targetWeightSum;
                    }
                }
            }

            float maxScore = 0;
            PaletteSwatch maxScoreSwatch = null;

            // This local count shadows the pixel-cap field.
            for (int i = 0, count = allSwatches.size(); i < count; i++) {
                final PaletteSwatch swatch = allSwatches.get(i);
                final float[] hsl = swatch.getHsl();

                // Saturation (hsl[1]) must lie within saturations[0]..[2] and lightness (hsl[2])
                // within brightnesses[0]..[2], both ranges inclusive; index 1 of each array is the
                // target used in scoring.
                if (!(hsl[1] >= minHsl[0] && hsl[1] <= minHsl[2] && hsl[2] >= maxHsl[0]
                 && hsl[2] <= maxHsl[2]) || usedSwatches.get(swatch.rgb)) {
                    // The swatch isn't within the min/max values, or it's already been used so
                    // skip...
                    continue;
                }

                final float[] thisHsl = swatch.getHsl();
                // This local source shadows the bitmap field and holds the handler's extra swatch.
                final PaletteSwatch source = (PaletteSwatch) sp.extra;

                // Population is measured against the extra swatch's population. Without an extra
                // swatch the raw population is used, which can outweigh the other two terms.
                final int totalPixels = source != null ? source.population : 1;
                float saw, sbw, psw;

                saw = targetHsl[0] > 0
                 ? targetHsl[0] * (1f - Math.abs(thisHsl[1] - minHsl[1])) : 0f;
                // The closer to the target the brightness is, the lower
                // the value. inverse(absolute(current - target))
                sbw = targetHsl[1] > 0
                 ? targetHsl[1] * (1f - (Math.abs(thisHsl[2] - maxHsl[1]))) : 0f;
                // Example with weights 0.25, 0.5, 0.25: saturation 0.8 against a target of 1.0
                // gives 0.2, lightness 0.5 on target gives 0.5, and 100 of 400 pixels gives
                // 0.0625, for a score of 0.7625.
                psw = targetHsl[2] > 0
                 ? targetHsl[2] * (swatch.population / (float) totalPixels) : 0f;


                // Calculate the overall score for this swatch
                final float score = saw + sbw + psw;

                // Strict greater-than keeps the earlier swatch on ties, and the first eligible
                // swatch is taken whatever its score.
                if (maxScoreSwatch == null || score > maxScore) {
                    // If we don't currently have any swatch, or the
                    // current score is better, let's used it
                    maxScore = score;
                    maxScoreSwatch = swatch;
                }
            }

            if (maxScoreSwatch != null) {
                // Marking the winner keeps later schemes from picking the same color.
                usedSwatches.append(maxScoreSwatch.rgb, true);
            }

            ((KeyedMap) sp.state).put(scheme, maxScoreSwatch);
        }

        // Cleared so the returned handler carries no usage marks from this run.
        usedSwatches.clear();

        return sp;
    }

    /**
     * Chunk role: each source is split into 1 MiB chunks, rounding up, so 2,500,000 bytes give 3
     * chunks and an empty source gives 0. The per-source counts go to params, their sum goes to
     * count, and the cursor starts at 0.
     */
    public ColorPalette(ByteStore[] dataSources) {
        this.source = dataSources;
        this.params = new int[dataSources.length];

        long totalNumChunks = 0;
        for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {
            // Sources are split into chunks of 1 MiB
            long numChunksInSource = (dataSources[dataSourceIndex].size() + 1048575L) / 1048576L;
            // A per-source count above Integer.MAX_VALUE cannot fit in the int array, so it is
            // rejected.
            if (numChunksInSource > Integer.MAX_VALUE) {
                throw new RuntimeException(String.format("Number of chunks in dataSource[%d] is greater than max int.", dataSourceIndex));
            }

            ((int[]) this.params)[dataSourceIndex] = (int) numChunksInSource;
            totalNumChunks += numChunksInSource;
        }
        this.count = (int) totalNumChunks;
        this.state = new AtomicInteger(0);
    }

    /**
     * Hands out the next chunk, or null once all chunks are taken. getAndIncrement gives each
     * caller, on any thread, its own index. A negative index, reached only if the cursor wraps,
     * also yields null.
     */
    @Override
    public MediaEventListener get() {
        ByteStore[] dataSources = (ByteStore[]) this.source;
        int i = ((AtomicInteger) this.state).getAndIncrement();
        if (i < 0 || i >= count) {
            return null;
        }

        // Which buffer is the overall i-th buffer in?
        long j = (long) i;
        int sourceStartIndex = 0;

        // Walks the sources, subtracting their chunk counts until the index falls inside one. With
        // counts 3 and 2, index 4 leaves 1 after the first source and lands in source 1 at its
        // second chunk. Sources with zero chunks are passed over.
        for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {
            long numChunksInSource = ((int[]) this.params)[dataSourceIndex];
            if (j < numChunksInSource) {
                sourceStartIndex = dataSourceIndex;
                break;
            } else {
                j -= numChunksInSource;
            }
        }

        long offset = j * 1048576L;
        long remaining = dataSources[sourceStartIndex].size() - offset;
        // Only the last chunk of a source is shorter: at chunk 2 of a 2,500,000-byte source the
        // offset is 2,097,152 and 402,848 bytes remain.
        int chunkSize = (int) Math.min(remaining, 1048576L);

        ByteBuffer destBuffer = ByteBuffer.allocate(chunkSize);

        try {
            dataSources[sourceStartIndex].writeBuffer(chunkSize, offset, destBuffer);
        } catch (IOException e) {
            // Read failures surface unchecked, with the IOException as the cause.
            throw new IllegalStateException("Failed to read chunk", e);
        }

        // The position of the buffer is at the end of the data read in.
        // Rewind it so that it can be re-read.
        ((Buffer) destBuffer).rewind();

        // The result carries the buffer, the global chunk index and the chunk's byte count.
        return new MediaEventListener(destBuffer, i, chunkSize);
    }
}
