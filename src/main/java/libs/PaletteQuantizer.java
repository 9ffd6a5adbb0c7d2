/*
 * Holds five untyped slots whose meaning depends on which constructor filled them, with kind
 * recording the role that toString branches on. The int-array constructor builds a color palette:
 * it reduces pixels to RGB555, counts and filters them, splits boxes of colors by population until
 * 16 exist, and averages each box into a swatch. The other methods read the same slots with casts
 * to scan archive entries for the manifest icon and resources table, write and print a signer-info
 * record as DER, load document entries and build media metadata text. Each method needs an
 * instance whose slots hold the types it casts to, or it throws ClassCastException.
 */
package libs;

import android.app.Activity;
import android.text.Editable;
import android.text.Spanned;

import com.fenbemex.activities.ContentViewerActivity;

import com.fenbemex.beta.R;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public final class PaletteQuantizer
        implements EntryFilter, ResultListener, Writable {

    /**
     * Comparator for the box queue during splitting; the loop always polls whichever box it ranks
     * first.
     */
    public static final SortComparator2 volumeComparator = new SortComparator2((byte) 3);

    /**
     * Role tag: 0 palette, 1 attribute text, 2 content viewer data, 5 metadata, 6 signer info, 7
     * digest and cipher.
     */
    public final byte kind;

    public Object buffer;
    public Object colors;
    public Object filters;
    public Object histogram;
    public Object palette;

    @Override
    public boolean accepts(ArchiveEntry entry) {
        AtomicReference<byte[]> arscRef = (AtomicReference<byte[]>) this.buffer;
        ZipManager zipManager = ((ArchiveProvider) this.filters).archive;
        AtomicReference<Integer> iconRef = (AtomicReference<Integer>) this.palette;
        // Returns true at once when ThreadUtils.isMainThread accepts the thread in colors.
        // Otherwise every non-directory entry is recorded by name and false is returned, so the
        // scan goes on.
        if (ThreadUtils.isMainThread((Thread) this.colors)) {
            return true;
        }
        if (!entry.isDirectory) {
            String name = entry.getName();
            ((HashMap<String, ArchiveEntry>) this.histogram).put(name, entry);
            if (iconRef.get() == null && "/AndroidManifest.xml".equals(name)) {
                InputStream inputStream = null;
                try {
                    // Open failures are swallowed; the icon reference then stays -1.
                    inputStream = zipManager.openEntry(entry, 0L);
                } catch (Throwable unused) {
                }
                int resourceRef = -1;
                if (inputStream != null) {
                    try {
                        byte[] readAllBytes = IoUtils.readAllBytes(inputStream);
                        resourceRef = HexFormat.findResourceRef("application", readAllBytes, android.R.attr.roundIcon);
                        // A result of zero or below means no roundIcon reference was found, so the
                        // plain icon attribute is tried.
                        if (resourceRef <= 0) {
                            resourceRef = HexFormat.findResourceRef("application", readAllBytes, android.R.attr.icon);
                        }
                    } catch (Throwable unused2) {
                    }
                    IoUtils.closeQuietly(inputStream);
                }
                // Storing even -1 marks the manifest as handled, since the check above only looks
                // for null.
                iconRef.set(resourceRef);
            } else if (arscRef.get() == null && "/resources.arsc".equals(name)) {
                InputStream inputStream2 = null;
                try {
                    inputStream2 = zipManager.openEntry(entry, 0L);
                } catch (Throwable unused3) {
                }
                if (inputStream2 != null) {
                    try {
                        arscRef.set(IoUtils.readAllBytes(inputStream2));
                    } catch (Throwable unused4) {
                    }
                    IoUtils.closeQuietly(inputStream2);
                }
            }
        }
        return false;
    }

    @Override
    public void writeTo(DerEncoder out) throws IOException {
        // Builds a signer-info sequence: version 1, a nested sequence of issuer and serial number,
        // the digest and encryption algorithm ids, and the encrypted digest as an octet string.
        // The whole is wrapped in one more 0x30 SEQUENCE tag before writing.
        DerEncoder issuerSerialNumber = new DerEncoder();
        issuerSerialNumber.writeInteger(BigInteger.ONE);

        DerEncoder issuerEncoder = new DerEncoder();
        ((Issuer) colors).encode(issuerEncoder);
        issuerEncoder.writeInteger((BigInteger) histogram);
        issuerSerialNumber.writeTagged((byte) 0x30, issuerEncoder);

        ((X509AlgorithmId) palette).encode(issuerSerialNumber);
        ((X509AlgorithmId) filters).encode(issuerSerialNumber);

        issuerSerialNumber.writeOctetString((byte[]) buffer);

        DerEncoder seq = new DerEncoder();
        seq.writeTagged((byte) 0x30, issuerSerialNumber);
        out.write(seq.toByteArray());
    }

    /**
     * Kind 1 makes toString print the Attribute form, with histogram as the name and colors as the
     * namespace.
     */
    public PaletteQuantizer() {
        this.kind = 1;
    }

    /**
     * Resolves id through the reader in colors, with a context built from the other slots. With a
     * present opt, the entry is mapped through a DocxElementHandler wrapping func and ctx, and a
     * missing entry or null result gives opt's value. With an empty opt, func is applied directly
     * and a missing entry throws IoRuntimeException naming id.
     */
    public Object loadResource(String id, LoadFunction func, NullableValue opt) {
        ByteMapReader mgr = (ByteMapReader) this.colors;
        LoadTask task = HtmlBuilder.createLoadTask(mgr, HtmlBuilder.toKey(id));
        LoadContext ctx = new LoadContext((DocxStyles) this.buffer, (StyleResolver) this.filters, task,
                (Decoder) this.histogram, (ByteMapReader) this.colors, (ConverterConfig) this.palette);
        Object result;
        if (opt.isPresent()) {
            NullableValue entryOpt = HtmlBuilder.lookupEntry(mgr, id);
            entryOpt = entryOpt.map(new DocxElementHandler(func, ctx, (byte) 3));
            Object fallback = opt.get();
            result = entryOpt.value;
            if (result != null) {
                return result;
            }
            return fallback;
        }

        NullableValue entryOpt = HtmlBuilder.lookupEntry(mgr, id);
        result = entryOpt.value;
        if (result != null) {
            return func.apply(result, ctx);
        }
        throw new IoRuntimeException(new IOException("Missing entry in file: ".concat(id)));
    }

    @Override
    public void onResult(ByteProgressListener listener) {
        // Builds metadata text for the file in colors and hands it to the UI thread, falling back
        // to helper.loadSystemTags when nothing is produced. Cancellation is checked between steps
        // and raised as InterruptedException; the outer catch logs it and, for categories 32768
        // and 65536, still runs the system-tag fallback.
        FinishCallback callback = (FinishCallback) this.filters;
        Activity act = (Activity) this.palette;
        MediaMetadataHelper helper = (MediaMetadataHelper) this.buffer;
        FileEntry7 file = (FileEntry7) this.histogram;
        Addon addon = Addons.tagger;
        // True only when the tagger addon is installed and has no pending update; it is passed on
        // to loadSystemTags.
        boolean installed = addon.checkInstalled(null)
                && !addon.updateAvailable;
        try {
            if ((file.category == 32768L || file.category == 65536L) && addon.checkInstalled(null)) {
                this.colors = helper.buildMetadataText(file);
            }

            if (TaskRunner.isCancelled()) {
                throw new InterruptedException();
            }
            // For categories 32768 and 65536, empty helper text goes straight to system tags
            // without trying the addon's getMetadata.
            if (StringUtils2.isEmpty((Spanned) this.colors) && (file.category == 32768L || file.category == 65536L)) {
                helper.loadSystemTags(act, file, installed, callback);
                return;
            }

            if (TaskRunner.isCancelled()) {
                throw new InterruptedException();
            }
            // Append the tags read by the addon to any text already built
            if (StringUtils2.isEmpty((Spanned) this.colors) || (Spanned) this.colors instanceof Editable) {
                if (addon.checkInstalled(null)) {
                    InputStream is = null;
                    try {
                        is = file.openStream(0L);
                        ActionCallback2 asyncTaskWrapper =
                                new ActionCallback2();
                        // Calls getMetadata through ActionCallback2 with the stream, file length,
                        // secondary text color, link color and the lowercased view label. A
                        // failure is logged, and colors keeps whatever it held.
                        Spanned result = (Spanned) asyncTaskWrapper.asyncInvokeMethod("getMetadata",
                                new Class[]{InputStream.class, long.class, int.class, int.class, String.class, Object.class},
                                new Object[]{is, file.length, helper.secondaryTextColor, ThemeUtils.getColor("TEXT_LINK", "#000000"),
                                        LocaleHelper.getString(R.string.view).toLowerCase(Locale.ROOT), asyncTaskWrapper.host});

                        // Non-empty text can only reach here as Editable, because of the check
                        // above, so the cast holds.
                        if (!StringUtils2.isEmpty((Spanned) this.colors)) {
                            ((Editable) this.colors).append("\n");
                            Editable editable = (Editable) this.colors;
                            editable.append(result);
                        } else {
                            this.colors = result;
                        }
                    } catch (Throwable th) {
                        AppLogger.errorFormat("META_HELPER", "META", StringUtils2.stackTraceOf(th));
                    } finally {
                        // The stream is closed whether or not getMetadata succeeded.
                        IoUtils.closeQuietly(is);
                    }
                }
            }

            if (TaskRunner.isCancelled()) {
                throw new InterruptedException();
            }
            // Category 16384 is exempt, so empty text for it still goes on to the UI dispatch.
            if (StringUtils2.isEmpty((Spanned) this.colors) && file.category != 16384L) {
                helper.loadSystemTags(act, file, installed, callback);
                return;
            }

            if (TaskRunner.isCancelled()) {
                throw new InterruptedException();
            }
            // This instance is passed on, and its colors slot now holds the built text.
            act.runOnUiThread(new DispatchRunnable2(this, file, callback, (byte) 20));
        } catch (Throwable th2) {
            AppLogger.errorFormat("META_HELPER", "META11", StringUtils2.stackTraceOf(th2));
            if (file.category == 32768L || file.category == 65536L) {
                helper.loadSystemTags(act, file, installed, callback);
            }
        }
    }

    public InputStream openEntry(String path) {
        // Returns a stream from offset 0 for a path recorded in the histogram map, or null when no
        // entry has that path.
        FileEntry7 entry = ((HashMap<String, FileEntry7>) this.histogram).get(path);
        if (entry != null) {
            return entry.openStream(0L);
        }
        return null;
    }

    /**
     * Stores the slots as given; b becomes kind, so the caller picks the role.
     */
    public PaletteQuantizer(Object colors, Object histogram, Object palette, Object filters, Object buffer, byte b) {
        this.kind = b;
        this.colors = colors;
        this.histogram = histogram;
        this.palette = palette;
        this.filters = filters;
        this.buffer = buffer;
    }

    @Override
    public String toString() {
        // Kind 1 prints Attribute{name='histogram', namespace='colors'}. Kind 6 prints signer-info
        // lines with version 1 and the serial in hex, and the encrypted digest encoded by
        // HexEncoder. Any other kind uses Object.toString.
        switch (this.kind) {
            case 1: {
                StringBuilder builder = new StringBuilder();
                builder.append("Attribute{name='");
                builder.append((String) this.histogram);
                builder.append("', namespace='");

                return StringBuilders.appendParts(builder, (String) this.colors, "'}");
            }
            case 6: {
                HexEncoder encoder = new HexEncoder();
                String signerInfo = StringUtils.appendLabeled("Signer Info for (issuer): " + ((Issuer) this.colors) + "\n",
                        "\tversion: ").append(HexFormat.toHexString(BigInteger.ONE)).append("\n").toString();
                signerInfo = StringUtils.appendLabeled(signerInfo,
                        "\tcertificateSerialNumber: ").append(HexFormat.toHexString((BigInteger) this.histogram)).append("\n").toString();
                signerInfo = StringUtils.appendLabeled(signerInfo,
                        "\tdigestAlgorithmId: ").append(((X509AlgorithmId) this.palette)).append("\n").toString();
                signerInfo = StringUtils.appendLabeled(signerInfo,
                        "\tdigestEncryptionAlgorithmId: ").append(((X509AlgorithmId) this.filters)).append("\n").toString();
                signerInfo = StringUtils.appendLabeled(signerInfo,
                        "\tencryptedDigest: \n").append(encoder.encode((byte[]) this.buffer)).append("\n").toString();
                return signerInfo;
            }
            default: {
                return super.toString();
            }
        }
    }

    public PaletteQuantizer(MediaMetadataHelper helper, FileEntry7 file, Activity act, FinishCallback callback) {
        this.kind = 5;
        this.buffer = helper;
        this.histogram = file;
        this.palette = act;
        this.filters = callback;
        // colors starts null; onResult fills it with metadata text.
        this.colors = null;
    }

    public PaletteQuantizer(PrivateKey key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        this.kind = 7;
        // DER prefix of a SHA-1 DigestInfo: algorithm identifier, sequence header, octet string header
        this.colors = new byte[]{48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0};
        this.histogram = new byte[]{48, 33};
        this.palette = new byte[]{4, 20};
        String algorithm;
        if (key == null) {
            algorithm = "RSA";
        } else {
            algorithm = key.getAlgorithm();
        }
        // SHA-1 digest in buffer and a cipher in filters: RSA/ECB/PKCS1Padding for an RSA key or a
        // null key, DSA for a DSA key.
        this.buffer = MessageDigest.getInstance("SHA1");
        this.filters = Cipher.getInstance(algorithm.equals("RSA") ? "RSA/ECB/PKCS1Padding" : algorithm.equals("DSA") ? "DSA" : null);
    }

    public PaletteQuantizer(Issuer issuer, BigInteger serialNumber, X509AlgorithmId digestAlgorithm,
            X509AlgorithmId encryptionAlgorithm, byte[] encryptedDigest) {
        // This slot layout is the one writeTo and the kind 6 branch of toString read.
        this.kind = 6;
        this.colors = issuer;
        this.histogram = serialNumber;
        this.palette = digestAlgorithm;
        this.filters = encryptionAlgorithm;
        this.buffer = encryptedDigest;
    }

    public PaletteQuantizer(ContentViewerActivity activity, HashMap map, ArrayList list, ArrayList otherList) {
        this.kind = 2;
        this.buffer = activity;
        this.histogram = map;
        this.palette = list;
        this.filters = otherList;
    }

    public PaletteQuantizer(int[] pixels, ColorFilter2[] colorFilters) {
        // The pixels array is overwritten in place with RGB555 values. histogram ends as the
        // per-color counts, colors as the ascending list of surviving colors and palette as the
        // swatch list.
        this.kind = 0;
        this.buffer = new float[3];
        this.filters = colorFilters;
        // 32768 is 2^15, so there is one slot for each 15-bit RGB555 color.
        int[] counts = new int[32768];
        this.histogram = counts;
        // Reduce every pixel to RGB555 and count how often each value occurs
        for (int p = 0; p < pixels.length; p++) {
            int color = pixels[p];
            int red = scaleBits(android.graphics.Color.red(color), 8, 5);
            int green = scaleBits(android.graphics.Color.green(color), 8, 5);
            // For example, pixel 0xFF8040 gives red 255>>3 = 31, green 128>>3 = 16 and blue 64>>3
            // = 8, so quantized = 31<<10 | 16<<5 | 8 = 32264.
            int quantized = scaleBits(android.graphics.Color.blue(color), 8, 5) | (red << 10 | green << 5);
            pixels[p] = quantized;
            counts[quantized]++;
        }
        int distinctCount = 0;
        for (int c = 0; c < 32768; c++) {
            if (counts[c] > 0) {
                // Each used color is expanded back to 8 bits and converted into the shared HSL
                // array; a filter that rejects it zeroes its count, which drops the color.
                int rgb = android.graphics.Color.rgb(scaleBits(c >> 10 & 0x1F, 5, 8), scaleBits(c >> 5 & 0x1F, 5, 8),
                        scaleBits(c & 0x1F, 5, 8));
                float[] hsl = (float[]) this.buffer;
                ColorMath.rgbToHsl(android.graphics.Color.red(rgb), android.graphics.Color.green(rgb),
                        android.graphics.Color.blue(rgb), hsl);
                ColorFilter2[] activeFilters = (ColorFilter2[]) this.filters;
                if (activeFilters != null && activeFilters.length > 0) {
                    for (ColorFilter2 colorFilter2 : activeFilters) {
                        if (!colorFilter2.accepts(hsl)) {
                            counts[c] = 0;
                            break;
                        }
                    }
                }
            }
            // Counted after filtering, so rejected colors do not add to distinctCount.
            if (counts[c] > 0) {
                distinctCount++;
            }
        }
        int[] distinctColors = new int[distinctCount];
        this.colors = distinctColors;
        int index = 0;
        // The scan ascends, so distinctColors is in increasing RGB555 order.
        for (int c = 0; c < 32768; c++) {
            if (counts[c] > 0) {
                distinctColors[index] = c;
                index++;
            }
        }
        // More than 16 colors triggers box splitting; otherwise each color becomes its own swatch
        // below, with its count as population.
        if (distinctCount > 16) {
            PriorityQueue<ColorBox> priorityQueue = new PriorityQueue<>(16, volumeComparator);
            // The first box spans every distinct color, indices 0 to n-1.
            priorityQueue.offer(new ColorBox(this, 0, ((int[]) this.colors).length - 1));
            // Split the largest boxes until there are 16 of them
            while (priorityQueue.size() < 16) {
                ColorBox colorBox = priorityQueue.poll();
                if (colorBox == null) {
                    break;
                }
                int upper = colorBox.upper;
                int lower = colorBox.lower;
                if (upper + 1 - lower <= 1) {
                    break;
                }
                PaletteQuantizer owner = colorBox.owner;
                if (upper + 1 - lower <= 1) {
                    ErrorThrower.throwIllegalState("Can not split a box with only 1 color");
                    throw null;
                }
                // Splits along the channel with the widest range, with ties going to red, then
                // green; -3 for red makes permuteChannels leave the values unchanged.
                int redRange = colorBox.rMax - colorBox.rMin;
                int greenRange = colorBox.gMax - colorBox.gMin;
                int blueRange = colorBox.bMax - colorBox.bMin;
                int dimension;
                if (redRange >= greenRange && redRange >= blueRange) {
                    dimension = -3;
                } else if (greenRange >= redRange && greenRange >= blueRange) {
                    dimension = -2;
                } else {
                    dimension = -1;
                }
                int[] boxColors = (int[]) owner.colors;
                int[] boxHistogram = (int[]) owner.histogram;
                // The slice is permuted, sorted and permuted back, so the colors end up ordered by
                // the chosen channel first.
                permuteChannels(dimension, lower, upper, boxColors);
                Arrays.sort(boxColors, lower, colorBox.upper + 1);
                permuteChannels(dimension, lower, colorBox.upper, boxColors);
                // Walks the sorted colors, adding counts until half the box population is reached;
                // the cap at upper-1 leaves the upper box at least one color. For example, counts
                // 5,1,1,1 give a population of 8 and a midpoint of 4, which is reached at the
                // first color, so the box splits right after lower.
                int midPoint = colorBox.population / 2;
                int splitPoint = lower;
                int population = 0;
                for (int i = lower; i <= colorBox.upper; i++) {
                    population += boxHistogram[boxColors[i]];
                    if (population >= midPoint) {
                        splitPoint = Math.min(colorBox.upper - 1, i);
                        break;
                    }
                }
                // The new box takes the upper part; the polled box shrinks in place to the lower
                // part, and its bounds are recomputed before both are queued again.
                ColorBox colorBox1 = new ColorBox(owner, splitPoint + 1, colorBox.upper);
                colorBox.upper = splitPoint;
                colorBox.updateBounds();
                priorityQueue.offer(colorBox1);
                priorityQueue.offer(colorBox);
            }
            ArrayList<PaletteSwatch> arrayList = new ArrayList<>(priorityQueue.size());
            boxLoop:
            for (ColorBox colorBox2 : priorityQueue) {
                PaletteQuantizer owner = colorBox2.owner;
                int[] boxColors = (int[]) owner.colors;
                int[] boxHistogram = (int[]) owner.histogram;
                int redSum = 0;
                int population = 0;
                int greenSum = 0;
                int blueSum = 0;
                for (int i = colorBox2.lower; i <= colorBox2.upper; i++) {
                    int color = boxColors[i];
                    int count = boxHistogram[color];
                    population += count;
                    redSum = (color >> 10 & 0x1F) * count + redSum;
                    greenSum = (color >> 5 & 0x1F) * count + greenSum;
                    blueSum += count * (color & 0x1F);
                }
                float total = population;
                int red = Math.round(redSum / total);
                int green = Math.round(greenSum / total);
                int blue = Math.round(blueSum / total);
                PaletteSwatch swatch = new PaletteSwatch(android.graphics.Color.rgb(scaleBits(red, 5, 8),
                        scaleBits(green, 5, 8), scaleBits(blue, 5, 8)), population);
                float[] hsl = swatch.getHsl();
                ColorFilter2[] activeFilters = (ColorFilter2[]) this.filters;
                if (activeFilters != null && activeFilters.length > 0) {
                    for (ColorFilter2 colorFilter2 : activeFilters) {
                        if (!colorFilter2.accepts(hsl)) {
                            continue boxLoop;
                        }
                    }
                }
                arrayList.add(swatch);
            }
            this.palette = arrayList;
            return;
        }
        this.palette = new ArrayList<PaletteSwatch>();
        for (int i = 0; i < distinctCount; i++) {
            int color = distinctColors[i];
            ((ArrayList) this.palette).add(new PaletteSwatch(android.graphics.Color.rgb(scaleBits(color >> 10 & 0x1F, 5, 8),
                    scaleBits(color >> 5 & 0x1F, 5, 8), scaleBits(color & 0x1F, 5, 8)), counts[color]));
        }
    }

    public static int scaleBits(int value, int fromBits, int toBits) {
        // Widening scales linearly so that the top value maps to the top value: 16 at 5 bits
        // becomes 255*16/31 = 131. Narrowing drops low bits: 200 at 8 bits becomes 200>>3 = 25.
        // The final mask keeps the result within toBits.
        int mask = (1 << toBits) - 1;
        if (toBits > fromBits) {
            value = mask * value / ((1 << fromBits) - 1);
        } else {
            value >>= fromBits - toBits;
        }
        return mask & value;
    }

    // Swaps red with green (-2) or with blue (-1) so the chosen channel sorts first; applying it twice restores the order
    public static void permuteChannels(int dimension, int lower, int upper, int[] values) {
        // Any other dimension, such as -3 for red, leaves the values unchanged.
        if (dimension != -2) {
            if (dimension == -1) {
                for (; lower <= upper; lower++) {
                    int color = values[lower];
                    // For example, r=1, g=2, b=3 is 1091 and becomes 3<<10 | 2<<5 | 1 = 3137;
                    // applying it again gives 1091.
                    values[lower] = color >> 10 & 0x1F | ((color & 0x1F) << 10 | (color >> 5 & 0x1F) << 5);
                }
            }
        } else {
            for (; lower <= upper; lower++) {
                int color = values[lower];
                values[lower] = color & 0x1F | ((color >> 5 & 0x1F) << 10 | (color >> 10 & 0x1F) << 5);
            }
        }
    }

}
