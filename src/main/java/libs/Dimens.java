/*
 * Holds app-wide pixel sizes read from dimension resources, sizes derived from them, and cached
 * screen measurements. It also formats byte counts using unit names from LocaleHelper. Loading the
 * class runs initDimens, which clears the screen caches, reads each resource through
 * AppUtils4.appContext, and then derives minListWidth, combinedSpacing and the thumbnail sizes.
 * getRealScreenSize, getMinMaxScreenSize and getCellWidth fill their caches lazily. getWindowSize
 * writes into the one shared windowSize point.
 */
package libs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.widgets.MiDrawer;

import java.lang.reflect.Method;
import java.util.Locale;

public abstract class Dimens {

    public static int dateTextSize;
    public static int minDialogWidth;
    public static final boolean ready;
    public static int subtitleSize;
    public static int size45;
    public static int size5;
    public static int primaryTextSize;
    public static int medium2TextSize;
    public static int secondaryTextSize;
    public static int mediumTextSize;
    public static int tertiaryTextSize;
    public static int titleTextSize;
    public static int size4;
    public static int tabBarHeight;
    public static float thumbBase;
    public static int navMinWidth;
    public static int size10;
    public static int size3;
    public static int breadBarHeight;
    public static float thumbMultiplier;
    public static int size2;
    public static int barButtonWidth;
    public static int thumbSize;
    public static int barHeight;
    public static int thumbGridSize;
    public static int sizeTiny;
    public static int toggleWidth;
    public static int minListWidth;
    public static int minGridWidth;
    public static int combinedSpacing;
    /**
     * The same Point instance is returned by every getWindowSize call, so a later call overwrites
     * the values an earlier caller holds.
     */
    public static final Point windowSize = new Point();
    /**
     * Zero means "not measured yet". initDimens does not reset it, so the first measurement stays.
     */
    public static int cachedPathWidth;
    public static Point cachedRealSize;
    public static Point cachedMinMax;
    public static Point cachedDisplay;

    /**
     * The thresholds are powers of 1024, and unit names come from indexes 2 to 6. For example,
     * 3,145,728 reaches the 1,048,576 branch and becomes "3.0" followed by sz[4]. Larger units get
     * more decimals: two, two, one, then none.
     */
    public static java.lang.String formatSizeShort(float value) {
        Locale fmt = LocaleHelper.currentLocale;
        java.lang.String[] sz = LocaleHelper.getUnitNames();
        if (value >= 1.0995116E12f) {
            return java.lang.String.format(fmt, "%.2f " + sz[2], value / 1.0995116E12f);
        }
        if (value >= 1.0737418E9f) {
            return java.lang.String.format(fmt, "%.2f " + sz[3], value / 1.0737418E9f);
        }
        if (value >= 1.048576E6f) {
            return java.lang.String.format(fmt, "%.1f " + sz[4], value / 1.048576E6f);
        }
        if (value >= 1024.0f) {
            return java.lang.String.format(fmt, "%.0f " + sz[5], value / 1024.0f);
        } else {
            return java.lang.String.format(fmt, "%.0f " + sz[6], value);
        }
    }

    /**
     * Values below 1024 return only the formatted count with sz[6]. Larger values use
     * formatSizeDecimal with two decimals, and when bytes is true the exact count is appended in
     * parentheses.
     */
    public static java.lang.String formatSizeWithBytes(long size, boolean bytes) {
        java.lang.String[] sz = LocaleHelper.getUnitNames();
        java.lang.String extra = LocaleHelper.formatNumber(size, true) + " " + sz[6];
        if (size >= 1024L) {
            java.lang.String str = formatSizeDecimal(2, size);
            return str + (bytes ? (" (" + extra + ")") : "");
        } else {
            return extra;
        }
    }

    /**
     * The branch is picked by decimal thresholds (1e12, 1e9, 1e6, 1000) but the value is divided
     * by powers of 1024. A whole quotient, or decimal 0, gives "%.0f". Otherwise decimal 2 gives
     * "%.2f" and any other value keeps "%.1f". For example, 2048 gives "2" plus sz[5], and 1536
     * with decimal 1 gives "1.5".
     */
    public static java.lang.String formatSizeDecimal(int decimal, float value) {
        java.lang.String[] sz = LocaleHelper.getUnitNames();
        java.lang.String unit;
        java.lang.String decimalFormat = "%.1f";
        if (value >= 1.0E12f) {
            float val = value / 1.0995116E12f;
            if ((val != (int) val) && decimal != 0) {
                if (decimal == 2) decimalFormat = "%.2f";
            } else decimalFormat = "%.0f";
            unit = " " + sz[2];
            value = val;
        } else if (value >= 1.0E9f) {
            float val = value / 1.0737418E9f;
            if ((val != (int) val) && decimal != 0) {
                if (decimal == 2) decimalFormat = "%.2f";
            } else decimalFormat = "%.0f";
            unit = " " + sz[3];
            value = val;
        } else if (value >= 1000000.0f) {
            float val = value / 1048576.0f;
            if ((val != (int) val) && decimal != 0) {
                if (decimal == 2) decimalFormat = "%.2f";
            } else decimalFormat = "%.0f";
            unit = " " + sz[4];
            value = val;
        } else if (value >= 1000.0f) {
            float val = value / 1024.0f;
            if ((val != (int) val) && decimal != 0) {
                if (decimal == 2) decimalFormat = "%.2f";
            } else decimalFormat = "%.0f";
            unit = " " + sz[5];
            value = val;
        } else {
            decimalFormat = "%.0f";
            unit = " " + sz[6];
        }

        // The result ends in a trailing ".0", or in a "0" after a ".", is passed to
        // StringBuilders.trimEnd to shorten it. A plain "0" is left alone.
        java.lang.String ff = java.lang.String.format(LocaleHelper.currentLocale, decimalFormat, value);
        if (!ff.equals("0")) {
            if (ff.endsWith(".0")) {
                ff = StringBuilders.trimEnd(2, 0, ff);
            } else {
                if (ff.endsWith("0") && ff.contains(".")) {
                    ff = StringBuilders.trimEnd(1, 0, ff);
                }
            }
        }

        return ff + unit;
    }

    public static int getDimen(int res) {
        Resources res2 = AppUtils4.appContext.getResources();
        return res2.getDimensionPixelSize(res);
    }

    /**
     * The sample path is measured with the shared typeface at secondaryTextSize. Three size10 and
     * one size3 of padding are added, and the total is capped at 70% of the shorter display side.
     * The result is cached. Each call adds 9 × size5 to the cached width without storing the sum.
     */
    public static int getCellWidth() {
        if (cachedPathWidth <= 0) {
            Paint textPaint = new TextPaint(1);
            textPaint.setTypeface(ThemeUtils.typeface);
            textPaint.setTextSize(secondaryTextSize);
            java.lang.String sample = "…/com.fenbemex.silver/home";
            float[] widths = new float[sample.length()];
            textPaint.getTextWidths(sample, widths);
            float width = 0;
            for (int i = 0; i < sample.length(); i++) {
                width += widths[i];
            }

            width = (int) Math.ceil(width);
            width = width + size10 * 3 + size3;

            cachedPathWidth = Math.min(getMinMaxScreenSize().x * 70 / 100, (int) width);
        }
        return cachedPathWidth + size5 * 9;
    }

    public static Point getRealScreenSize() {
        // The cache is filled once and cleared only by initDimens.
        if (cachedRealSize == null) {

            int height, width;
            BrowseGridView gridView = BaseActivity.browseGrid;
            Activity activity = AppUtils4.mainActivity;
            if (activity == null) {
                activity = null;
            }
            Context context = (activity != null) ? activity : AppUtils4.appContext;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // On SDK 13 and later, getRealSize is used when DeviceInfo reports support for it.
            // Otherwise getRawWidth and getRawHeight are called through reflection, and any
            // failure falls back to getWidth and getHeight. If neither method is supported the
            // size is 0 × 0.
            if (DeviceInfo.sdkInt() >= 13) {
                Point point = new Point();
                if (DeviceInfo.supportsRealSize()) {
                    display.getRealSize(point);
                    width = point.x;
                    height = point.y;
                } else if (DeviceInfo.supportsRawSize()) {
                    Method getRawHeight = null;
                    Method getRawWidth = null;
                    try {
                        getRawHeight = Display.class.getMethod("getRawHeight");
                        getRawWidth = Display.class.getMethod("getRawWidth");
                        width = (int) getRawWidth.invoke(display);
                        height = (int) getRawHeight.invoke(display);
                    } catch (Throwable th) {
                        width = display.getWidth();
                        height = display.getHeight();
                    }
                } else {
                    width = 0;
                    height = 0;
                }
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }
            cachedRealSize = new Point(width, height);
        }
        return cachedRealSize;
    }

    /**
     * Width is the longer real side and height the shorter one. With a main activity in landscape,
     * a 1080 × 2340 screen gives (2340, 1080). In portrait, or with no activity, it gives (1080,
     * 2340).
     */
    public static Point getOrientedSize() {
        int height = Math.min(getRealScreenSize().x, getRealScreenSize().y);
        int width = Math.max(getRealScreenSize().x, getRealScreenSize().y);
        BrowseGridView gridView = BaseActivity.browseGrid;
        BaseActivity activity = AppUtils4.mainActivity;
        if (activity == null) {
            activity = null;
        }
        if (activity != null) {
            BaseActivity mainActivity = AppUtils4.mainActivity;
            if (mainActivity == null) {
                mainActivity = null;
            }
            return new Point(mainActivity.landscape ? width : height, !mainActivity.landscape ? width : height);
        }
        return new Point(height, width);
    }

    public static DisplayMetrics getDisplayMetrics2() {
        Context appContext = AppUtils4.appContext;
        Resources resources = appContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm;
    }

    // Obtain current size, available to app on screen
    public static Point getWindowSize(Activity activity) {
        // A null activity gets a fresh zero Point and leaves windowSize unchanged.
        if (activity == null) {
            return new Point();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        int dw = metrics.widthPixels;
        int dh = metrics.heightPixels;
        int realWidth = dw;
        // The cell width is subtracted only when both the stored setting and MiDrawer.drawerVisible say
        // the drawer is locked and shown.
        if (AppImpl.storage.isFixedDrawer() && MiDrawer.drawerVisible) {
            realWidth = dw - getCellWidth();
        }
        windowSize.x = realWidth;
        windowSize.y = dh;

        return windowSize;
    }

    // size taken from the app's display metrics
    public static Point getDisplaySize() {
        return new Point(getDisplayMetrics2().widthPixels, getDisplayMetrics2().heightPixels);
    }

    /**
     * x holds the shorter side and y the longer one, so the result does not depend on rotation. It
     * is cleared by initDimens.
     */
    public static Point getMinMaxScreenSize() {
        if (cachedMinMax == null) {
            final Point displaySize = getDisplaySize();
            cachedMinMax = new Point(Math.min(displaySize.x, displaySize.y), Math.max(displaySize.x, displaySize.y));
        }
        return cachedMinMax;
    }

    public static java.lang.String getSizeUnit(long size) {
        java.lang.String[] ut = LocaleHelper.getUnitNames();
        // The left operands multiply as int first, giving 1,073,741,824 without overflow. The
        // final 1024L then widens the product to long, which equals 2^40. For example, 5,000,000
        // is at least 1,048,576, so ut[4] is returned.
        if (size >= 1024 * 1024 * 1024 * 1024L) {
            return ut[2];
        }
        if (size >= 1024 * 1024 * 1024L) {
            return ut[3];
        }
        if (size >= 1024 * 1024) {
            return ut[4];
        }
        if (size >= 1024L) {
            return ut[5];
        }

        return ut[6];
    }

    /**
     * The same pairs as getSizeUnits, but without the single-byte entry. Multipliers run in
     * ascending order.
     */
    public static NamedValue2[] getSizeUnitsShort() {
        java.lang.String[] ut = LocaleHelper.getUnitNames();
        return new NamedValue2[]{new NamedValue2(1024, ut[5]), new NamedValue2(1024 * 1024, ut[4]), new NamedValue2(1024 * 1024 * 1024, ut[3])};
    }

    public static NamedValue2[] getSizeUnits() {
        java.lang.String[] ut = LocaleHelper.getUnitNames();
        return new NamedValue2[]{new NamedValue2(1, ut[6]), new NamedValue2(1024, ut[5]), new NamedValue2(1024 * 1024, ut[4]), new NamedValue2(1024 * 1024 * 1024, ut[3])};
    }

    /**
     * countTextSize matters only when the tab bar is hidden. In that case the top bar shadow's
     * intrinsic height is added, or 0 when there is no shadow drawable.
     */
    public static int getHeaderHeight(boolean countTextSize) {
        if (AppImpl.storage.isShowTabBar() && AppImpl.storage.isBreadcrumb()) {
            return (barHeight + breadBarHeight);
        } else if (AppImpl.storage.isShowTabBar()) {
            return barHeight;
        } else if (AppImpl.storage.isBreadcrumb()) {
            return countTextSize ? (breadBarHeight + (ThemeUtils.getBarShadowTop() != null ? ThemeUtils.getBarShadowTop().getIntrinsicHeight() : 0)) : breadBarHeight;
        } else {
            return countTextSize ? (ThemeUtils.getBarShadowTop() != null ? ThemeUtils.getBarShadowTop().getIntrinsicHeight() : 0) : 0;
        }
    }

    /**
     * The result is rounded up. For example, density 2.75 and 10 dp give 27.5, which becomes 28.
     */
    public static int dpToPx(float dp) {
        return (int) Math.ceil(getDisplayMetrics2().density * dp);
    }

    public static void initDimens() {
        // The caches are cleared first so that getMinMaxScreenSize, used for minListWidth below,
        // measures the current display.
        cachedRealSize = null;
        cachedMinMax = null;
        cachedDisplay = null;

        sizeTiny = getDimen(Dimens2.size_0_7);

        size2 = getDimen(Dimens2.size_2);
        size3 = getDimen(Dimens2.size_3);
        size4 = getDimen(Dimens2.size_4);
        size5 = getDimen(Dimens2.size_5);
        size10 = getDimen(Dimens2.size_10);

        tertiaryTextSize = getDimen(Dimens2.tertiary_text_size);
        secondaryTextSize = getDimen(Dimens2.secondary_text_size);
        mediumTextSize = getDimen(Dimens2.medium_text_size);
        medium2TextSize = getDimen(Dimens2.medium2_text_size);
        primaryTextSize = getDimen(Dimens2.primary_text_size);
        titleTextSize = getDimen(Dimens2.title_text_size);
        dateTextSize = getDimen(Dimens2.date_text_size);
        subtitleSize = getDimen(Dimens2.subtitle_size);

        size45 = getDimen(Dimens2.size_45);
        tabBarHeight = getDimen(Dimens2.bar_height_tab);
        breadBarHeight = getDimen(Dimens2.bar_height_bread);
        toggleWidth = getDimen(Dimens2.toggle_width);
        navMinWidth = getDimen(Dimens2.nav_min_width);
        barButtonWidth = getDimen(Dimens2.bar_button_width);

        barHeight = getDimen(Dimens2.bar_height_tool);

        minGridWidth = getDimen(Dimens2.min_grid_width);
        // The list width is capped at half the shorter display side minus size10. size10 must
        // already be loaded at this point.
        minListWidth = Math.min(getDimen(Dimens2.min_list_width), ((getMinMaxScreenSize().x) / 2) - size10);
        minDialogWidth = getDimen(Dimens2.min_dialog_width);

        combinedSpacing = size10 + size5 + size3;

        // Must run after size10 is read, because thumbBase is derived from it.
        initThumbSize();
    }

    /**
     * Formatting with Locale.ENGLISH keeps '.' as the decimal separator, so Float.parseFloat can
     * read the text back. An empty or unparseable result gives -1.
     */
    public static float roundToDecimals(int places, float value) {
        Locale locale = Locale.ENGLISH;
        java.lang.String str = StringBuilders.concat("%.0", places, "f");
        java.lang.String formatted = java.lang.String.format(locale, str, value);
        int sdkVersion = AppUtils4.apiLevel;
        float result;
        try {
            result = (StringUtils2.isEmpty(formatted)) ? -1.0f : Float.parseFloat(formatted);
        } catch (NumberFormatException error) {
            result = -1.0f;
        }

        return result;
    }

    public static void initThumbSize() {
        thumbBase = size10 * 4;
        // The default "1.0f" is accepted by Float.parseFloat, which allows the f suffix. An empty
        // or invalid stored value falls back to 1.0.
        java.lang.String s1 = AppImpl.storage.getCustomKey("THUMB_MUL", "1.0f");
        try {
            thumbMultiplier = (StringUtils2.isEmpty(s1)) ? 1.0f : Float.parseFloat(s1);
        } catch (NumberFormatException error) {
            thumbMultiplier = 1.0f;
        }
        // For example, size10 = 30 gives a base of 120. A multiplier of 1.5 then gives thumbSize
        // 180 and thumbGridSize 1080.
        thumbSize = Math.round(thumbBase * thumbMultiplier);
        thumbGridSize = thumbSize * 6;
    }

    static {
        // Runs when the class is first loaded. getDimen reads AppUtils4.appContext, so that must
        // already be set.
        ready = true;
        initDimens();
    }
}
