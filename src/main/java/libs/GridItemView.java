/*
 * Draws one cell of a file grid as a single custom View, painting the background, thumbnail or
 * icon, badges, title, info lines, size text, a usage bar and a loading ring straight onto the
 * canvas. Callers bind an entry through setDir, setTitle, setMeta, setSubtitle and setViewInfo,
 * size the cell with setBaseSize and setCellSize, then pass images in through setBitmap,
 * setDrawable, setIcon or setBackgroundThumb. Derived geometry is cached in fields such as
 * iconSize, titleLayout, secondLine, titleRect and cellHeight. The setters clear those caches, and
 * the next onDraw rebuilds them through getIconSize and layoutText. Redraw requests are throttled
 * through a shared Handler and ignored while a draw is running.
 */
package libs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.fenbemex.AppImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The checked field backs the Checkable state and feeds isHighlighted and the state bitmask. The
 * RequestContext overrides let other code push streams, bitmaps, thumbnails, badge flags and
 * loading state into the view.
 */
public final class GridItemView extends View implements Checkable, RequestContext {
    /**
     * Created lazily by getIOExecutor and shared by every instance. Its only callers in this class
     * are setTitle and setStream, each of which hands it a StreamCloser for a replaced stream.
     */
    public static ExecutorService ioExecutor;
    /**
     * Computed once at class load from the current time. setBaseSize measures it only as a width
     * sample for the info text.
     */
    public static final String sampleText = LocaleHelper.formatTime(System.currentTimeMillis(), true);
    /**
     * Margin between the icon edge and the badges drawn by drawBadges.
     */
    public static final int inset = DisplayUtils.size2;
    /**
     * Compared against fixed values in buildInfoLines, hasProgress and drawBitmapThumb; it never
     * changes after construction.
     */
    public final long fileType;
    /**
     * When true, setDir stops after clearing the badge flags, drawBadges draws nothing, and
     * drawBitmapThumb skips directories.
     */
    public final boolean compact;
    /**
     * invalidate and postInvalidate post their tasks here with a 10 ms delay. onDetachedFromWindow
     * removes both tasks.
     */
    public final Handler handler;
    /**
     * Near-opaque white or black (alpha 230), chosen by ThemeUtils.lowAlphaBg. drawTitle uses it
     * for titles in the special overlay layout, which sit on highlightPaint's dark backdrop.
     */
    public final int selectedColor;
    public final int accentColor;
    /**
     * Side of the loading ring, which onDraw also uses to centre the ring over the icon.
     */
    public final int checkSize;
    /**
     * Lower bound for the title wrap width in layoutText when the reserved info or subtitle space
     * leaves too little room.
     */
    public final int minWidth;
    /**
     * Its type value (2, 4, 8, 16, 32, 64 or 128) and its isOverlay, isCentered and isStacked
     * checks pick every geometry branch in this class.
     */
    public final KeyTypeInfo displayStyle;
    /**
     * Black at alpha 50. It is drawn as a backdrop behind the title only when usesSpecialLayout is
     * true.
     */
    public final TextPaint highlightPaint;
    /**
     * Shared by the title, the info text, the subtitle and the progress bars. drawTitle and
     * drawInfo set its colour, size and typeface before they draw.
     */
    public final TextPaint textPaint;
    /**
     * Carries a BitmapShader for the item image when applyDrawable takes its shader path;
     * drawBitmapThumb paints through it.
     */
    public final Paint thumbPaint;
    /**
     * Carries a BitmapShader for the round thumbnail built by setBackgroundThumb; drawThumbnail
     * paints through it for directories.
     */
    public final Paint iconPaint;
    /**
     * White stroke at alpha 50, drawn around the whole view while it has focus.
     */
    public final Paint borderPaint;
    /**
     * Ring shown while a stream is set. onDraw draws it centred over the icon and keeps
     * invalidating while it animates.
     */
    public final CircleState loader;
    /**
     * Title box computed by layoutText; drawTitle and drawInfo read its left and top.
     */
    public final Rect titleRect = new Rect();
    /**
     * Padding taken from the thumbnail drawable in setBackgroundThumb. It insets the image bounds
     * in drawBitmapThumb and the panel in drawOverlay.
     */
    public final Rect paddingRect = new Rect();
    /**
     * Passed to drawBitmap after the canvas has already been concatenated with the fit matrix, so
     * the bitmap gets no further transform. On API 31 and later it copies Matrix.IDENTITY_MATRIX.
     */
    public final Matrix identityMatrix = new Matrix(DeviceInfo.atLeastApi31() ? Matrix.IDENTITY_MATRIX : null);
    /**
     * Posted by invalidate, while postTask is posted by postInvalidate. Separate instances let
     * each be removed and re-posted on its own.
     */
    public final ModeRunnable invalidateTask = new ModeRunnable(this, (byte) 0);
    public final ModeRunnable postTask = new ModeRunnable(this, (byte) 1);
    /**
     * Scratch bounds reused by drawThumbnail and drawBitmapThumb so no Rect is allocated per
     * frame.
     */
    public final Rect rect = new Rect();
    /**
     * Reused as the output of ImageUtils.computeFitMatrixForRect for both shader and bitmap
     * drawing.
     */
    public final Matrix shaderMatrix = new Matrix();
    public final RectF rectF = new RectF();
    /**
     * Set in onDraw from the icon size plus an offset. drawBadges adds hPad and vPad to it to
     * anchor the badges at the icon's corner.
     */
    public final Point iconPos = new Point();
    /**
     * DECAL on API 31 and later, so a shader leaves the area outside the bitmap transparent. Below
     * that, CLAMP repeats the bitmap's edge pixels instead.
     */
    public final Shader.TileMode tileMode = DeviceInfo.atLeastApi31() ? Shader.TileMode.DECAL : Shader.TileMode.CLAMP;
    /**
     * Bitmask from drawableStateChanged. It starts at -1, a value no combination of bits produces,
     * so the first state change always invalidates.
     */
    public int stateFlags = -1;
    /**
     * Cached by getIconSize; null means recompute. setBaseSize, setCellSize and applyDrawable
     * reset it.
     */
    public Point iconSize;
    /**
     * Current stream set through setStream. Replacing or clearing it, also from setTitle, hands
     * the old one to a StreamCloser on the IO executor.
     */
    public InputStream stream;
    public Bitmap bitmap;
    public Drawable drawable;
    public Drawable thumbDrawable;
    public ContentInfo2 meta;
    /**
     * Extra info lines from buildInfoLines, filled only for styles 4 and 8. updateLineGaps turns
     * an empty list into null, so null means no lines.
     */
    public ArrayList<CharSequence> lines;
    public CharSequence title = "";
    /**
     * Drawn right-aligned on the info baseline. Its measured width is stored in titleWidth.
     */
    public String subtitle = "";
    public String viewInfo = ""; // When empty, do not draw
    public long thumbTag = -1;
    /**
     * Index 1 holds the maximum of the usage bar; hasProgress needs at least two entries.
     */
    public long[] progress;
    public float thumbM;
    /**
     * Set from setCellSize. onMeasure reports exactly cellWidth by cellHeight.
     */
    public int cellWidth;
    /**
     * Starts at getMinCellHeight and may grow in layoutText when the title needs more room.
     */
    public int cellHeight;
    /**
     * Copy of the cell width that getMinCellHeight uses for styles 16 and 32, which makes those
     * cells at least square.
     */
    public int rowHeight;
    /**
     * Source size of the current bitmap, used to fit it into the icon rectangle.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Source size of the round thumbnail bitmap from setBackgroundThumb, used by drawThumbnail's
     * fit matrix.
     */
    public int dWidth;
    public int dHeight;
    /**
     * Measured width of subtitle at textSize, or 0 without one. It reserves space to the right of
     * the title and info text.
     */
    public int titleWidth;
    /**
     * Horizontal and vertical padding derived from textSize in setBaseSize.
     */
    public int hPad;
    public int vPad;
    public int baseSize;
    /**
     * baseSize divided by 1.3, truncated. Used for info text, lines and gaps.
     */
    public int textSize;
    /**
     * Room for the info text: the width of sampleText (or of the meta string for style 64), plus a
     * count or size sample, plus DisplayUtils.size10.
     */
    public int infoWidth;
    public int dHeightD; // Divider height
    /**
     * Strip kept free at the bottom for the progress bar or divider. getIconSize sets it as the
     * larger of the two heights.
     */
    public int infoHeight;
    /**
     * Equal to ceil(textSize / 6). It spaces info lines and nudges the title up.
     */
    public int gap;
    /**
     * lineHeight is gap + textSize. linesHeight is the whole block of info lines plus one trailing
     * gap.
     */
    public int lineHeight;
    public int linesHeight;
    /**
     * Fit mode passed to computeFitMatrixForRect for both thumbnails.
     */
    public int thumbMode = 1;
    /** The folder load this view was bound for; a preview scan of an older load stops. */
    public int loadToken;
    /** The adapter position the view shows. */
    public int position;
    /**
     * Current bar value. The bar shows only when it is positive and does not exceed progress[1].
     */
    public long progressV;
    public boolean checked;
    public boolean pinned;
    public boolean locked;
    public boolean bookmarked;
    public boolean visited;
    /**
     * Mirrors whether viewInfo is non-empty. Only setViewInfo updates it, so assigning viewInfo
     * directly leaves it stale.
     */
    public boolean hasInfo;
    public boolean highlighted;
    /**
     * Makes isHighlighted true whatever the focus, press or check state.
     */
    public boolean forced;
    public boolean dir;
    public boolean hasImage;
    public boolean isImage;
    public boolean isAudio;
    public boolean isVideo;
    public boolean isDocument;
    public boolean isApk;
    public boolean isPdf;
    public boolean isArchive;
    public boolean isSymlink;
    public boolean isEncrypted;
    public boolean tile;
    /**
     * When true, flag value 131072 no longer counts toward hasTypeFlag.
     */
    public boolean altSort;
    /**
     * Lowers the full alpha from 255 to 200 for text and images.
     */
    public boolean dim;
    /**
     * Set while the view is detached from the grid: its thumbnail may be dropped, and it is
     * reloaded when the view comes back.
     */
    public boolean pendingRefresh;
    /**
     * Compared by exact value in buildInfoLines, hasTypeFlag, applyDrawable and drawBitmapThumb,
     * so a value with several bits set matches none of those branches.
     */
    public long flags;
    /**
     * True for the whole of onDraw. The overridden invalidate and postInvalidate return early
     * while it is set, so state changes made during drawing do not schedule another frame.
     */
    public boolean drawing;
    /**
     * While true, requestLayout is ignored.
     */
    public boolean inLayout;
    /**
     * Fade level. It starts at 150, is reset to 150 by applyDrawable with fade and by
     * onDetachedFromWindow, and is raised to full by getMAlpha. While it is below full, onDraw
     * requests another frame.
     */
    public float alpha = getMinAlpha();
    /**
     * Null means layoutText rebuilds it on the next draw.
     */
    public DynamicLayout titleLayout;
    /**
     * Built only for style 8 when the title wraps past two lines; it holds the remainder, which
     * runs under the icon.
     */
    public DynamicLayout secondLine;
    /**
     * Text after the second line of titleLayout, laid out in secondLine.
     */
    public CharSequence txt2;
    /**
     * Set from setCellSize's drawBottom and drawSide. drawSideIcons draws the bottom divider when
     * left is set and the right divider when right is set.
     */
    public boolean left;
    public boolean right;

    /**
     * Builds the paints and the loading ring once per view. Geometry stays zero until setBaseSize
     * and setCellSize run, and onDraw draws nothing while either cell dimension is zero or less.
     */
    public GridItemView(Context context, KeyTypeInfo displayStyle, boolean compact, long fileType, int accentColor) {
        super(context, null);

        // Makes sure onDraw is called even though the view has no background of its own.
        setWillNotDraw(false);

        this.accentColor = accentColor;

        handler = ThreadUtils.getHandler();

        // check size
        checkSize = DisplayUtils.size10 * 2;
        minWidth = DisplayUtils.size10 * 6;

        // text main
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        // title backdrop
        highlightPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.BLACK);
        highlightPaint.setAlpha(50);

        // Alpha 230 keeps the title readable over the highlightPaint backdrop in the special
        // layout.
        selectedColor = ColorMath.withAlpha(ThemeUtils.lowAlphaBg ? Color.WHITE : Color.BLACK, 230);

        // border
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAlpha(50);

        // thumbnail
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // icon
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        AccessibilityUtils.setDelegate(this, 0, null);

        // Focusable for keys and D-pad but not in touch mode, so a tap does not leave the focus
        // border drawn in onDraw.
        setFocusable(true);
        setFocusableInTouchMode(false);

        this.compact = compact;
        this.displayStyle = displayStyle;
        this.fileType = fileType;

        iconSize = null;

        loader = new CircleState(false);
        // Track in white at alpha 60. The same stroke width, size3, is set on the progress and
        // track paints below.
        loader.setColors(ColorMath.withAlpha(Color.WHITE, 60), Color.WHITE, Color.WHITE);
        loader.setSize(checkSize / 2.4F, checkSize, checkSize);
        float stroke = DisplayUtils.size3;
        loader.progressPaint.setStrokeWidth(stroke);
        loader.trackPaint.setStrokeWidth(stroke);
    }

    // Called by ModeRunnable to run the View implementations behind the throttled overrides
    public static void postInvalidateNow(GridItemView view) {
        view.superPostInvalidate();
    }

    public static void invalidateNow(GridItemView view) {
        view.superInvalidate();
    }

    /**
     * Full alpha for text, thumbnails and badges, and the target of the fade. A dimmed item tops
     * out at 200.
     */
    private float getAlphaMax() {
        return dim ? 200 : 255;
    }

    /**
     * Clamps the divider's intrinsic height, which is -1 when the drawable has none, to 0.
     */
    private int getDividerH() {
        return Math.max(0, ThemeUtils.getGridDivider().getIntrinsicHeight());
    }

    /**
     * Synchronized so concurrent first calls create one executor; a new one is made if the old one
     * was shut down. A single thread runs the submitted StreamCloser tasks in order.
     */
    private static synchronized ExecutorService getIOExecutor() {
        if (ioExecutor == null || ioExecutor.isShutdown()) {
            ioExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 1));
        }

        return ioExecutor;
    }

    /**
     * Baseline of the first info row. Styles 2 and 64 centre it vertically: height 100, textSize
     * 20, gap 4 and infoHeight 2 give (100+20-4-2)/2 = 57. Other styles anchor it above the info
     * lines and bottom strip: 120-(8+4)-0-2 = 106.
     */
    private int getInfoTop() {
        int infoTop;
        if (displayStyle.type == 2 || displayStyle.type == 64) {
            infoTop = (getHeight() + textSize - gap - infoHeight) / 2;
        } else {
            infoTop = getHeight() - (vPad + gap) - (lines != null ? linesHeight : 0) - infoHeight;
        }
        return infoTop;
    }

    /**
     * Returns full alpha and stores it in alpha, which ends the fade started by applyDrawable;
     * drawBitmapThumb calls it each time it paints.
     */
    private float getMAlpha() {
        float ret = getAlphaMax();
        alpha = ret;
        return ret;
    }

    /**
     * Starting alpha of a fade, used for the field's initial value, for faded images and after
     * detaching.
     */
    private float getMinAlpha() {
        return 150;
    }

    /**
     * Smallest cell height per style, ignoring the title. For style 4 with baseSize 20, vPad 8,
     * textSize 15, no lines and infoHeight 1, it is 56+15+1 = 72 plus DisplayUtils.size2. Styles
     * 16 and 32 start from rowHeight, which is the cell width.
     */
    private int getMinCellHeight() {
        int min;

        if (displayStyle.type == 4) {
            min = (baseSize + vPad) * 2 + textSize + (lines != null ? linesHeight : 0) + DisplayUtils.size2 + infoHeight;
        } else if (displayStyle.type == 8) {
            min = ((baseSize * 2) + textSize) + (vPad * 3) + (lines != null ? linesHeight : 0) + DisplayUtils.size2 + infoHeight;
        } else if (displayStyle.type == 16) {
            min = rowHeight + (baseSize) + infoHeight;
        } else if (displayStyle.type == 32) {
            min = rowHeight + infoHeight;
        } else if (displayStyle.type == 64 || displayStyle.type == 128) {
            min = ((baseSize * 2) + vPad * 2) + DisplayUtils.size4 + infoHeight;
        } else {
            min = ((baseSize * 2) + vPad * 2) + infoHeight;
        }

        return min;
    }

    /**
     * On API 28 and later the builder gets the plain string as source and the original
     * CharSequence as display text, so spans such as the prefix colour are kept, and each
     * BuilderCompat wrapper adjusts the builder before build. The older constructor uses line
     * spacing 1 plus 0, font padding on and no ellipsizing.
     */
    public static DynamicLayout createLayout(CharSequence text, TextPaint paint, int w, boolean center) {
        DynamicLayout l;

        if (DeviceInfo.atLeastApi28()) {
            l = BuilderCompat.withDirection(BuilderCompat.withEllipsisWidth(BuilderCompat.withEllipsis(BuilderCompat.withPadding(BuilderCompat.withSpacing(DynamicLayout.Builder.obtain(text.toString(), paint, w).setDisplayText(text)
                    .setAlignment(center ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL)))))).build();
        } else {
            l = new DynamicLayout(text, text, paint, w, center ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL, 1, 0, true, null, 0);
        }

        return l;
    }

    /**
     * Overlay styles cap the size at a third of cellHeight: size 40 with cellHeight 90 gives 30.
     * The guard compares against the uncapped size.
     */
    private void setFontSize(int size) {
        if (textPaint.getTextSize() != size) {
            textPaint.setTextSize(displayStyle.isOverlay() ? Math.min(size, cellHeight / 3) : size);
        }
    }

    /**
     * Static, so it reads no view state. Entries come in order: tags, the image/video totals, the
     * audio/document totals, the archive/apk totals, rawSpec, title, then the lines chosen by
     * flags. Each pair of totals shares one entry joined by sep, and an entry is added only when
     * non-empty. A count of 3 gives text like "label: size | 3".
     */
    public static ArrayList<CharSequence> buildInfoLines(String path, ContentInfo2 meta, long fileType, long flags, String sep) {
        ArrayList<CharSequence> localInfo = new ArrayList<>(13);

        if (!StringUtils2.isEmpty(path)) {
            // Reads the tags property of the entry for path, defaulting to an empty string, so
            // entries without tags add nothing.
            String tags = AppImpl.zipHelper.getOrNewEntry(path).getPropertyOrDefault("tags", "");
            if (!StringUtils2.isEmpty(tags)) {
                localInfo.add(tags);
            }
        }

        if (meta != null) {
            String A = "";
            if (meta.firstCount > 0) {
                A += LocaleHelper.imageLabel + ": " + DisplayUtils.formatSizeDecimal(2, meta.firstTotal) + " | " + meta.firstCount;
            }
            if (meta.secondCount > 0) {
                if (A.length() > 0) A += sep;
                A += LocaleHelper.videoLabel + ": " + DisplayUtils.formatSizeDecimal(2, meta.secondTotal) + " | " + meta.secondCount;
            }
            if (A.length() > 0) {
                localInfo.add(A);
            }

            String B = "";
            if (meta.thirdCount > 0) {
                B += LocaleHelper.audioLabel + ": " + DisplayUtils.formatSizeDecimal(2, meta.thirdTotal) + " | " + meta.thirdCount;
            }
            if (meta.fourthCount > 0) {
                if (B.length() > 0) B += sep;
                B += LocaleHelper.documentLabel + ": " + DisplayUtils.formatSizeDecimal(2, meta.fourthTotal) + " | " + meta.fourthCount;
            }
            if (B.length() > 0) {
                localInfo.add(B);
            }

            String C = "";
            if (meta.fifthCount > 0) {
                C += LocaleHelper.archiveLabel + ": " + DisplayUtils.formatSizeDecimal(2, meta.fifthTotal) + " | " + meta.fifthCount;
            }
            if (meta.sixthCount > 0) {
                if (C.length() > 0) C += sep;
                C += LocaleHelper.apkLabel + ": " + DisplayUtils.formatSizeDecimal(2, meta.sixthTotal) + " | " + meta.sixthCount;
            }
            if (C.length() > 0) {
                localInfo.add(C);
            }

            // rawSpec is skipped for one fileType value only.
            if (!StringUtils2.isEmpty(meta.rawSpec) && fileType != 68719476738L) {
                localInfo.add(meta.rawSpec);
            }

            if (!StringUtils2.isEmpty(meta.title)) {
                localInfo.add(meta.title);
            }

            // Each flag branch matches one exact value, so at most one group of media lines is
            // added.
            if (flags == 32768L) {
                String txt = "";
                // The artist "<unknown>" is ignored in any case; artist and album are joined by "
                // |  " only when both exist.
                if (!StringUtils2.isEmpty(meta.artist) && !"<unknown>".equalsIgnoreCase(meta.artist)) {
                    txt += meta.artist;
                }
                if (!StringUtils2.isEmpty(meta.album)) {
                    txt += (txt.length() > 0 ? "  |  " : "") + meta.album;
                }
                if (txt.length() > 0) {
                    localInfo.add(txt);
                }

                txt = "";
                // A duration of "00:00:00" is treated as missing.
                if (!StringUtils2.isEmpty(meta.duration) && !"00:00:00".equals(meta.duration)) {
                    txt += meta.duration;
                }
                if (!StringUtils2.isEmpty(meta.bitrate)) {
                    txt += (txt.length() > 0 ? "  |  " : "") + meta.bitrate;
                }
                if (txt.length() > 0) {
                    localInfo.add(txt);
                }
            } else if (flags == 65536L) {
                if (!StringUtils2.isEmpty(meta.duration) && !"00:00:00".equals(meta.duration)) {
                    String duration = meta.duration;
                    // The resolution is appended whenever it is non-null, even when empty.
                    duration += (meta.resolution != null ? "  |  " + meta.resolution : "");
                    localInfo.add(duration);
                }
            } else if (flags == 16384L) {
                if (!StringUtils2.isEmpty(meta.width) && !StringUtils2.isEmpty(meta.height)) {
                    String size = meta.width + " \u00D7 " + meta.height;
                    localInfo.add(size);
                }
            } else if (flags == 524288L || flags == 2097152L || flags == 33554432L || flags == 16777216L) {
                if (!StringUtils2.isEmpty(meta.subtitle)) {
                    localInfo.add(meta.subtitle);
                }

                if (!StringUtils2.isEmpty(meta.tag)) {
                    String appVersion = "v" + meta.tag;
                    // The version line reads "v" plus the tag. When length is positive, the sum of
                    // length and sizeBytes is appended as a size.
                    appVersion += meta.length > 0 ? " | " + DisplayUtils.formatSizeDecimal(2, meta.length + meta.sizeBytes) : "";
                    localInfo.add(appVersion);
                }
            }
        }

        return localInfo;
    }

    /**
     * Returns early when the size is unchanged, so a new metaStr alone does not recompute
     * infoWidth. Example for a centred non-stacked style, size 40: baseSize 34 (85%), textSize 26,
     * gap ceil(26/6) = 5, hPad 26/1.3 = 20, vPad 20/1.5 = 13. A stacked style instead gets hPad
     * 26/0.8 = 32 and vPad 32/2.5 = 12.
     */
    public final void setBaseSize(int size, String metaStr) {
        if (size == baseSize) {
            return;
        } else {
            iconSize = null;
        }

        baseSize = size;

        if (displayStyle.isCentered()) {
            baseSize = (baseSize * 85) / 100;
        }

        textSize = (int) (baseSize / 1.3F);

        // Width reserved for the info text
        float oldSize = textPaint.getTextSize();
        textPaint.setTextSize(textSize);
        // The width of these fixed strings is measured as a sample for the count of a directory or
        // the size of a file.
        int infoSize = (int) textPaint.measureText(dir ? "(29999)" : "1023.35 KiB");
        infoWidth = (int) textPaint.measureText((displayStyle.type == 64 && !compact && !StringUtils2.isEmpty(metaStr)) ? metaStr : sampleText) + infoSize + DisplayUtils.size10;
        textPaint.setTextSize(oldSize);

        gap = (int) Math.ceil(textSize / 6F);
        // updateLineGaps reads gap and textSize, so it must run after both are set.
        updateLineGaps();

        updateTitleWidth();
        // Cached layouts depend on textSize and the pads, so they are dropped for layoutText to
        // rebuild.
        titleLayout = null;
        secondLine = null;

        if (displayStyle.isOverlay()) {
            // Overlay padding scales textSize against half the primary text size from
            // DisplayUtils.
            hPad = vPad = (int) (textSize / (DisplayUtils.primaryTextSize / 2F));
        } else if (displayStyle.isStacked()) {
            hPad = (int) (textSize / 0.8F);
            vPad = (int) (hPad / 2.5F);
        } else {
            hPad = (int) (textSize / 1.3F);
            vPad = (int) (hPad / 1.5F);
        }
    }

    /**
     * Null and unchanged values are ignored. When meta has a positive length, the stored subtitle
     * becomes that formatted length whatever was passed. The equality check compares against the
     * stored value, so passing the original text again after such a replacement runs the method
     * again.
     */
    public final void setSubtitle(String subtitle, boolean requestLayout) {
        if (subtitle == null || subtitle.equals(this.subtitle)) {
            return;
        }

        this.subtitle = subtitle;

        if (meta != null && meta.length > 0) {
            this.subtitle = DisplayUtils.formatSizeDecimal(2, meta.length);
        }

        updateTitleWidth();

        // With requestLayout false, titleWidth is updated but the cached title layouts are kept.
        if (requestLayout) {
            titleLayout = null;
            secondLine = null;
        }
    }

    /**
     * Needs fileType 8192 or a highlighted state, plus a value in range. With progress {0, 100},
     * progressV 40 passes and 120 fails.
     */
    public final boolean hasProgress() {
        boolean progress = (fileType == 8192L || highlighted) && progressV > 0 && this.progress != null && this.progress.length >= 2 && progressV <= this.progress[1];
        return progress;
    }

    /**
     * Sets the title size on the shared paint, builds titleLayout when it is missing, and then
     * fixes titleRect and cellHeight. It is called from drawTitle during onDraw, so cellHeight can
     * grow while drawing.
     */
    public final void layoutText() {
        if (title.length() <= 0) {
            return;
        }

        setFontSize(baseSize);
        Point iconArea = getIconSize();

        // For every style except 8, secondLine stays null, so this block runs on each call and
        // recomputes the top and height from the existing titleLayout.
        if (titleLayout == null || secondLine == null) {
            int h = 0;
            int w;

            // Build if needed
            if (titleLayout == null) {

                // Centred styles put the title under the square icon, starting at cellWidth - gap
                // and inset by hPad/2. The other styles start it right of the icon.
                if (displayStyle.isCentered()) {
                    titleRect.left = hPad / 2;
                    titleRect.top = cellWidth - gap;
                    titleRect.right = cellWidth - hPad / 2 - dHeightD;
                } else {
                    if (displayStyle.type == 8) {
                        titleRect.left = iconArea.x + hPad + hPad;
                        titleRect.top = vPad;
                        titleRect.right = cellWidth - hPad - dHeightD;
                    } else {
                        titleRect.left = iconArea.x + hPad + hPad;
                        titleRect.top = vPad;
                        titleRect.right = cellWidth - hPad - dHeightD;
                    }
                }

                // Style 2 reserves the subtitle width and style 64 reserves infoWidth, each plus
                // size5, to the right of the title.
                if (displayStyle.type == 2) {
                    w = (titleRect.width() - (titleWidth + DisplayUtils.size5));
                } else if (displayStyle.type == 64) {
                    w = (titleRect.width() - (infoWidth + DisplayUtils.size5));
                } else {
                    w = titleRect.width();
                }

                // If the reserved space leaves less than minWidth, the width becomes minWidth,
                // capped at the room left in the cell.
                if (w < minWidth) {
                    w = Math.min(cellWidth - hPad / 2 - dHeightD, minWidth);
                }

                // Budget for middle ellipsizing, as a multiple of one line's width: with w 100,
                // style 8 keeps about 284 px of text and other styles about 184, or 5000 when
                // isFullFilename is set. The special layout keeps a single line.
                float finalWidth;
                if (usesSpecialLayout()) {
                    finalWidth = w;
                } else if (displayStyle.type == 8) {
                    finalWidth = w * 2.84F;
                } else if (displayStyle.type == 64) {
                    finalWidth = w * 1.84F;
                } else {
                    finalWidth = w * (AppImpl.storage.isFullFilename() ? 50F : 1.84F);
                }

                CharSequence text = TextUtils.ellipsize(title, textPaint, finalWidth, TextUtils.TruncateAt.MIDDLE);

                if (displayStyle.type != 8) {
                    titleLayout = createLayout(text, textPaint, w, displayStyle.isCentered());
                    h = titleLayout.getHeight();
                } else {
                    titleLayout = createLayout(text, textPaint, w, displayStyle.isCentered());
                    if (titleLayout.getLineCount() > 2) {
                        txt2 = text.subSequence(titleLayout.getLineEnd(1), text.length());
                        secondLine = createLayout(txt2, textPaint, w + iconArea.y + vPad, displayStyle.isCentered());

                        // Average line height times two gives the first two lines' share: a 90 px
                        // layout with 3 lines gives 60.
                        final int tl1h = titleLayout.getHeight() * 2 / titleLayout.getLineCount();
                        final int tl2h = secondLine.getHeight();
                        h = tl1h + tl2h; // Gather space for 2 lines
                    } else {
                        h = titleLayout.getHeight();
                    }
                }
            } else if (displayStyle.type == 8 && secondLine != null) {
                final int tl1h = titleLayout.getHeight() * 2 / titleLayout.getLineCount();
                final int tl2h = secondLine.getHeight();
                h = tl1h + tl2h; // Gather space for 2 lines
            } else {
                h = titleLayout.getHeight();
            }

            // Calculate top
            if (displayStyle.isStacked()) {
                titleRect.top = iconArea.y + vPad * 2;
                int total = Arithmetic.sum(iconArea.y, h, vPad * 2, vPad);
                cellHeight = Math.max(getMinCellHeight(), total);
            } else if (displayStyle.isOverlay()) {
                // The overlay style places the title above the bottom of the icon area, inside the
                // thumbnail.
                titleRect.top = iconArea.y - vPad * 2 - h;
            } else if (displayStyle.type == 128 || displayStyle.type == 2 || displayStyle.type == 64) {
                // These styles centre the title vertically: cellHeight 60 with h 20 gives top 20.
                cellHeight = Math.max(getMinCellHeight(), h + vPad * 2);
                titleRect.top = (cellHeight - h) / 2;
            } else if (displayStyle.type == 4) {
                // Style 4 leaves room below the title for the info row and the info lines, then
                // centres the title in what remains.
                cellHeight = Math.max(getMinCellHeight(), h + textSize + vPad * 2 + (lines != null ? linesHeight : 0));
                titleRect.top = (cellHeight - vPad - textSize - (lines != null ? linesHeight : 0) - h) / 2;
            } else if (displayStyle.type == 8) {
                cellHeight = Math.max(getMinCellHeight(), Math.max(h, iconArea.y) + textSize + vPad * 2 + (lines != null ? linesHeight : 0));
                titleRect.top = (cellHeight - vPad - textSize - (lines != null ? linesHeight : 0) - h) / 2;
            } else {
                cellHeight = Math.max(getMinCellHeight(), Math.max(h, iconArea.y) + textSize + vPad * 2);
                titleRect.top = (cellHeight - vPad - textSize - h) / 2;
            }

            // Moves the title up by half a gap. Overlay titles then clear the whole bottom strip,
            // and the non-stacked styles half of it, so the bar or divider does not overlap the
            // text.
            titleRect.top -= gap / 2;

            if (displayStyle.isOverlay()) {
                titleRect.top -= infoHeight;
            } else if (!displayStyle.isStacked()) {
                titleRect.top -= infoHeight / 2;
            }

            titleRect.bottom = titleRect.top + h;
        }
    }

    /**
     * viewInfo is spoken only when hasInfo is set, and the subtitle only when non-empty, each on
     * its own line.
     */
    public final void updateContentDescription() {
        setContentDescription(title + (subtitle != null && subtitle.length() > 0 ? "\n" + subtitle : "") + (hasInfo ? "\n" + viewInfo : ""));
    }

    public final void setDrawable(Drawable drawable) {
        applyDrawable(true, drawable, false, false, false);
    }

    /**
     * Has three outcomes: the drawable is rasterized and painted through a BitmapShader, kept as a
     * Drawable, or rasterized into bitmap for drawBitmap. The identity check returns before any
     * reset, but tile is stored even then.
     */
    public final void applyDrawable(boolean type, Drawable drawable, boolean fade, boolean tile, boolean bm) {
        this.tile = tile;
        // Prevent re-set
        if (drawable == this.drawable) {
            return;
        } else {
            this.drawable = null;
            this.bitmap = null;
        }

        thumbPaint.setColorFilter(null);
        try {
            Bitmap bmp = null;
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                bmp = bmpDrawable.getBitmap();
            }
            // The shader path is skipped for directories in overlay style, for flag 524288 with bm
            // when there is no bitmap or it has alpha, and for bm without keepOriginalIcons when
            // there is no bitmap, the style is overlay, or the bitmap is not square. A 200×100 bm
            // bitmap therefore takes the else branch.
            if (type && drawable != null && !(dir && displayStyle.isOverlay()) && !(flags == 524288L && bm && (bmp == null || bmp.hasAlpha())) && !(bm && !AppImpl.storage.keepOriginalIcons() && (bmp == null || displayStyle.isOverlay() || bmp.getWidth() != bmp.getHeight()))) {
                Bitmap newBmp = ImageUtils.drawableToBitmap(drawable, cellWidth, cellHeight);
                if (newBmp == null || newBmp.isRecycled()) {
                    thumbPaint.setShader(null);
                } else {
                    bitmapWidth = newBmp.getWidth();
                    bitmapHeight = newBmp.getHeight();
                    bitmap = newBmp;
                    thumbPaint.setColorFilter(ThemeUtils.getColorFilterOf(drawable));
                    thumbPaint.setShader(new BitmapShader(bitmap, tileMode, tileMode));
                }
            } else {
                // A null drawable, or the keepOriginalIcons setting, keeps the drawable as it is.
                // Otherwise it is rasterized to cell size and drawn later through drawBitmap.
                if (drawable == null || AppImpl.storage.keepOriginalIcons()) {
                    this.drawable = drawable;
                    thumbPaint.setShader(null);
                } else {
                    Bitmap newBmp = ImageUtils.drawableToBitmap(drawable, cellWidth, cellHeight);
                    if (newBmp != null && !newBmp.isRecycled()) {
                        bitmapWidth = newBmp.getWidth();
                        bitmapHeight = newBmp.getHeight();
                        thumbPaint.setColorFilter(ThemeUtils.getColorFilterOf(drawable));
                        bitmap = newBmp;
                    }
                    thumbPaint.setShader(null);
                }
            }
        } catch (Throwable e) {
            AppLogger.logError("ITEM_LAYOUT", "SHADER2", StringUtils2.describe(e));
            this.drawable = drawable;
        }

        // A fade starts at alpha 150. onDraw keeps requesting frames until getMAlpha raises it to
        // full.
        alpha = fade ? getMinAlpha() : getAlphaMax();

        // Cleared so getIconSize recomputes the icon size and infoHeight on the next draw.
        iconSize = null;
    }

    /**
     * Creates LayoutParamsBase on first use. After that, params are set again only when the size
     * differs, which avoids needless layout passes.
     */
    public final void updateLayoutParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new LayoutParamsBase(cellWidth, cellHeight);
            setLayoutParams(lp);
        } else if (lp.width != cellWidth || lp.height != cellHeight) {
            lp.width = cellWidth;
            lp.height = cellHeight;
            setLayoutParams(lp);
        }
    }

    /**
     * Changes the shared paint's size to textSize in order to measure; drawTitle and drawInfo set
     * their own size before drawing.
     */
    public final void updateTitleWidth() {
        if (subtitle != null && subtitle.length() > 0) {
            setFontSize(textSize);
            titleWidth = (int) textPaint.measureText(subtitle);
        } else {
            titleWidth = 0;
        }
    }

    public final boolean usesSpecialLayout() {
        return displayStyle.isOverlay() && hasTypeFlag();
    }

    /**
     * Re-runs when meta is a different object or null. Only styles 4 and 8 rebuild lines, and
     * updateLineGaps then recomputes their heights, turning an empty list into null.
     */
    public final void setMeta(String path, ContentInfo2 meta) {
        if (meta == null || this.meta != meta) {
            this.meta = meta;

            if (usesInfoLines()) {
                // path is used only to read tags; the entries are joined with "  -  ".
                lines = buildInfoLines(path, this.meta, fileType, flags, "  -  ");
            }

            updateLineGaps();
        }
    }

    /**
     * The divider flags are stored on every call. An unchanged width only fills cellHeight the
     * first time. A new width resets rowHeight, drops every cached layout and re-derives
     * cellHeight from baseSize, vPad, textSize and infoHeight as they stand at this call.
     */
    public final void setCellSize(int size, boolean drawBottom, boolean drawSide) {
        this.left = drawBottom;
        this.right = drawSide;

        if (cellWidth == size) {
            if (cellHeight == 0) {
                cellHeight = getMinCellHeight();
                updateLayoutParams();
            }
            return;
        } else {
            cellWidth = size;
        }

        rowHeight = size;

        titleLayout = null;
        secondLine = null;
        iconSize = null;
        cellHeight = getMinCellHeight();
        updateLayoutParams();
    }

    /**
     * Any current stream is handed to a StreamCloser and cleared, even when the title is
     * unchanged. A new title hides the loader and drops the cached layouts.
     */
    public final void setTitle(CharSequence title) {
        if (stream != null) {
            getIOExecutor().execute(new StreamCloser(stream, (byte) 0));
        }
        stream = null;
        if (title != null && (!(title.equals(this.title)))) {
            this.loader.setShown(false);
            this.title = title;

            // In a five-character title, U+200E LEFT-TO-RIGHT MARK is replaced with U+202F NARROW
            // NO-BREAK SPACE.
            if (title.length() == 5 && this.title.toString().contains("\u200E")) {
                this.title = TextUtils.replace(this.title, new String[]{"\u200E"}, new String[]{"\u202F"});
            }

            // withPrefix is applied in this order, so when both flags hold, the secure prefix ends
            // up first and takes the accent colour.
            if (meta != null && meta.enabled) {
                this.title = withPrefix(this.title, "\u2317\u202F");
            }

            if (meta != null && meta.secure) {
                this.title = withPrefix(this.title, "\u2385\u202F");
            }

            titleLayout = null;
            secondLine = null;
        }
    }

    @Override
    public final long getThumbTag() {
        return thumbTag;
    }

    public void setThumbTag(long thumbTag) {
        this.thumbTag = thumbTag;
    }

    /**
     * Both branches go through the throttled overrides, so a refresh is coalesced with any other
     * requests made within 10 ms.
     */
    @Override
    public final void refresh(boolean force) {
        if (force) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    @Override
    public final void setBackgroundThumb(Drawable fileThumb, boolean circle) {
        if (fileThumb == thumbDrawable) {
            return;
        }

        if (fileThumb != null) {
            fileThumb.getPadding(paddingRect);
        }

        thumbDrawable = null;

        try {
            if (fileThumb != null && circle && ThemeUtils.thumbRadius > 0.0F && !displayStyle.isOverlay()) {
                Bitmap newBmp = ImageUtils.drawableToBitmap(fileThumb, cellWidth, cellHeight);
                if (newBmp == null || newBmp.isRecycled()) {
                    iconPaint.setShader(null);
                } else {
                    dWidth = newBmp.getWidth();
                    dHeight = newBmp.getHeight();
                    iconPaint.setColorFilter(ThemeUtils.getColorFilterOf(fileThumb));
                    iconPaint.setShader(new BitmapShader(newBmp, tileMode, tileMode));
                }
            } else {
                thumbDrawable = fileThumb;

                iconPaint.setShader(null);
            }
        } catch (Throwable e) {
            AppLogger.logError("ITEM_LAYOUT", "SHADER1", StringUtils2.describe(e));
            thumbDrawable = fileThumb;
        }
    }

    @Override
    public final void setBitmap(boolean type, Bitmap newBmp, boolean fade, boolean tile, boolean bm) {
        hasImage = true;
        applyDrawable(type, ViewUtils.toDrawable(newBmp), fade, tile, bm);
    }

    @Override
    public final void drawableStateChanged() {
        int newFlags = 0;
        // Focused
        if (isFocused()) {
            newFlags |= 1;
        }
        // Pressed
        if (isPressed()) {
            newFlags |= 2;
        }
        // Selected
        if (isSelected()) {
            newFlags |= 4;
        }
        // Checked
        if (checked) {
            newFlags |= 8;
        }
        // Hover
        if (DeviceInfo.supportsHover() && isHovered()) {
            newFlags |= 0x10;
        }

        // Unchanged state
        if (stateFlags == newFlags) {
            return;
        }
        stateFlags = newFlags;

        invalidate();
    }

    @Override
    public final void applyFlag(long f) {
        if (AppImpl.storage.showFolderBadges()) {
            if (f == 32768L) {
                isAudio = true;
            } else if (f == 65536L) {
                isVideo = true;
            } else if (f == 16384L) {
                isImage = true;
            } else if (f == 8388608L) {
                isPdf = true;
            } else if (f == 131072L) {
                isDocument = true;
            } else if (f == 524288L || f == 2097152L || f == 33554432L || f == 16777216L) {
                isApk = true;
            } else if (f == 262144L) {
                isArchive = true;
            }
        }
    }

    /**
     * Icon width with hPad on both sides: 40 + 2×10 = 60.
     */
    public int getIconHitSize() {
        return hPad + getIconSize().x + hPad;
    }

    /**
     * Cached per style. As a side effect it also refreshes dHeightD and infoHeight, so both stay
     * stale until the first call after a reset. A style type not listed leaves a 0×0 icon. Style
     * 16 with cellWidth 200, hPad 10 and a 1 px divider gives a 179 px square.
     */
    public Point getIconSize() {
        if (iconSize != null) {
            return iconSize;
        }

        this.dHeightD = getDividerH();
        iconSize = new Point();

        if (displayStyle.type == 2) {
            iconSize.x = iconSize.y = baseSize * 2;
        } else if (displayStyle.type == 4) {
            iconSize.x = iconSize.y = DisplayUtils.size2 + baseSize * 2 + textSize;
        } else if (displayStyle.type == 8) {
            iconSize.x = iconSize.y = DisplayUtils.size2 + baseSize * 2;
        } else if (displayStyle.type == 16) {
            iconSize.x = iconSize.y = cellWidth - (hPad + hPad) - dHeightD;
        } else if (displayStyle.type == 32) {
            iconSize.x = cellWidth - (hPad + hPad) - dHeightD;
            iconSize.y = cellHeight - (hPad + hPad) - dHeightD;
        } else if (displayStyle.type == 64) {
            iconSize.y = iconSize.x = DisplayUtils.size4 + baseSize * 2;
        } else if (displayStyle.type == 128) {
            iconSize.y = iconSize.x = baseSize * 2;
        }

        // The bar height is capped at size5 and at a tenth of the icon height (8 for an 80 px
        // icon), and infoHeight never falls below the divider height.
        infoHeight = Math.max((hasProgress() ? Math.min(DisplayUtils.size5, iconSize.y / 10) : 0), ThemeUtils.getGridDivider().getIntrinsicHeight());
        return iconSize;
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public float getThumbM() {
        return thumbM;
    }

    @Override
    public View getView() {
        return this;
    }

    public String getViewInfo() {
        return viewInfo;
    }

    /**
     * hasInfo is derived here, so drawInfo and updateContentDescription see the new text only when
     * it comes through this setter.
     */
    public void setViewInfo(String info) {
        this.viewInfo = info;
        hasInfo = !StringUtils2.isEmpty(viewInfo);
    }

    /**
     * Colours the first two characters, the glyph and its space, with accentColor. When txt
     * carries spans, they are copied, shifted by the prefix length, into a SpannableString. On
     * error the builder is returned as far as it got.
     */
    public final CharSequence withPrefix(CharSequence txt, String prx) {
        SpannableStringBuilder withPrefix = new SpannableStringBuilder(prx);
        try {
            withPrefix.append(txt);
            withPrefix.setSpan(new ForegroundColorSpan(accentColor), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (txt instanceof Spanned) {
                final Spanned spText = (Spanned) txt;

                SpannableString targetSpan = new SpannableString(withPrefix);
                TextUtils.copySpansFrom(spText, 0, spText.length(), Object.class, targetSpan, prx.length());

                return targetSpan;
            }
        } catch (Throwable e) {
            AppLogger.logError("ITEM_LAYOUT", "APP_CH", StringUtils2.describe(e));
        }

        return withPrefix;
    }

    /**
     * Only styles 4 and 8 reserve room for info lines.
     */
    public final boolean usesInfoLines() {
        return displayStyle.type == 4 || displayStyle.type == 8;
    }

    @Override
    public final void invalidate() {
        if (drawing) {
            return;
        } else {
            handler.removeCallbacks(invalidateTask);
            handler.postDelayed(invalidateTask, 10);
        }
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    public void setVisitedDir(boolean visited) {
        this.visited = visited;
    }

    /**
     * True for directories and for three exact flag values, one of them only when altSort is off.
     */
    public final boolean hasTypeFlag() {
        return dir || (flags == 131072L && !altSort) || flags == 262144L || flags == 1048576L;
    }

    /**
     * Clears images and every badge flag first, so a reused view never keeps the previous entry's
     * marks. The bookmark lookup is cached in the entry's cachedBool on first bind, so later binds
     * skip the map.
     */
    public void setDir(FileEntry7 object) {
        dir = object.isDirectory;
        hasImage = false;
        drawable = null;
        bitmap = null;
        thumbDrawable = null;

        locked = object.isLocked;
        if (object.cachedBool == null) {
            object.cachedBool = new AtomicBoolean(AppImpl.zipHelper.mapFor(14).containsKey(object.keyName));
        }
        bookmarked = object.cachedBool.get();
        pinned = object.isPinned();
        isImage = false;
        isAudio = false;
        isVideo = false;
        isDocument = false;
        isApk = false;
        isArchive = false;
        isPdf = false;
        isSymlink = false;
        isEncrypted = false;

        // Compact views get lock, pin and bookmark state but no type badges.
        if (compact) {
            return;
        }

        // Virtual entries stop here; only virtual directories get the symlink badge.
        if (object.isVirtual()) {
            if (object.isDirectory) {
                isSymlink = true;
            }
            return;
        } else {
            // Names ending in .gocryptfs, .encfs or .encdroid set only isEncrypted.
            if (object.getName().endsWith(".gocryptfs") || object.getName().endsWith(".encfs") || object.getName().endsWith(".encdroid")) {
                isEncrypted = true;
                return;
            }
        }

        // Folder badges are checked in order: exact type values, then a "pdf" extension, then the
        // mime category names.
        if (dir && AppImpl.storage.showFolderBadges()) {
            if (object.type == 16384L) {
                isImage = true;
            } else if (object.type == 32768L) {
                isAudio = true;
            } else if (object.type == 65536L) {
                isVideo = true;
            } else if (object.type == 131072L) {
                isDocument = true;
            } else if (object.type == 524288L || object.type == 2097152L || object.type == 33554432L || object.type == 16777216L) {
                isApk = true;
            } else if (object.type == 262144L) {
                isArchive = true;
            } else if ("pdf".equalsIgnoreCase(object.extension)) {
                isPdf = true;
            } else {
                // The category is pluralised and prefixed with a comma, then looked up in each
                // list. For example, "video" becomes ",videos" and matches the video list. With no
                // trailing comma, a value also matches when it begins a listed word. Matching is
                // case-sensitive, and the pdf list is checked before the documents list, which
                // also contains "pdfs".
                String rawType = object.getMimeCategory();
                if (!rawType.endsWith("s")) {
                    rawType += "s";
                }
                rawType = "," + rawType;

                if (",pics,gifs,icons,wallpapers,pictures,images,dcims,stickers,".contains(rawType)) {
                    isImage = true;
                } else if (",musics,podcasts,audios,sounds,ringtones,notifications,alarms,recordings,".contains(rawType)) {
                    isAudio = true;
                } else if (",videos,movies,clips,tvs,tv,tv series,tvseries,".contains(rawType)) {
                    isVideo = true;
                } else if (",pdf,pdfs,".contains(rawType)) {
                    isPdf = true;
                } else if (",documents,audiobooks,notes,books,ebooks,pdfs,".contains(rawType)) {
                    isDocument = true;
                } else if (",apks,apk,app,apps,".contains(rawType)) {
                    isApk = true;
                } else if (",archives,zips,rars,".contains(rawType)) {
                    isArchive = true;
                }
            }
        }
    }

    /**
     * Passes type false, so an icon never takes the shader path of applyDrawable.
     */
    public void setIcon(Drawable drawable) {
        applyDrawable(false, drawable, false, false, false);
    }

    @Override
    public void setLoading(boolean loading) {
        loader.setShown(loading);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public void setStream(InputStream stream) {
        if (this.stream != null) {
            getIOExecutor().execute(new StreamCloser(this.stream, (byte) 1));
        }
        this.stream = stream;
        setLoading(stream != null);

        if (stream != null) {
            invalidate();
        }
    }

    @Override
    public void setTag(Object tag) {

    }

    /**
     * The first bar shows progressV in the paint's current colour. When meta exists and that bar's
     * right edge is at least 5, six coloured total segments are drawn from the same left edge,
     * each continuing where the previous one ended. Any drawing error is swallowed.
     */
    public final void drawProgress(Canvas canvas, float left, long[] bars) {
        if (!hasProgress() || bars == null || bars.length < 2) {
            return;
        }
        try {
            long m = bars[1];
            // The bar's bottom edge sits 1 px above the cell bottom, raised by vPad in overlay
            // style; its height is infoHeight.
            float top = cellHeight - 1 - (displayStyle.isOverlay() ? vPad : 0);
            float h = top - infoHeight;
            left += 1;
            float current = drawBar(canvas, progressV, textPaint.getColor(), left, h, top, m, true);

            if (meta != null && !(current < 5)) {
                current = drawBar(canvas, meta.firstTotal, ThemeUtils.colorStr, left, h, top, m, false);
                current = drawBar(canvas, meta.secondTotal, ThemeUtils.colorNum, current, h, top, m, false);
                current = drawBar(canvas, meta.thirdTotal, ThemeUtils.colorVal, current, h, top, m, false);
                current = drawBar(canvas, meta.fourthTotal, ThemeUtils.colorMsg, current, h, top, m, false);
                current = drawBar(canvas, meta.fifthTotal, ThemeUtils.colorErr, current, h, top, m, false);
                drawBar(canvas, meta.sixthTotal, ThemeUtils.colorOk, current, h, top, m, false);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Width is proportional to cellWidth: with cellWidth 200 and m 1000, a value of 400 gives 80
     * px. The required bar needs more than 10 px, the others more than 0, and a drawn bar is at
     * least cellWidth/100 wide. It returns the new right edge, or left unchanged when nothing is
     * drawn.
     */
    public final float drawBar(Canvas canvas, float c, int color, float left, float h, float top, long m, boolean must) {
        final float w = cellWidth * c / m;
        if ((must && w > 10F) || (!must && w > 0F)) {
            textPaint.setColor(color);
            float newLeft = left + Math.max(cellWidth / 100F, w);
            canvas.drawRect(left, h, newLeft, top, textPaint);
            return newLeft;
        }
        return left;
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    /**
     * Draws nothing when there is neither a subtitle nor info text. Style 64 places viewInfo
     * right-aligned before the subtitle. Other styles draw the info lines from infoTop, one per
     * lineHeight, then viewInfo below them, each clipped so it cannot run into the subtitle.
     */
    public final void drawInfo(Canvas canvas, int iconW) {
        if (!(subtitle.length() > 0 || hasInfo)) {
            return; // either info or size
        }
        final boolean selected = isHighlighted();
        // Theme colours are read into ThemeUtils whenever the cached value is zero or negative.
        if (ThemeUtils.secondaryColor <= 0) {
            ThemeUtils.secondaryColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");
            ThemeUtils.secondaryInverseColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY_INVERSE", "#000000");
        }
        final int color = ColorMath.withAlpha(selected ? ThemeUtils.secondaryInverseColor : ThemeUtils.secondaryColor, (int) getAlphaMax());

        textPaint.setColor(color);
        setFontSize(textSize);
        if (textPaint.getTypeface() != ThemeUtils.secondaryTypeface) {
            textPaint.setTypeface(ThemeUtils.secondaryTypeface);
        }
        textPaint.setFakeBoldText(false);
        final int infoTop = getInfoTop();

        if (hasInfo) {
            canvas.save();
            if (displayStyle.type == 64) {
                final int infoLeft = cellWidth - hPad - infoWidth;
                final int infoRight = cellWidth - hPad - titleWidth - DisplayUtils.size3;
                canvas.clipRect(Math.max(infoLeft, titleRect.left), infoTop - textSize, infoRight, getHeight());
                canvas.drawText(viewInfo, Math.max(infoLeft, titleRect.left), infoTop, textPaint);
            } else {
                // Style 4 starts the text right of the icon; the others start at hPad.
                final int sLeft = (displayStyle.type == 4 ? iconW + hPad : 0) + hPad;
                if (lines != null && (displayStyle.type == 4 || displayStyle.type == 8)) {
                    canvas.clipRect(sLeft, infoTop - textSize, cellWidth - hPad, getHeight());

                    final boolean highlighted = isHighlighted();
                    if (ThemeUtils.tertiaryColor <= 0) {
                        ThemeUtils.tertiaryColor = ThemeUtils.getColor("TEXT_GRID_TERTIARY", "#00000000");
                        // A tertiary colour that resolves to 0, the default, falls back to the
                        // secondary colour.
                        if (ThemeUtils.tertiaryColor == 0) {
                            ThemeUtils.tertiaryColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");
                        }
                        ThemeUtils.tertiaryInverseColor = ThemeUtils.getColor("TEXT_GRID_TERTIARY_INVERSE", "#00000000");
                        if (ThemeUtils.tertiaryInverseColor == 0) {
                            ThemeUtils.tertiaryInverseColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY_INVERSE", "#000000");
                        }
                    }
                    textPaint.setColor(ColorMath.withAlpha(highlighted ? ThemeUtils.tertiaryInverseColor : ThemeUtils.tertiaryColor, (int) getAlphaMax()));

                    int top = infoTop;
                    for (CharSequence line : lines) {
                        if (!StringUtils2.isEmpty(line)) {
                            // Empty lines are skipped without advancing top, matching
                            // updateLineGaps only when no line is empty.
                            canvas.drawText(line, 0, line.length(), sLeft, top, textPaint); // empty lines take no space
                            top += lineHeight;
                        }
                    }

                    textPaint.setColor(color);

                    // Restores and saves again to swap the wide clip used for the lines for the
                    // narrower viewInfo clip, keeping save and restore balanced with the restore
                    // below.
                    canvas.restore();
                    canvas.save();
                }
                canvas.clipRect(sLeft, infoTop - textSize, cellWidth - hPad - titleWidth - DisplayUtils.size3, getHeight());
                canvas.drawText(viewInfo, sLeft, infoTop + linesHeight, textPaint);
            }
            canvas.restore();
        }

        if (subtitle.length() > 0) {
            // Right-aligned at cellWidth - hPad - titleWidth, on the same baseline as viewInfo.
            canvas.drawText(subtitle, cellWidth - hPad - titleWidth, infoTop + linesHeight, textPaint);
        }
    }

    /**
     * Pin, lock and bookmark are drawn in a row along the top, right to left from the icon's right
     * edge, each at 70% of size. With size 40 each badge is 28 px, and the lock shifts 28 px left
     * when a pin is present. Drawables are loaded into ThemeUtils fields on first use.
     */
    public final void drawBadges(Canvas canvas, int iconSize) {
        if (compact) {
            return;
        }

        int iconSize2 = iconSize * 7 / 10;
        int offset = inset;
        if (pinned) {
            final Drawable drawable = ThemeUtils.pinDrawable != null ? ThemeUtils.pinDrawable : (ThemeUtils.pinDrawable = ThemeUtils.getDrawable(IconRes.sign_pin, false, false));
            drawable.setBounds(hPad + iconPos.x - offset - iconSize2, vPad, hPad + iconPos.x - offset, vPad + iconSize2);
            (ThemeUtils.pinDrawable != null ? ThemeUtils.pinDrawable : (ThemeUtils.pinDrawable = ThemeUtils.getDrawable(IconRes.sign_pin, false, false))).draw(canvas);
        }

        if (locked) {
            offset += pinned ? iconSize2 : 0;
            final Drawable drawable = ThemeUtils.lockDrawable != null ? ThemeUtils.lockDrawable : (ThemeUtils.lockDrawable = ThemeUtils.getDrawable(IconRes.sign_lock, false, false));
            drawable.setBounds(hPad + iconPos.x - offset - iconSize2, vPad, hPad + iconPos.x - offset, vPad + iconSize2);
            (ThemeUtils.lockDrawable != null ? ThemeUtils.lockDrawable : (ThemeUtils.lockDrawable = ThemeUtils.getDrawable(IconRes.sign_lock, false, false))).draw(canvas);
        }

        if (bookmarked) {
            offset = inset + (pinned ? iconSize2 : 0);
            offset += locked ? iconSize2 : 0;
            final Drawable drawable = ThemeUtils.bookmarkDrawable != null ? ThemeUtils.bookmarkDrawable : (ThemeUtils.bookmarkDrawable = ThemeUtils.getDrawable(IconRes.sign_bookmark, false, false));
            drawable.setBounds(hPad + iconPos.x - offset - iconSize2, vPad, hPad + iconPos.x - offset, vPad + iconSize2);
            (ThemeUtils.bookmarkDrawable != null ? ThemeUtils.bookmarkDrawable : (ThemeUtils.bookmarkDrawable = ThemeUtils.getDrawable(IconRes.sign_bookmark, false, false))).draw(canvas);
        }

        // The type badge is drawn full size at the icon's bottom-right for files, in overlay
        // style, or for directories without an image. Only the first flag set, in the order video,
        // audio, image, document, apk, archive, pdf, symlink, encrypted, is shown.
        if (!dir || displayStyle.isOverlay() || !hasImage) {
            final int right = hPad + iconPos.x - inset;
            final int bottom = vPad + iconPos.y - inset;
            if (isVideo) {
                if (ThemeUtils.videoDrawable == null) {
                    try {
                        ThemeUtils.videoDrawable = ThemeUtils.getDrawable(IconRes.sign_video, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.videoDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.videoDrawable == null) {
                    try {
                        ThemeUtils.videoDrawable = ThemeUtils.getDrawable(IconRes.sign_video, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.videoDrawable.draw(canvas);
            } else if (isAudio) {
                if (ThemeUtils.audioDrawable == null) {
                    try {
                        ThemeUtils.audioDrawable = ThemeUtils.getDrawable(IconRes.sign_audio, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.audioDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.audioDrawable == null) {
                    try {
                        ThemeUtils.audioDrawable = ThemeUtils.getDrawable(IconRes.sign_audio, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.audioDrawable.draw(canvas);
            } else if (isImage) {
                if (ThemeUtils.imageDrawable == null) {
                    try {
                        ThemeUtils.imageDrawable = ThemeUtils.getDrawable(IconRes.sign_image, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.imageDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.imageDrawable == null) {
                    try {
                        ThemeUtils.imageDrawable = ThemeUtils.getDrawable(IconRes.sign_image, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.imageDrawable.draw(canvas);
            } else if (isDocument) {
                if (ThemeUtils.documentDrawable == null) {
                    try {
                        ThemeUtils.documentDrawable = ThemeUtils.getDrawable(IconRes.sign_document, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.documentDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.documentDrawable == null) {
                    try {
                        ThemeUtils.documentDrawable = ThemeUtils.getDrawable(IconRes.sign_document, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.documentDrawable.draw(canvas);
            } else if (isApk) {
                if (ThemeUtils.apkDrawable == null) {
                    try {
                        ThemeUtils.apkDrawable = ThemeUtils.getDrawable(IconRes.sign_apk, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.apkDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.apkDrawable == null) {
                    try {
                        ThemeUtils.apkDrawable = ThemeUtils.getDrawable(IconRes.sign_apk, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.apkDrawable.draw(canvas);
            } else if (isArchive) {
                if (ThemeUtils.archiveDrawable == null) {
                    try {
                        ThemeUtils.archiveDrawable = ThemeUtils.getDrawable(IconRes.sign_archive, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.archiveDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.archiveDrawable == null) {
                    try {
                        ThemeUtils.archiveDrawable = ThemeUtils.getDrawable(IconRes.sign_archive, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.archiveDrawable.draw(canvas);
            } else if (isPdf) {
                if (ThemeUtils.pdfDrawable == null) {
                    try {
                        ThemeUtils.pdfDrawable = ThemeUtils.getDrawable(IconRes.sign_thumb_pdf, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.pdfDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.pdfDrawable == null) {
                    try {
                        ThemeUtils.pdfDrawable = ThemeUtils.getDrawable(IconRes.sign_thumb_pdf, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.pdfDrawable.draw(canvas);
            } else if (isSymlink) {
                if (ThemeUtils.symlinkDrawable == null) {
                    try {
                        ThemeUtils.symlinkDrawable = ThemeUtils.getDrawable(IconRes.sign_sym, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.symlinkDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.symlinkDrawable == null) {
                    try {
                        ThemeUtils.symlinkDrawable = ThemeUtils.getDrawable(IconRes.sign_sym, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.symlinkDrawable.draw(canvas);
            } else if (isEncrypted) {
                if (ThemeUtils.encfsDrawable == null) {
                    try {
                        ThemeUtils.encfsDrawable = ThemeUtils.getDrawable(IconRes.sign_encfs, false, false);
                    } catch (Throwable e) {

                    }
                }
                final Drawable drawable = ThemeUtils.encfsDrawable;
                drawable.setBounds(right - iconSize, bottom - iconSize, right, bottom);
                if (ThemeUtils.encfsDrawable == null) {
                    try {
                        ThemeUtils.encfsDrawable = ThemeUtils.getDrawable(IconRes.sign_encfs, false, false);
                    } catch (Throwable e) {

                    }
                }
                ThemeUtils.encfsDrawable.draw(canvas);
            }
        }
    }

    /**
     * Reports the overlay style and is unrelated to the compact field.
     */
    public final boolean isCompactStyle() {
        return displayStyle.isOverlay();
    }

    @Override
    public final void onAnimationEnd() {

    }

    @Override
    public final void onAnimationStart() {

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(invalidateTask);
        handler.removeCallbacks(postTask);
        loader.setShown(false);
        alpha = getMinAlpha();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            drawing = true;

            // Returning here still runs the finally block, which clears drawing.
            if (cellWidth <= 0 || cellHeight <= 0) {
                return;
            }

            if (!displayStyle.isOverlay()) {
                if (isHighlighted()) {
                    drawOverlay(canvas, false);
                } else {
                    if (ThemeUtils.bgDrawable == null) {
                        ThemeUtils.bgDrawable = ThemeUtils.getDrawable(IconRes.grid_item_bg_default, false, false);
                    }
                    if (ThemeUtils.bgDrawable != null && !displayStyle.isOverlay()) {

                        if (ThemeUtils.bgDrawable == null) {
                            ThemeUtils.bgDrawable = ThemeUtils.getDrawable(IconRes.grid_item_bg_default, false, false);
                        }

                        ThemeUtils.bgDrawable.setBounds(0, 0, getWidth(), getHeight());
                        try {
                            if (ThemeUtils.bgDrawable == null) {
                                ThemeUtils.bgDrawable = ThemeUtils.getDrawable(IconRes.grid_item_bg_default, false, false);
                            }
                            ThemeUtils.bgDrawable.draw(canvas);
                        } catch (Throwable e) {

                        }
                    }
                }
            }

            Point iconSize = getIconSize();
            drawThumbnail(canvas, iconSize);
            drawBitmapThumb(canvas, iconSize);

            if (!displayStyle.isOverlay()) {
                drawSideIcons(canvas, iconSize);
            }

            // Left edge of the usage bar: right of the icon for the list-like styles, 0 for
            // stacked, hPad otherwise.
            float hL;
            if (displayStyle.isOverlay()) {
                hL = hPad;
            } else if (displayStyle.isStacked()) {
                hL = 0;
            } else if (displayStyle.type == 128 && (this.drawable != null || thumbDrawable != null) || displayStyle.type == 2 || displayStyle.type == 4 || displayStyle.type == 64) {
                hL = iconSize.x + hPad + hPad;
            } else {
                hL = hPad;
            }
            drawProgress(canvas, hL, progress);

            // Special titles
            if (title.length() > 0 && usesSpecialLayout()) {
                canvas.drawRect(titleRect.left, titleRect.top - vPad * 4, titleRect.right, cellHeight - vPad, highlightPaint);
            }

            if (this.iconSize != null) {
                // Badge size is the icon height divided by 2 (stacked) or 1.8, capped at 5, 7 or
                // 13 times size5 by style. A 90 px icon in a plain style gives 50.
                final int size = (int) Math.min(displayStyle.isStacked() ? this.iconSize.y / 2F : this.iconSize.y / 1.8F, (displayStyle.isOverlay() ? DisplayUtils.size5 * 5 : (displayStyle.isStacked() ? DisplayUtils.size5 * 7 : DisplayUtils.size5 * 13)));
                final int offset = displayStyle.isOverlay() ? 0 : DisplayUtils.size5;

                // Badges are anchored past the icon's corner by size5, or exactly at it in overlay
                // style.
                this.iconPos.x = iconSize.x + offset;
                this.iconPos.y = iconSize.y + offset;

                drawBadges(canvas, size);

                try {
                    drawInfo(canvas, iconSize.x);
                } catch (Throwable e) {
                    AppLogger.errorTagged("ITEM_LAYOUT", "Size: " + subtitle + "\n Info: " + viewInfo + "\n" + StringUtils2.describe(e));
                }

                try {
                    drawTitle(canvas, iconSize.x);
                } catch (Throwable e) {
                    AppLogger.errorTagged("ITEM_LAYOUT", "Name: " + title + "\n" + StringUtils2.describe(e));
                }

                if (displayStyle.isOverlay()) {
                    if (isHighlighted()) {
                        drawOverlay(canvas, true);
                    }
                    if (checked) {
                        // The check mark sits at the bottom-left of the icon area, inset by size3.
                        int checkSize = DisplayUtils.size10 * 2;
                        int x = hPad + DisplayUtils.size3;
                        int y = vPad + iconSize.y - DisplayUtils.size3 - checkSize;
                        Drawable check = ThemeUtils.checkDrawable != null ? ThemeUtils.checkDrawable : (ThemeUtils.checkDrawable = ThemeUtils.getDrawable(IconRes.sign_check, false, false));
                        check.setBounds(x, y, x + checkSize, y + checkSize);
                        (ThemeUtils.checkDrawable != null ? ThemeUtils.checkDrawable : (ThemeUtils.checkDrawable = ThemeUtils.getDrawable(IconRes.sign_check, false, false))).draw(canvas);
                    }
                }

                if (isFocused()) {
                    // Overlay cells get a thicker border, size10 against size2.
                    borderPaint.setStrokeWidth(displayStyle.isOverlay() ? DisplayUtils.size10 : DisplayUtils.size2);
                    canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
                }

                if (visited && ThemeUtils.getVisitedFolder() != null) {
                    // The visited overlay covers the cell except the right divider and the bottom
                    // strip.
                    ThemeUtils.getVisitedFolder().setBounds(0, 0, cellWidth - dHeightD, getHeight() - infoHeight);
                    try {
                        ThemeUtils.getVisitedFolder().draw(canvas);
                    } catch (Throwable my) {

                    }
                }

                if (loader.shown) {
                    canvas.save();
                    // Centres the ring over the icon. While loader.draw reports it is still
                    // animating, the View invalidate is called directly, because the overridden
                    // one is ignored during drawing.
                    float x = hPad + (iconSize.x - checkSize) / 2F;
                    float y = vPad + (iconSize.y - checkSize) / 2F;
                    canvas.translate(x, y);
                    if (loader.draw(canvas)) {
                        super.invalidate();
                    }
                    canvas.restore();
                }
            }

        } catch (Throwable err) {
            AppLogger.errorTagged("ITEM_LAYOUT", title + " > " + StringUtils2.describe(err));
        } finally {
            drawing = false;
            // Keeps frames coming while a fade is in progress, calling the View implementation
            // directly and so skipping the 10 ms throttle.
            if (alpha < getAlphaMax()) {
                super.invalidate();
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int width, int height) {
        inLayout = true;
        super.onLayout(changed, left, top, width, height);
        inLayout = false;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY));
        setMeasuredDimension(cellWidth, cellHeight);
    }

    /**
     * Directories whose iconPaint holds a shader are painted through it with a fit matrix. A
     * corner of 0, or overlay style, gives a rectangle. A corner of 0.5 or more gives a circle of
     * half the width. Anything else gives a rounded rectangle with radius width×corner, so an 80
     * px width and 0.25 give 20. All other cases draw thumbDrawable, and errors are swallowed.
     */
    public final void drawThumbnail(Canvas canvas, Point iconSize) {
        final float corner = Math.max(0, ThemeUtils.thumbRadius);
        final Rect newRect = this.rect;

        final Paint paint = iconPaint;

        newRect.left = hPad;
        newRect.top = vPad;
        newRect.right = hPad + iconSize.x;
        newRect.bottom = vPad + iconSize.y;

        try {
            if (dir && paint.getShader() != null) {
                paint.setAlpha((int) getAlphaMax());
                Shader shader = paint.getShader();
                shader.setLocalMatrix(ImageUtils.computeFitMatrixForRect(shaderMatrix, dWidth, dHeight, newRect, thumbMode));
                if (corner == 0 || displayStyle.isOverlay()) {
                    canvas.drawRect(newRect, paint);
                } else if (corner >= 0.5F) {
                    float cr = newRect.width() / 2F;
                    canvas.drawCircle(newRect.left + cr, newRect.top + cr, cr, paint);
                } else {
                    rectF.left = newRect.left;
                    rectF.top = newRect.top;
                    rectF.right = newRect.right;
                    rectF.bottom = newRect.bottom;
                    float cr = rectF.width() * corner;
                    if (rectF.left < rectF.right && rectF.top < rectF.bottom) {
                        canvas.drawRoundRect(rectF, cr, cr, paint);
                    }
                }
            } else {
                thumbDrawable.setAlpha((int) getAlphaMax());
                thumbDrawable.setBounds(newRect);
                thumbDrawable.draw(canvas);
            }
        } catch (Throwable th) {

        }
    }

    @Override
    public final void postInvalidate() {
        if (drawing) {
            return;
        }
        handler.removeCallbacks(postTask);
        handler.postDelayed(postTask, 10);
    }

    /**
     * With thumb set, the panel is inset to the icon area minus the thumbnail's padding; otherwise
     * it covers the whole cell.
     */
    public final void drawOverlay(Canvas canvas, boolean thumb) {
        if (ThemeUtils.getPanelDrawable() != null) {
            if (thumb) {
                ThemeUtils.getPanelDrawable().setBounds(hPad + paddingRect.left, vPad + paddingRect.top, cellWidth - hPad - paddingRect.right, getHeight() - vPad - paddingRect.bottom);
            } else {
                ThemeUtils.getPanelDrawable().setBounds(0, 0, cellWidth, getHeight());
            }
            try {
                ThemeUtils.getPanelDrawable().draw(canvas);
            } catch (Throwable th) {

            }
        }
    }

    /**
     * Directories draw here only in styles 4, 64, 16 and 32, and never when compact. Their image
     * goes in the lower-right half of the icon: icon 80 and hPad 10 give left 10+40 = 50 and right
     * 10+2+80 = 92. The clip is undone in finally, which also covers the early return of the
     * shader path.
     */
    public final void drawBitmapThumb(Canvas canvas, Point iconSize) {
        Paint paint = thumbPaint;

        if (dir && (!(displayStyle.type == 4 || displayStyle.type == 64 || displayStyle.type == 16 || displayStyle.type == 32) || compact)) {
            return;
        }

        int scaledPad = 0;
        if (dir) {
            scaledPad = (int) ((iconSize.y / 2F));
        }

        int extraH = 0;
        int extraV = 0;
        if (dir) {
            extraH = DisplayUtils.size2;
            extraV = DisplayUtils.size2;
        }

        // Enlarged icons apply to flag 524288 in centred styles and to four fileType values; they
        // get the shrink or corner placement below.
        boolean extra = (flags == 524288L && displayStyle.isCentered()) || fileType == 524288L || fileType == 2097152L || fileType == 33554432L || fileType == 16777216L;

        int left;
        int top;
        int right;
        int bottom;

        // In these overlay cases the image goes in the cell's bottom-right corner, sized like the
        // icon.
        if ((usesSpecialLayout() && dir && tile) || (displayStyle.isOverlay() && extra)) {
            left = cellWidth - iconSize.x - hPad;
            top = cellHeight - iconSize.y - vPad;
            right = left + iconSize.x;
            bottom = top + iconSize.y;
            if (extra) {
                // With cellWidth 200, shift is 40: the box moves 40 px right and down and loses 80
                // px on each side.
                int shift = cellWidth / 5;
                int expand = shift * 2;
                left += shift;
                top += shift;
                right = iconSize.x - expand + left;
                bottom = iconSize.y - expand + top;
            }
        } else {
            left = hPad + scaledPad + paddingRect.left;
            top = vPad + scaledPad + paddingRect.top;
            right = hPad + extraH + iconSize.x - paddingRect.right;
            bottom = vPad + extraV + iconSize.y - paddingRect.bottom;
            if (extra && displayStyle.isCentered()) {
                // Shrinks the box by a tenth of its width on every side: an 80 px box loses 8 px
                // per edge.
                int shift = (right - left) / 10;
                left = left + shift;
                top = top + shift;
                right = right - shift;
                bottom = bottom - shift;
            }
        }

        this.rect.left = left;
        this.rect.top = top;
        this.rect.right = right;
        this.rect.bottom = bottom;

        final float corner = Math.max(0, ThemeUtils.thumbRadius);
        final Rect newRect2 = this.rect;
        final int savedIdx = canvas.getSaveCount();
        canvas.save();
        canvas.clipRect(newRect2);

        try {
            if (paint.getShader() != null) {
                Shader shader = paint.getShader();
                paint.setAlpha((int) getMAlpha());
                shader.setLocalMatrix(ImageUtils.computeFitMatrixForRect(shaderMatrix, bitmapWidth, bitmapHeight, newRect2, thumbMode));
                if (corner == 0 || dir || displayStyle.isOverlay()) {
                    canvas.drawRect(newRect2, paint);
                } else if (corner >= 0.5F) {
                    float cr = newRect2.width() / 2F;
                    canvas.drawCircle(newRect2.left + cr, newRect2.top + cr, cr, paint);
                } else {
                    rectF.left = newRect2.left;
                    rectF.top = newRect2.top;
                    rectF.right = newRect2.right;
                    rectF.bottom = newRect2.bottom;
                    float cr = rectF.width() * corner;
                    if (rectF.left < rectF.right && rectF.top < rectF.bottom) {
                        canvas.drawRoundRect(rectF, cr, cr, paint);
                    }
                }
                return;
            }

            // Without a shader, it draws the drawable, or else the bitmap through the fit matrix
            // concatenated onto the canvas.
            if (bitmap == null || bitmap.isRecycled()) {
                if (drawable != null) {
                    drawable.setAlpha((int) getMAlpha());
                    drawable.setBounds(newRect2);
                    drawable.draw(canvas);
                }
            } else {
                paint.setAlpha((int) getMAlpha());
                Matrix matrixBm = ImageUtils.computeFitMatrixForRect(shaderMatrix, bitmapWidth, bitmapHeight, newRect2, thumbMode);
                canvas.concat(matrixBm);
                canvas.drawBitmap(bitmap, identityMatrix, paint);
            }
        } catch (Throwable e) {
            AppLogger.logError("ITEM_LAYOUT", "DRAW", StringUtils2.describe(e));
        } finally {
            canvas.restoreToCount(savedIdx);
        }
    }

    @Override
    public final void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    /**
     * The special layout uses selectedColor; other layouts use the primary or inverse colour by
     * highlight state. The typeface is set before layoutText because ellipsizing and wrapping
     * measure with this paint.
     */
    public final void drawTitle(Canvas canvas, int iconW) {
        if (title.length() <= 0) {
            return;
        }

        boolean selected = usesSpecialLayout();
        if (selected) {
            textPaint.setColor(selectedColor);
        } else {
            selected = isHighlighted();
            if (ThemeUtils.primaryColor <= 0) {
                ThemeUtils.primaryColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000");
                ThemeUtils.primaryInverseColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY_INVERSE", "#000000");
            }
            textPaint.setColor(ColorMath.withAlpha(selected ? ThemeUtils.primaryInverseColor : ThemeUtils.primaryColor, (int) getAlphaMax()));
        }

        if (ThemeUtils.customTypeface != null && ThemeUtils.customTypeface == ThemeUtils.defaultTypeface) {
            if (textPaint.getTypeface() != ThemeUtils.primaryTypeface) {
                textPaint.setTypeface(ThemeUtils.primaryTypeface);
            }
        } else {
            if (textPaint.getTypeface() != ThemeUtils.customTypeface) {
                textPaint.setTypeface(ThemeUtils.customTypeface);
            }
        }

        layoutText();

        if (titleLayout == null) {
            return;
        }

        // With a split title, the first two lines of titleLayout are drawn, then secondLine starts
        // two average lines lower and shifted left by the icon width plus hPad.
        if (secondLine != null) {
            drawLines(canvas, title, titleLayout, 2, titleRect.left, titleRect.top);
            final int tl1h = titleLayout.getHeight() / titleLayout.getLineCount();
            drawLines(canvas, txt2, secondLine, -1, titleRect.left - iconW - hPad, titleRect.top + tl1h * 2);
        } else {
            canvas.save();
            canvas.translate(titleRect.left, titleRect.top);
            titleLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
        }
    }

    /**
     * Draws nothing while infoHeight is 0. The bottom divider starts right of the icon for the
     * list-like styles and spans the cell otherwise. The right divider runs the full height at its
     * intrinsic width.
     */
    public final void drawSideIcons(Canvas canvas, Point iconSize) {
        if (infoHeight > 0) {
            if (left) {
                try {
                    final Drawable divider = ThemeUtils.getGridDivider();
                    final int dividerLeft = displayStyle.type == 128 && (drawable != null || thumbDrawable != null) || displayStyle.type == 2 || displayStyle.type == 4 || displayStyle.type == 64 ? iconSize.x + hPad + hPad : 0;
                    divider.setBounds(dividerLeft, getHeight() - Math.max(0, ThemeUtils.getGridDivider().getIntrinsicHeight()), cellWidth, getHeight());
                    ThemeUtils.getGridDivider().draw(canvas);
                } catch (Throwable th) {

                }
            }
            if (right) {
                ThemeUtils.getGridDivider().setBounds(cellWidth - Math.max(0, ThemeUtils.getGridDivider().getIntrinsicWidth()), 0, cellWidth, getHeight());
                try {
                    ThemeUtils.getGridDivider().draw(canvas);
                } catch (Throwable th) {

                }
            }
        }
    }

    /**
     * Draws a layout line by line with drawText at the average line height, each baseline raised
     * by gap. A 60 px, 3-line layout from top 10 puts baselines at 30-gap, 50-gap and 70-gap. It
     * stops after len lines, and len -1 draws them all. The parameters shadow the fields of the
     * same names.
     */
    public final void drawLines(Canvas canvas, CharSequence txt2, DynamicLayout secondLine, int len, int left, int top) {
        final int tl1 = secondLine.getHeight() / secondLine.getLineCount();
        int line = 0;
        // Draw line by line, at most len lines
        while (line < secondLine.getLineCount()) {
            top += tl1;
            final int start = secondLine.getLineStart(line);
            final int end = secondLine.getLineEnd(line);
            canvas.drawText(txt2, start, end, left, top - gap, textPaint);
            if (line == len - 1) {
                break;
            }
            line++;
        }
    }

    /**
     * Three lines with textSize 15 and gap 3 give lineHeight 18 and linesHeight 57. An empty list
     * is turned into null so that null alone means no lines.
     */
    public final void updateLineGaps() {
        if (lines != null && lines.size() > 0) {
            lineHeight = gap + textSize;
            linesHeight = lines.size() * lineHeight + gap;
        } else {
            lines = null;
            linesHeight = 0;
        }
    }

    /**
     * Any of focus, forced, checked or pressed switches text to the inverse colours and draws the
     * highlight panel.
     */
    public final boolean isHighlighted() {
        return isFocused() || forced || checked || isPressed();
    }

    @Override
    public final void setTag(int key, Object tag) {

    }

    @Override
    public final Object getTag(int key) {
        return null;
    }

    /**
     * Reaches View's own postInvalidate, past the throttled override, for the static helper above.
     */
    private void superPostInvalidate() {
        super.postInvalidate();
    }

    /**
     * Reaches View's own invalidate, past the throttled override.
     */
    private void superInvalidate() {
        super.invalidate();
    }
}
