package libs;

import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Dimens under the name most callers use, with the further sizes that they read. The extra sizes
 * are derived from Dimens' resource sizes and the display density, and are worked out again by
 * refresh.
 */
public abstract class DisplayUtils extends Dimens {

    /** True until the sizes are first worked out against the running activity's resources. */
    public static boolean dirty = true;
    public static float density;
    public static float scaleFactor;
    public static float thumbQuality;
    public static int dpUnit;
    public static int unit;
    public static int margin;
    public static int padding;
    public static int spacing;
    public static int smallSpacing;
    public static int sidePadding;
    public static int textPadding;
    public static int drawablePadding;
    public static int lineWidth;
    public static int barInset;
    public static int barButtonInset;
    public static int buttonSize;
    public static int popupOffset;
    /** Kept off the height of measured editor text, below its first baseline. */
    public static int baselineOffset;
    public static int baseSize;
    public static int iconSize;
    public static int thumbnailSize;
    public static int headerHeight;
    public static int toolBarHeight;
    public static int textSize;
    public static int smallTextSize;
    public static int textSizePrimary;
    public static int textSizeSecondary;
    public static int defaultFontSize;
    public static int defaultColor;

    static {
        computeSizes();
    }

    private static void computeSizes() {
        density = getDisplayMetrics2().density;
        scaleFactor = density;
        dpUnit = dpToPx(1.0f);
        unit = size10;
        margin = size5;
        padding = size3;
        spacing = size5;
        smallSpacing = size5;
        sidePadding = size10 + size5;
        textPadding = size10;
        drawablePadding = size5;
        lineWidth = size2;
        barInset = size5;
        barButtonInset = size5;
        buttonSize = barButtonWidth;
        popupOffset = size5;
        baselineOffset = size5;
        baseSize = size10 * 2;
        headerHeight = barHeight;
        toolBarHeight = barHeight;
        textSize = secondaryTextSize;
        smallTextSize = tertiaryTextSize;
        textSizePrimary = primaryTextSize;
        textSizeSecondary = secondaryTextSize;
        // The editor's font size setting is in sp.
        defaultFontSize = Math.round(mediumTextSize / getDisplayMetrics2().scaledDensity);
        defaultColor = ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000");
        initThumbSize();
    }

    /** Reads the sizes again, after a configuration change or on the first activity. */
    public static void refresh() {
        initDimens();
        computeSizes();
        dirty = false;
    }

    public static void initThumbSize() {
        Dimens.initThumbSize();
        thumbQuality = thumbMultiplier;
        thumbnailSize = thumbSize;
        iconSize = Math.round(thumbBase);
    }

    public static DisplayMetrics getMetrics() {
        return getDisplayMetrics2();
    }

    public static Point getRealSize() {
        return getRealScreenSize();
    }

    public static Point getScreenSize() {
        return getDisplaySize();
    }

    public static String formatSize(int decimals, long size) {
        return formatSizeDecimal(decimals, size);
    }

    public static String formatSize(long size) {
        return formatSizeDecimal(2, size);
    }

    public static String formatFileSize(int decimals, long size) {
        return formatSizeDecimal(decimals, size);
    }
}
