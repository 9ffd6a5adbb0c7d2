/*
 * Loads the app's visual theme and hands out the colours, fonts, drawables and animations that
 * follow it. load() clears every cached drawable, finds properties.xml in a theme directory,
 * inside a theme archive, or in the app assets, and then derives the global flags, colours and
 * typefaces. options stays non-null only when the properties came from a theme directory or
 * archive, and the themed-file lookups check it first. A setting is read from the user's saved
 * skin (a list of strings indexed by the key's position in getSkinKeys) when skinEnabled, then
 * from the theme properties by lower-cased key, then from a caller fallback. getDrawable turns a
 * resource id into a solid colour, a themed file decoded by loadThemeDrawable, or the bundled
 * icon, and tints it with the colour getIconTintKey returns. The many static drawable fields are
 * lazy caches filled by the getters and emptied by resetCaches, so load must run again after the
 * theme, skin or night mode changes.
 */
package libs;

import android.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.libs.MixBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Has no instance members: every field and method is static, so all state here is shared by every
 * caller in the process.
 */
public abstract class ThemeUtils {
    public static Drawable tabIndicatorSelected;
    public static GradientDrawable visitedFolder;
    public static Drawable allDrawable;
    public static Drawable barMain;
    public static Drawable anyDrawable;
    public static Drawable apiDrawable;
    /**
     * Density the theme's images are decoded for; load reads it from the density property, whose
     * default text is 320, and it is only refreshed when a theme is found. Both
     * decodeResourceBitmap and loadThemeDrawable pass it as inDensity.
     */
    public static int appDensity;
    /**
     * File system that properties.xml was read from; null when no theme directory or archive
     * supplied it, or when reading failed. A non-null value makes getDrawable,
     * decodeResourceBitmap, loadFont, loadAnimation, openThemeStream and buildActionDrawable look
     * for themed files before bundled ones.
     */
    public static AbstractFileSystem options;
    public static Drawable baseDrawable;
    public static Drawable bitDrawable;
    public static Drawable botDrawable;
    public static Drawable bufDrawable;
    public static ColorDrawable highlightListItem;
    public static ColorStateList callColors;
    public static int contextInt;
    public static Drawable frameIcons;
    public static Drawable curDrawable;
    public static Drawable toolsBar;
    public static ColorDrawable folderTint;
    public static Drawable endDrawable;
    public static Drawable execDrawable;
    public static StateListDrawable falseState;
    public static Drawable fileDrawable;
    public static Drawable gridDivider;
    public static Drawable getDrawableCache;
    public static Drawable tabIndicatorDefault;
    public static Drawable iconEmpty;
    public static Drawable initDrawable;
    public static int intentInt;
    public static Drawable barShadowBottom;
    public static ColorStateList linkColors;
    public static int listInt;
    public static Drawable loadDrawable;
    public static StateListDrawable toolButton;
    public static int mapInt;
    public static Drawable midDrawable;
    public static Drawable newDrawable;
    public static boolean highContrast;
    public static ColorStateList nodeColors;
    public static StateListDrawable barButtonAlt;
    public static Drawable nxtDrawable;
    public static boolean lightNavBar;
    public static Drawable oldDrawable;
    /**
     * Set lazily by getThemeDir to the app files entry named theme; load treats it as a directory
     * when it is one and otherwise opens it as a zip archive.
     */
    public static File themeDir;
    public static StateListDrawable pathState;
    public static Drawable postDrawable;
    public static Drawable gridPressed;
    public static Drawable rawDrawable;
    public static ColorDrawable transparent;
    /** Pressed tint over the fingerprint button of the key dialogs. */
    public static ColorDrawable resultColor;
    public static Drawable barAction;
    public static Drawable runDrawable;
    public static Drawable saveDrawable;
    /**
     * Created by load only when a theme is found; loadAnimation uses it, and any exception there,
     * including a null factory, falls back to the bundled animation.
     */
    public static XmlPullParserFactory parserFactory;
    public static int setInt;
    public static String skinAuthor;
    public static ColorStateList stateColors;
    public static boolean lowAlphaBg;
    public static Drawable syncDrawable;
    public static StateListDrawable systemState;
    public static GradientDrawable scrollThumb;
    public static Drawable tokenDrawable;
    public static Drawable topDrawable;
    public static StateListDrawable checkState;
    public static Drawable shadowTop;
    public static Drawable urlDrawable;
    public static String skinName;
    public static int viewInt;
    public static StateListDrawable barButton;
    public static Drawable waitDrawable;
    public static ColorStateList workColors;
    public static boolean animatedDrawerIcon = true;
    public static boolean allCaps;
    /**
     * Percentage read by load; getVisitedFolder compares it with 60 and highContrast requires it
     * to be at least 100.
     */
    public static int backgroundDim;
    public static boolean nightMode;
    public static boolean menuOverlapAnchor;
    public static boolean dialogCloseInHeader;
    public static boolean dialogFooterRight;
    public static boolean boldGridPrimary;
    /**
     * True when the settings hold a saved customised skin name, or in night mode a night skin
     * name. It makes getColor, loadFont, getDrawable and the flags in load consult the skin value
     * list before the properties.
     */
    public static boolean skinEnabled;
    public static Typeface monospaceTypeface;
    public static Typeface primaryTypeface;
    public static Typeface secondaryTypeface;
    public static Typeface customTypeface;
    public static Typeface hexFont;
    public static Typeface typeface;
    public static Typeface titleTypeface;
    /**
     * Corner radius as a fraction between 0 and 0.5: load clamps a percentage to 0..100 and
     * divides it by 200.
     */
    public static float thumbRadius;
    public static boolean solidColorIcons;
    public static boolean lightStatusBar;
    /** Edge shadows on lists (MiDraggableListView) and beside the pinned drawer (MiDrawer). */
    public static boolean showEdgeShadows = true;
    public static boolean shadowEnabled = true;
    public static final ArrayList pendingList = new ArrayList<>();
    /**
     * Six times DisplayUtils.size10; being static final it is computed once when the class
     * initialises and is not recomputed by load.
     */
    public static final int thumbSize = DisplayUtils.size10 * 6;
    public static final Typeface monoTypeface = Typeface.create(Typeface.MONOSPACE, 0);
    public static final Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
    public static final Typeface boldTypeface = Typeface.create(Typeface.DEFAULT_BOLD, 1);
    /**
     * Skin key names in slot order: a key's index here is its slot in the value list that
     * getSkinValue reads and encodeSkinValues writes, so inserting or reordering names shifts
     * every stored skin. There are 99 names, so slot 99 has no name and getIconTintKey reads it by
     * number.
     */
    public static final List keys = Arrays.asList(getSkinKeys());
    /**
     * Theme properties from properties.xml; getProperty looks keys up lower-cased, and load
     * replaces the object on each call, even when no file is found.
     */
    public static Properties properties = new Properties();
    /**
     * Fixed opaque colours given as alpha, red, green and blue channels; none of them depends on
     * the theme.
     */
    public static final int colorStr = Color.argb(255, 86, 185, 185);
    public static final int colorNum = Color.argb(255, 213, 94, 88);
    public static final int colorVal = Color.argb(255, 243, 172, 75);
    public static final int colorMsg = Color.argb(255, 173, 159, 130);
    public static final int colorErr = Color.argb(255, 126, 182, 241);
    public static final int colorOk = Color.argb(255, 65, 80, 163);
    public static Drawable selectableBackground;
    /**
     * Maps a drawable's short resource name, the text after the last slash of its full resource
     * name, to an IconEntry for a file in the theme. load clears it; getDrawable,
     * decodeResourceBitmap and buildActionDrawable read it, and as a ConcurrentHashMap it needs no
     * extra locking for that.
     */
    public static final ConcurrentHashMap resourceCache;
    public static final HashMap colorCache;
    /**
     * Guards typedValueCache, a one-slot pool: obtainTypedValue empties the slot and
     * releaseTypedValue fills it only when it is empty.
     */
    public static final Object lock;
    public static TypedValue typedValueCache;

    static {
        // Resolves the platform selectableItemBackground once from the app context; any Throwable
        // leaves it null, and the bar and tab getters then hand null to createStateList as the
        // pressed drawable, which adds no pressed or focused state.
        try {
            int[] attrs = {android.R.attr.selectableItemBackground};
            TypedArray style = AppContext.context.obtainStyledAttributes(attrs);
            selectableBackground = style.getDrawable(0);
            // The TypedArray must be recycled once the drawable has been taken from it.
            style.recycle();
        } catch (Throwable e) {
            selectableBackground = null;
        }
        resourceCache = new ConcurrentHashMap<>();
        colorCache = new HashMap<>();
        lock = new Object();
        typedValueCache = new TypedValue();
    }

    /**
     * Rebuilds all theme state; it must run before the getters and again after any theme, skin or
     * night-mode change, because every cached drawable is cleared first. Reading properties.xml is
     * all or nothing: any failure closes the stream, leaves options null and returns early, which
     * skips every flag, colour and font below, so those keep their previous values while
     * highlightListItem, transparent, resultColor and folderTint stay null.
     */
    public static void load() {
        InputStream stream = null;
        options = null;
        skinAuthor = null;
        skinName = null;
        solidColorIcons = false;
        thumbRadius = 0.0F;
        // Clearing first means a drawable built for the previous theme is rebuilt by the next
        // getter call rather than reused.
        resourceCache.clear();
        resetCaches();
        highlightListItem = null;
        transparent = null;
        resultColor = null;
        folderTint = null;
        Context activity = AppContext.mainActivity;
        // Uses the main activity's resources when one is set and the application context's
        // otherwise; a null Resources leaves configuration null and the mode counts as day.
        Resources resources = (activity == null ? AppContext.context : activity).getResources();
        Configuration configuration;
        if (resources != null) {
            configuration = resources.getConfiguration();
        } else {
            configuration = null;
        }
        // 0x30 masks the night-mode bits of Configuration.uiMode and 32 (0x20) is the night-yes
        // value of that field.
        nightMode = configuration != null && (configuration.uiMode & 0x30) == 32;
        AppLogger.debugFormat("SKINS", "INIT", nightMode ? "MODE: NIGHT" : "MODE: DEFAULT");
        try {
            properties = new Properties();
            FileEntry7 propertiesItem;
            // Three sources in order: properties.xml inside a theme directory, the theme path
            // opened as a zip archive, and otherwise the bundled asset of the same name.
            if (SdFileSystem.exists(getThemeDir())) {
                if (getThemeDir().isDirectory()) {
                    File file = new File(getThemeDir(), "properties.xml");
                    if (file.exists()) {
                        propertiesItem = SdFileSystem.fromFile(file);
                    } else {
                        propertiesItem = null;
                    }
                } else {
                    try {
                        // Registers the path as a zip before opening it; any failure, including an
                        // archive without properties.xml, counts as no theme.
                        EncryptionChecker.putAlias(getThemeDir().getPath(), "zip");
                        propertiesItem = EncryptionChecker.open(getThemeDir().getPath(), null, true, true)
                                .getItem(StringUtils.joinPath(getThemeDir().getPath(), "properties.xml"));
                    } catch (Throwable e) {
                        propertiesItem = null;
                    }
                }
            } else {
                propertiesItem = null;
            }
            // options becomes the file system holding properties.xml, so later themed lookups read
            // from the same directory or archive.
            if (propertiesItem != null) {
                AbstractFileSystem fileSystem = propertiesItem.getFileSystem();
                options = fileSystem;
                if (fileSystem instanceof SdFileSystem) {
                    // Local files are read by path; any other file system, such as the archive,
                    // streams the entry through openStream.
                    stream = new FileInputStream(propertiesItem.path);
                } else {
                    stream = fileSystem.openStream(propertiesItem, 0L);
                }
            } else {
                options = null;
                // No theme: the asset copy is used and options stays null, so themed-file lookups
                // are skipped. If the asset is absent the stream is null, loadFromXML throws, and
                // load takes the early return.
                stream = openThemeStream("properties.xml", true);
            }
            properties.loadFromXML(stream);
        } catch (Throwable e) {
            IoUtils.closeQuietly(stream);
            options = null;
            return;
        }
        IoUtils.closeQuietly(stream);
        // Skin identity, icon mode, density and the drawable listing are read only when a theme
        // supplied the properties.
        if (options != null) {
            // getProperty lower-cases AUTHOR to author, while title is read directly and is
            // already lower case.
            skinAuthor = getProperty("AUTHOR", "");
            skinName = properties.getProperty("title", "");
            solidColorIcons = AppContext.parseBoolean(properties.getProperty("solid_color_icons", "false"));
            appDensity = AppContext.parseInt(-1, properties.getProperty("density", "320"));
            try {
                parserFactory = XmlPullParserFactory.newInstance();
                // Lists theme/drawable: a local directory through MixBox.ls wrapped in a
                // VisitorAdapter, an archive through its file system's list. A local listing error
                // is logged and any other error is ignored, and neither stops load.
                String drawablePath = StringUtils.joinPath(getThemeDir().getPath(), "drawable");
                FileVisitor visitor = new FileVisitor(drawablePath, (byte) 4);
                AbstractFileSystem fileSystem = options;
                if (fileSystem instanceof SdFileSystem) {
                    try {
                        MixBox.ls(drawablePath, new VisitorAdapter(visitor, drawablePath, (byte) 13), false, true);
                    } catch (Throwable e) {
                        AppLogger.errorFormat("SKINS", "L", StringUtils.getStackTrace(e));
                    }
                } else {
                    fileSystem.list(drawablePath, visitor);
                }
            } catch (Throwable ignored) {
            }
        }
        // This depends on stored settings, not on the theme: a theme can be loaded while
        // skinEnabled is false and the reverse.
        skinEnabled = !StringUtils.isEmpty(AppImpl.storage.getSavedCustomized())
                || nightMode && !StringUtils.isEmpty(AppImpl.storage.getNightSkin());
        // Drops the cached skin value list so getSkinValue reloads it for the skin chosen now, for
        // example the night skin after switching to night mode.
        AppImpl.storage.skinValues = null;
        // From here each setting is taken from the skin value when skinEnabled and from the
        // property otherwise; an empty skin value does not fall back to the property here, unlike
        // in getColor.
        backgroundDim = AppContext.parseInt(100,
                skinEnabled ? getSkinValueByKey("BACKGROUND_DIM") : getProperty("BACKGROUND_DIM", "100"));
        try {
            // Prefixing "" turns a null skin value into the text null rather than passing null on.
            allCaps = AppContext.parseBoolean(skinEnabled ? "" + getSkinValueByKey("UPPERCASE_BUTTONS")
                    : getProperty("UPPERCASE_BUTTONS", "true"));
        } catch (Throwable ignored) {
        }
        menuOverlapAnchor = AppContext.parseBoolean(skinEnabled ? "" + getSkinValueByKey("MENU_OVERLAP_ANCHOR")
                : getProperty("MENU_OVERLAP_ANCHOR", "false"));
        if (skinEnabled) {
            String burgerAnimation = getSkinValueByKey("BURGER_CHECK_ANIMATION");
            // Any value other than false (in any case) or 0 turns the animation on, so an empty or
            // null skin value also turns it on.
            animatedDrawerIcon = !"false".equalsIgnoreCase(burgerAnimation) && !"0".equals(burgerAnimation);
        } else {
            animatedDrawerIcon = AppContext.parseBoolean(getProperty("BURGER_CHECK_ANIMATION", "true"));
        }
        if (DeviceInfo.isAtLeastS()) {
            if (Build.VERSION.SDK_INT >= 31) {
                if (!DeviceInfo.atLeastTiramisu()) {
                    DeviceSupport support = (DeviceSupport) DynamicColorDevices.byManufacturer
                            .get(Build.MANUFACTURER.toLowerCase());
                    if (support == null) {
                        support = (DeviceSupport) DynamicColorDevices.byBrand.get(Build.BRAND.toLowerCase());
                    }
                    if (support != null && support.isSupported()) {
                        DeviceInfo.isAtLeastS();
                    }
                } else {
                    DeviceInfo.isAtLeastS();
                }
            }
        }
        // Both dialog flags always come from the properties, even with a skin enabled, although
        // both names are also skin keys.
        dialogCloseInHeader = Boolean.parseBoolean(getProperty("DIALOG_CLOSE_IN_HEADER", "true"));
        dialogFooterRight = Boolean.parseBoolean(getProperty("DIALOG_FOOTER_RIGHT", "true"));
        // An explicit skin or property value wins; otherwise light status-bar icons are used when
        // TINT_STATUS_BAR is not dark. With no tint set, the #000000 fallback is dark, so the
        // default is false; a white tint gives true.
        String lightStatus = getSkinValueByKey("LIGHT_STATUS_BAR");
        boolean lightStatusDefault = !ColorMath.isDark(getColor("TINT_STATUS_BAR", "#000000"));
        if (skinEnabled) {
            if (StringUtils.isEmpty(lightStatus)) {
                lightStatus = String.valueOf(lightStatusDefault);
            }
        } else {
            lightStatus = getProperty("LIGHT_STATUS_BAR", String.valueOf(lightStatusDefault));
        }
        lightStatusBar = Boolean.parseBoolean(lightStatus);
        // Same rule as the status bar, using LIGHT_NAVIGATION_BAR and the TINT_NAVIGATION_BAR
        // colour for the default.
        String lightNavigation = getSkinValueByKey("LIGHT_NAVIGATION_BAR");
        boolean lightNavigationDefault = !ColorMath.isDark(getColor("TINT_NAVIGATION_BAR", "#000000"));
        if (skinEnabled) {
            if (StringUtils.isEmpty(lightNavigation)) {
                lightNavigation = String.valueOf(lightNavigationDefault);
            }
        } else {
            lightNavigation = getProperty("LIGHT_NAVIGATION_BAR", String.valueOf(lightNavigationDefault));
        }
        lightNavBar = Boolean.parseBoolean(lightNavigation);
        boldGridPrimary = Boolean.parseBoolean(skinEnabled ? "" + getSkinValueByKey("BOLD_GRID_PRIMARY_TEXT")
                : getProperty("BOLD_GRID_PRIMARY_TEXT", "false"));
        // These four drawables are rebuilt on every successful load and shared by every caller
        // that reads them; folderTint is TINT_FOLDER at 50 percent alpha and transparent is colour
        // 0.
        highlightListItem = new ColorDrawable(getColor("HIGHLIGHT_POPUP_LIST_ITEM", "#000000"));
        resultColor = new ColorDrawable(getColor("TINT_POPUP_CONTROLS_PRESSED", "#000000"));
        folderTint = new ColorDrawable(ColorMath.setAlphaPercent(getColor("TINT_FOLDER", "#000000"), 50));
        transparent = new ColorDrawable(0);
        // Default corner percentage: 35 on API 21 and later, 0 before.
        int defaultCorner;
        if (DeviceInfo.isAtLeastApi21()) {
            defaultCorner = 35;
        } else {
            defaultCorner = 0;
        }
        String corner;
        if (skinEnabled) {
            corner = "" + getSkinValueByKey("THUMB_ROUNDED_CORNER");
        } else {
            corner = getProperty("THUMB_ROUNDED_CORNER", "" + defaultCorner);
        }
        // A value of true passes 0 instead of defaultCorner as the first argument of
        // AppContext.parseInt. The percentage is clamped to 0..100 and divided by 200, so 35 gives
        // 0.175 and 100 gives 0.5.
        thumbRadius = AppContext.clamp(0, 100,
                AppContext.parseInt("true".equalsIgnoreCase(corner) ? 0 : defaultCorner, corner)) / 200.0F;
        // The bundled monospace font is loaded without a try, so a failure here propagates out of
        // load; it is also the fallback for FONT_HEX.
        monospaceTypeface = Typeface.createFromAsset(AppContext.context.getAssets(), "fonts/JetBrainsMono-Regular.ttf");
        Typeface defaultFace = defaultTypeface;
        primaryTypeface = loadFont("FONT_PRIMARY", defaultFace);
        secondaryTypeface = loadFont("FONT_SECONDARY", defaultFace);
        // No fallback for the editor font: customTypeface stays null when no skin or property font
        // is set or loading fails.
        customTypeface = loadFont("FONT_EDITOR", null);
        hexFont = loadFont("FONT_HEX", monospaceTypeface);
        typeface = loadFont("FONT_POPUP", defaultFace);
        titleTypeface = loadFont("FONT_TITLE", defaultFace);
        int pageColor = getColor("BG_PAGE", "#ffffff");
        // The shift is unsigned, so the alpha comes out as 0..255 and an opaque color gives 255.
        int pageAlpha = pageColor >>> 24;
        // True when the page colour is dark or its alpha is below 80; for example #40FFFFFF has
        // alpha 64 and sets it although white is light.
        lowAlphaBg = ColorMath.isDark(pageColor) || pageAlpha < 80 && pageAlpha != -1;
        // Needs DeviceInfo.isAtLeastM(), no dimming (backgroundDim of 100 or more) and a page
        // colour that is not dark.
        highContrast = DeviceInfo.isAtLeastM() && backgroundDim >= 100 && !ColorMath.isDark(pageColor);
    }

    /**
     * Pressed, focused and selected show highlightListItem; checked and the default state are
     * transparent. Each call returns a fresh copy so views do not share state, and before load has
     * built both colours they are null.
     */
    public static Drawable getPopupListItemBackground() {
        ColorDrawable normal = transparent;
        ColorDrawable pressed = highlightListItem;
        return copyDrawable(createStateList(normal, pressed, normal, pressed, false));
    }

    /**
     * Cached until resetCaches, and the same instance is returned to every caller, so a caller
     * that changes its bounds, level or filter affects the others.
     */
    public static Drawable getTabIndicatorDefault() {
        Drawable drawable = tabIndicatorDefault;
        if (drawable == null) {
            drawable = getDrawable(IconRes.tab_indicator_default, false, false);
            tabIndicatorDefault = drawable;
        }
        return drawable;
    }

    /**
     * Cached rounded highlight for a folder that has been visited; it is a plain GradientDrawable
     * shared by every caller.
     */
    public static Drawable getVisitedFolder() {
        if (visitedFolder == null) {
            visitedFolder = new GradientDrawable();
            String value;
            if (skinEnabled) {
                value = getSkinValueByKey("HIGHLIGHT_VISITED_FOLDER");
            } else {
                value = null;
            }
            int baseColor = -16777216;
            int fillColor;
            int strokeColor;
            if (!StringUtils.isEmpty(value)) {
                fillColor = ColorMath.parseColor(-16777216, value);
                // The unsigned shift gives 255 for an opaque color, so "#FF..." and, for example,
                // "#40..." (alpha 64 > 50) are both reduced to 15% alpha. Fill and stroke then
                // share that color.
                int alpha = fillColor >>> 24;
                if (alpha > 50 || alpha == -1) {
                    fillColor = ColorMath.setAlphaPercent(fillColor, 15);
                }
                strokeColor = fillColor;
            } else {
                // Without a skin colour the base is black, switched to white (-1) when the grid
                // item tint is dark or, when that tint is exactly white, when the page colour is
                // dark.
                int pageColor = getColor("BG_PAGE", "#ffffff");
                int itemColor = getColor("TINT_GRID_ITEM", "#ffffff");
                if (itemColor != -1 ? ColorMath.isDark(itemColor) : pageColor != -1 && ColorMath.isDark(pageColor)) {
                    baseColor = -1;
                }
                // White base: fill 10 percent and stroke 30 percent, or 20 and 40 when
                // backgroundDim is below 60; black base: fill 10 percent and no visible stroke.
                int fillAlpha = 10;
                int strokeAlpha;
                if (baseColor == -1) {
                    if (backgroundDim < 60) {
                        fillAlpha = 20;
                        strokeAlpha = 40;
                    } else {
                        strokeAlpha = 30;
                    }
                } else {
                    strokeAlpha = 0;
                }
                fillColor = ColorMath.setAlphaPercent(baseColor, fillAlpha);
                strokeColor = ColorMath.setAlphaPercent(baseColor, strokeAlpha);
            }
            visitedFolder.setColor(fillColor);
            // The stroke is half of DisplayUtils.size2 wide, in both branches.
            visitedFolder.setStroke(DisplayUtils.size2 / 2, strokeColor);
        }
        return visitedFolder;
    }

    /**
     * Tints in place with SRC_IN, so the colour takes over every pixel while the drawable's own
     * alpha keeps its shape; the same object is returned, or null for null. If setting the filter
     * throws, any filter is cleared and the untinted drawable is returned.
     */
    public static Drawable tintDrawable(int color, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            drawable.clearColorFilter();
        } catch (Throwable ignored) {
        }
        try {
            drawable.mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } catch (Throwable e) {
            try {
                drawable.clearColorFilter();
            } catch (Throwable ignored) {
            }
        }
        return drawable;
    }

    /**
     * Keys are lower-cased with the English locale so casing does not depend on the device
     * language; for example BG_PAGE reads the property bg_page.
     */
    public static String getProperty(String key, String fallback) {
        String normalizedKey = key.toLowerCase(Locale.ENGLISH);
        return properties.getProperty(normalizedKey, fallback);
    }

    /**
     * Goes through getColor, so a skin value wins over the property, then formats the result as
     * hex text with ColorMath.toHex.
     */
    public static String getStringColor(String key, String fallback) {
        return ColorMath.toHex(getColor(key, fallback), true, false);
    }

    /**
     * Cached until resetCaches; getDrawable first tries the theme's file for grid_item_bg_pressed
     * and tints it with HIGHLIGHT_GRID_ITEM.
     */
    public static Drawable getGridItemPressed() {
        Drawable drawable = gridPressed;
        if (drawable == null) {
            drawable = getDrawable(IconRes.grid_item_bg_pressed, false, false);
            gridPressed = drawable;
        }
        return drawable;
    }

    /**
     * Maps a resource id to the colour key that tints it and returns that key's colour text, not
     * the key name; null means leave the drawable untinted. skipSkin ignores the saved skin and
     * reads only the properties, popup gives sort and view icons the popup tint, and ids not
     * listed get null.
     */
    public static String getIconTintKey(int resId, boolean skipSkin, boolean popup) {
        String key = "TINT_BAR_MAIN_ICONS";
        if (resId == IconRes.button_tab_menu) {
            // The tab menu button takes the tab-bar tint only when the tab bar is separate;
            // otherwise it keeps the main-bar tint.
            if (AppImpl.storage.isTabBarSeparate()) {
                key = "TINT_BAR_TAB_ICONS";
            }
        } else if (resId == IconRes.button_sort_date_newer || resId == IconRes.button_sort_date_older
                || resId == IconRes.button_sort_name_az || resId == IconRes.button_sort_name_za
                || resId == IconRes.button_sort_size_bigger || resId == IconRes.button_sort_size_smaller
                || resId == IconRes.button_sort_type_asc || resId == IconRes.button_sort_type_desc
                || resId == IconRes.button_sort_shuffle || resId == IconRes.button_view_list_cleared
                || resId == IconRes.button_view_list || resId == IconRes.button_view_list_columned
                || resId == IconRes.button_view_list_detailed || resId == IconRes.button_view_grid_detailed
                || resId == IconRes.button_view_grid_large || resId == IconRes.button_view_grid_extra_large
                || resId == IconRes.icon_storage || resId == IconRes.icon_folder
                || resId == IconRes.icon_folder_opened || resId == IconRes.fingerprint) {
            // Outside popups these icons use the tools-bar tint when the tool bar is shown or no
            // main activity exists yet; otherwise they keep the main-bar tint.
            if (!popup) {
                BaseActivity activity = AppContext.mainActivity;
                if (activity == null || AppImpl.storage.isShowToolBar()) {
                    key = "TINT_BAR_TOOLS_ICONS";
                }
            } else {
                key = "TINT_POPUP_ICONS";
            }
        } else if (resId == IconRes.button_search || resId == IconRes.button_search_recursively
                || resId == IconRes.button_select_all || resId == IconRes.button_back_bottom_bar
                || resId == IconRes.button_add || resId == IconRes.button_servers
                || resId == IconRes.button_refresh || resId == IconRes.icon_find_match
                || resId == IconRes.icon_find_clear) {
            BaseActivity activity = AppContext.mainActivity;
            if (activity == null || AppImpl.storage.isShowToolBar()) {
                key = "TINT_BAR_TOOLS_ICONS";
            }
        } else if (resId == IconRes.button_overflow_main || resId == IconRes.button_save
                || resId == IconRes.button_undo || resId == IconRes.button_redo
                || resId == IconRes.button_tasks || resId == IconRes.button_bookmark_menu
                || resId == IconRes.button_clear || resId == IconRes.icon_bookmark
                || resId == IconRes.icon_filtered || resId == IconRes.icon_admin
                || resId == IconRes.sign_arrow_main_bar || resId == IconRes.button_back
                || resId == IconRes.button_burger || resId == IconRes.button_check) {
            // main bar icons keep TINT_BAR_MAIN_ICONS
        } else if (resId == IconRes.button_delete || resId == IconRes.button_copy
                || resId == IconRes.button_move || resId == IconRes.button_rename
                || resId == IconRes.button_overflow_action || resId == IconRes.button_replace
                || resId == IconRes.button_up || resId == IconRes.button_down
                || resId == IconRes.button_share || resId == IconRes.button_info
                || resId == IconRes.sign_arrow_action_bar) {
            key = "TINT_BAR_ACTION_ICONS";
        } else if (resId == IconRes.tab_indicator_selected) {
            key = "TINT_TAB_INDICATOR_SELECTED";
        } else if (resId == IconRes.tab_indicator_default) {
            key = "TINT_TAB_INDICATOR";
        } else if (resId == IconRes.page_separator) {
            key = "TINT_PAGE_SEPARATOR";
        } else if (resId == IconRes.btn_dialog_pressed || resId == IconRes.btn_check_on
                || resId == IconRes.btn_radio_on || resId == IconRes.edit_text_focused
                || resId == IconRes.spinner_pressed || resId == IconRes.toggle_pressed) {
            key = "TINT_POPUP_CONTROLS_PRESSED";
        } else if (resId == IconRes.icon_widget_server_off) {
            key = "TINT_WIDGET_OFF";
        } else if (resId == IconRes.icon_widget_server_on) {
            key = "TINT_WIDGET_ON";
        } else if (resId == IconRes.handle_left || resId == IconRes.handle_middle
                || resId == IconRes.handle_right || resId == IconRes.scroll_horizontal
                || resId == IconRes.scroll_thumb_grid || resId == IconRes.scroll_thumb_list
                || resId == IconRes.scroll_thumb_editor) {
            key = "TINT_SCROLL_THUMBS";
        } else if (resId == IconRes.icon_edit || resId == IconRes.icon_delete
                || resId == IconRes.icon_visible || resId == IconRes.icon_invisible
                || resId == IconRes.btn_dialog || resId == IconRes.btn_check_off
                || resId == IconRes.btn_radio_off || resId == IconRes.edit_text_default
                || resId == IconRes.spinner_default || resId == IconRes.toggle_default) {
            key = "TINT_POPUP_CONTROLS";
        } else if (resId == IconRes.icon_swipe_delete || resId == IconRes.icon_swipe_edit
                || resId == IconRes.icon_cancel || resId == IconRes.icon_arrow_up
                || resId == IconRes.icon_arrow_down || resId == IconRes.icon_arrow_left
                || resId == IconRes.icon_arrow_right || resId == IconRes.icon_drag_handle) {
            key = "TINT_POPUP_ICONS";
        } else if (resId == IconRes.folder) {
            key = "TINT_FOLDER";
        } else if (resId == IconRes.ntf_pause || resId == IconRes.ntf_resume || resId == IconRes.ntf_stop
                || resId == IconRes.ntf_next || resId == IconRes.ntf_prev || resId == IconRes.ntf_cancel
                || resId == IconRes.ntf_settings) {
            key = "TINT_NOTIFICATION_BUTTONS";
        } else if (resId == IconRes.icon_empty || resId == IconRes.bg_grid) {
            key = "TEXT_GRID_SECONDARY";
        } else if (resId == IconRes.file_icon_7z || resId == IconRes.file_icon_apk
                || resId == IconRes.file_icon_archive || resId == IconRes.file_icon_theme
                || resId == IconRes.file_icon_audio || resId == IconRes.file_icon_auto
                || resId == IconRes.file_icon_default || resId == IconRes.file_icon_doc
                || resId == IconRes.file_icon_encrypted || resId == IconRes.file_icon_epub
                || resId == IconRes.file_icon_excel || resId == IconRes.file_icon_font
                || resId == IconRes.file_icon_image || resId == IconRes.file_icon_key
                || resId == IconRes.file_icon_markup || resId == IconRes.file_icon_pdf
                || resId == IconRes.file_icon_playlist || resId == IconRes.file_icon_ppoint
                || resId == IconRes.file_icon_rar || resId == IconRes.file_icon_raw
                || resId == IconRes.file_icon_read || resId == IconRes.file_icon_script
                || resId == IconRes.file_icon_swf || resId == IconRes.file_icon_sym
                || resId == IconRes.file_icon_system || resId == IconRes.file_icon_torrent
                || resId == IconRes.file_icon_video) {
            key = "TINT_FILE";
        } else if (resId == IconRes.file_icon_drawer_all_files || resId == IconRes.file_icon_drawer_apps_all
                || resId == IconRes.file_icon_drawer_bt || resId == IconRes.file_icon_drawer_folder
                || resId == IconRes.file_icon_drawer_ftp || resId == IconRes.file_icon_drawer_root
                || resId == IconRes.file_icon_drawer_internal || resId == IconRes.file_icon_drawer_sd
                || resId == IconRes.file_icon_drawer_sftp || resId == IconRes.file_icon_drawer_smb
                || resId == IconRes.file_icon_drawer_trash || resId == IconRes.file_icon_drawer_usb
                || resId == IconRes.file_icon_drawer_webdav || resId == IconRes.file_icon_drawer_recent
                || resId == IconRes.file_icon_drawer_doc || resId == IconRes.file_icon_drawer_archive
                || resId == IconRes.file_icon_drawer_apk || resId == IconRes.file_icon_drawer_audio
                || resId == IconRes.file_icon_drawer_video || resId == IconRes.file_icon_drawer_image
                || resId == IconRes.whatsapp || resId == IconRes.telegram || resId == IconRes.twitter
                || resId == IconRes.instagram || resId == IconRes.net_backblaze
                || resId == IconRes.net_baidu || resId == IconRes.net_box || resId == IconRes.net_dropbox
                || resId == IconRes.net_forshared || resId == IconRes.net_forsync
                || resId == IconRes.net_gdrive || resId == IconRes.net_hidrive
                || resId == IconRes.net_hubic || resId == IconRes.net_idrive
                || resId == IconRes.net_mailru || resId == IconRes.net_mediafire
                || resId == IconRes.net_mega || resId == IconRes.net_meo || resId == IconRes.net_onedrive
                || resId == IconRes.net_pcloud || resId == IconRes.net_sugarsync
                || resId == IconRes.net_vdisk || resId == IconRes.net_yandex
                || resId == IconRes.net_dlna) {
            key = "TINT_ICON_BOOKMARK";
        } else if (resId == IconRes.sign_thumb_audio || resId == IconRes.sign_thumb_video
                || resId == IconRes.sign_thumb_pdf || resId == IconRes.sign_check
                || resId == IconRes.sign_audio || resId == IconRes.sign_image
                || resId == IconRes.sign_video || resId == IconRes.sign_archive
                || resId == IconRes.sign_apk || resId == IconRes.sign_document
                || resId == IconRes.sign_pin || resId == IconRes.sign_bookmark
                || resId == IconRes.sign_lock || resId == IconRes.sign_sym
                || resId == IconRes.sign_encfs) {
            key = "TINT_ICON_SIGNS";
        } else if (resId == IconRes.grid_column_divider) {
            key = "TINT_DIVIDER_FILES";
        } else if (resId == IconRes.popup_list_divider) {
            key = "TINT_DIVIDER_POPUP_LIST";
        } else if (resId == IconRes.page_section_divider) {
            key = "TINT_DIVIDER_SETTINGS";
        } else if (resId == IconRes.bg_popup || resId == IconRes.bg_dialog_body
                || resId == IconRes.bg_dialog_header || resId == IconRes.bg_dialog_footer) {
            key = "TINT_POPUP_BG";
        } else if (resId == IconRes.grid_item_bg_default) {
            key = "TINT_GRID_ITEM";
        } else if (resId == IconRes.grid_item_bg_pressed) {
            key = "HIGHLIGHT_GRID_ITEM";
        } else if (resId == IconRes.progress_track || resId == IconRes.scroll_track_grid) {
            key = "TINT_PROGRESS_TRACK";
        } else if (resId == IconRes.progress_handle || resId == IconRes.progress_front) {
            key = "TINT_PROGRESS_BAR";
        } else {
            key = null;
        }
        if (key != null) {
            String value;
            if (!skipSkin) {
                value = getSkinValueByKey(key);
                boolean bookmark = key.equals("TINT_ICON_BOOKMARK");
                // For file and bookmark icons, and for the folder icon when a theme is loaded, the
                // skin tint is dropped unless solidColorIcons is set; it is also dropped when it
                // equals one of the two listed colour texts or the text true or false. The
                // property tint then applies instead.
                if ((key.equals("TINT_FILE") || options != null && key.equals("TINT_FOLDER") || bookmark)
                        && (!solidColorIcons || "#FF818181".equals(value) || "#FF9AA0A6".equals(value)
                                || "true".equals(value) || "false".equals(value))) {
                    value = null;
                }
                // Bookmark icons can take skin slot 99, which has no key name; it is used only
                // when it starts with # and has 7 or 9 characters. A value of the right length
                // that Color.parseColor rejects clears the tint, so the property decides.
                if (bookmark) {
                    String customColor = getSkinValue(99);
                    if (!StringUtils.isEmpty(customColor) && customColor.startsWith("#")
                            && (customColor.length() == 9 || customColor.length() == 7)) {
                        try {
                            Color.parseColor(customColor);
                            value = customColor;
                        } catch (Throwable e) {
                            value = null;
                        }
                    }
                }
            } else {
                value = null;
            }
            // An empty skin value falls back to the theme property of the same key, which may
            // itself be null and leave the icon untinted.
            return StringUtils.isEmpty(value) ? getProperty(key, null) : value;
        }
        return null;
    }

    /**
     * With a theme loaded that lacks this file, fallbackTransparent makes getDrawable return the
     * transparent drawable rather than the bundled shadow.
     */
    public static Drawable getBarShadowBottom() {
        Drawable drawable = barShadowBottom;
        if (drawable == null) {
            drawable = getDrawable(IconRes.bar_shadow_bottom, true, false);
            barShadowBottom = drawable;
        }
        return drawable;
    }

    public static Drawable panelDrawable;

    /** The panel drawn behind titles laid over thumbnails: the page colour, partly see-through. */
    public static Drawable getPanelDrawable() {
        if (panelDrawable == null) {
            // Built once from BG_PAGE and kept until resetCaches clears panelDrawable, so a
            // changed page colour shows only after load.
            panelDrawable = new android.graphics.drawable.ColorDrawable(ColorMath.withAlpha(getColor("BG_PAGE", "#ffffff"), 200));
        }
        return panelDrawable;
    }

    /**
     * Cached until resetCaches; without a skin its tint comes from the TEXT_GRID_SECONDARY
     * property.
     */
    public static Drawable getGridIconEmpty() {
        Drawable drawable = iconEmpty;
        if (drawable == null) {
            drawable = getDrawable(IconRes.icon_empty, false, false);
            iconEmpty = drawable;
        }
        return drawable;
    }

    /**
     * A skin value is a font file path used as is, and a failure there falls through to the
     * property. A property value is tried first as a path under the theme directory when a theme
     * is loaded and the file exists, otherwise as an asset path; failure there returns fallback.
     */
    public static Typeface loadFont(String key, Typeface fallback) {
        if (skinEnabled) {
            String skinPath = getSkinValueByKey(key);
            if (!StringUtils.isEmpty(skinPath)) {
                try {
                    return Typeface.createFromFile(skinPath);
                } catch (Throwable ignored) {
                }
            }
        }
        String fontPath = getProperty(key, null);
        if (!StringUtils.isEmpty(fontPath)) {
            try {
                if (options != null) {
                    File file = new File(getThemeDir(), fontPath);
                    if (file.exists()) {
                        return Typeface.createFromFile(file);
                    }
                }
                return Typeface.createFromAsset(AppContext.context.getAssets(), fontPath);
            } catch (Throwable e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static int resolveColor(String colorValue) {
        if (colorValue.startsWith("@android:color/")) {
            HashMap cache = colorCache;
            Integer cachedColor;
            synchronized (cache) {
                cachedColor = (Integer) cache.get(colorValue);
            }
            // A lookup that throws or finds id 0 is cached as 0, so later calls skip the
            // reflection but still call Diagnostics.markMissing and return 0, fully transparent; a
            // system colour whose value is 0 is handled the same way.
            if (cachedColor == null) {
                try {
                    int resourceId = R.color.class.getField(colorValue.substring(15)).getInt(null);
                    if (resourceId != 0) {
                        cachedColor = Resources.getSystem().getColor(resourceId);
                        synchronized (cache) {
                            cache.put(colorValue, cachedColor);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            if (cachedColor != null && cachedColor.intValue() != 0) {
                return cachedColor;
            }
            synchronized (cache) {
                cache.put(colorValue, 0);
            }
            Diagnostics.markMissing();
            return 0;
        }
        return Color.parseColor(colorValue);
    }

    /**
     * Layers the background, inset by DisplayUtils.size2 at top and bottom, under the foreground
     * clipped from the left: gravity 3 is Gravity.LEFT and orientation 1 is
     * ClipDrawable.HORIZONTAL. A ClipDrawable starts at level 0 and shows nothing until the caller
     * sets a level between 0 and 10000.
     */
    public static LayerDrawable createSeparatorLayer(Drawable foreground, Drawable background) {
        int inset = DisplayUtils.size2;
        Drawable[] layers = {new InsetDrawable(background, 0, inset, 0, inset), new ClipDrawable(foreground, 3, 1)};
        return new LayerDrawable(layers);
    }

    /**
     * Null or empty colour text returns the drawable untouched; otherwise exceptions from
     * resolveColor reach the caller.
     */
    public static Drawable tintIfSet(Drawable drawable, String colorValue) {
        return !StringUtils.isEmpty(colorValue) ? tintDrawable(resolveColor(colorValue), drawable) : drawable;
    }

    /**
     * A BG_BAR_MAIN colour in the skin or properties makes this a solid ColorDrawable; it is
     * cached until resetCaches.
     */
    public static Drawable getBarMain() {
        Drawable drawable = barMain;
        if (drawable == null) {
            drawable = getDrawable(IconRes.bar_main, true, false);
            barMain = drawable;
        }
        return drawable;
    }

    /**
     * Puts a TypedValue back into the one-slot pool; when the slot is already full the value is
     * dropped.
     */
    public static void releaseTypedValue(TypedValue value) {
        synchronized (lock) {
            if (typedValueCache == null) {
                typedValueCache = value;
            }
        }
    }

    /**
     * Shape 0 is GradientDrawable.RECTANGLE and the eight radii are x and y for the four corners,
     * all four times DisplayUtils.padding. The template is cached with the colour read at that
     * time, and each call returns a copy.
     */
    public static Drawable getScrollThumb() {
        if (scrollThumb == null) {
            (scrollThumb = new GradientDrawable()).setShape(0);
            float radius = DisplayUtils.padding * 4;
            scrollThumb.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            scrollThumb.setColor(getColor("TINT_SCROLL_THUMBS", "#000000"));
        }
        return copyDrawable(scrollThumb);
    }

    /**
     * Takes the pooled value, leaving the slot empty, or allocates a new one; pair it with
     * releaseTypedValue. A pooled value still holds the fields from its last use, so callers set
     * what they need, as loadThemeDrawable does with density.
     */
    public static TypedValue obtainTypedValue() {
        TypedValue value;
        synchronized (lock) {
            value = typedValueCache;
            if (value != null) {
                typedValueCache = null;
            }
        }
        if (value == null) {
            return new TypedValue();
        }
        return value;
    }

    /**
     * Pads the caller's list in place to 100 entries with empty strings, joins them with commas,
     * encodes the text with SkinCodec and prefixes #; a null list gives null. parseSkinValues
     * splits on commas, so a value containing a comma would spill into the following slots.
     */
    public static String encodeSkinValues(List values) {
        while (values != null && values.size() < 100) {
            values.add("");
        }
        String joined;
        if (values == null) {
            joined = null;
        } else {
            joined = TextUtils.join(",", values);
        }
        return !StringUtils.isEmpty(joined) ? "#".concat(SkinCodec.encode(joined)) : joined;
    }

    /**
     * Cached until resetCaches; getDrawable tints it with TINT_TAB_INDICATOR_SELECTED.
     */
    public static Drawable getTabIndicatorSelected() {
        Drawable drawable = tabIndicatorSelected;
        if (drawable == null) {
            drawable = getDrawable(IconRes.tab_indicator_selected, false, false);
            tabIndicatorSelected = drawable;
        }
        return drawable;
    }

    /**
     * With a theme loaded but no frame_icons file this is the transparent drawable, because
     * fallbackTransparent is true.
     */
    public static Drawable getFrameIcons() {
        Drawable drawable = frameIcons;
        if (drawable == null) {
            drawable = getDrawable(IconRes.frame_icons, true, false);
            frameIcons = drawable;
        }
        return drawable;
    }

    /**
     * Same lookup as getBarShadowBottom, for the top shadow.
     */
    public static Drawable getBarShadowTop() {
        Drawable drawable = shadowTop;
        if (drawable == null) {
            drawable = getDrawable(IconRes.bar_shadow_top, true, false);
            shadowTop = drawable;
        }
        return drawable;
    }

    /**
     * A BG_BAR_ACTION colour in the skin or properties makes this a solid ColorDrawable; cached
     * until resetCaches.
     */
    public static Drawable getBarAction() {
        Drawable drawable = barAction;
        if (drawable == null) {
            drawable = getDrawable(IconRes.bar_action, true, false);
            barAction = drawable;
        }
        return drawable;
    }

    /**
     * TEXT_LINK for the default state and TEXT_LINK_PRESSED for pressed, focused, checked and
     * selected; a new list is built on each call.
     */
    public static ColorStateList getLinkColors() {
        int normal = getColor("TEXT_LINK", "#000000");
        int pressed = getColor("TEXT_LINK_PRESSED", "#000000");
        return createColorStates(normal, pressed, pressed, pressed, pressed);
    }

    /**
     * ColorStateList uses the first entry whose states match, so the order is pressed, focused,
     * checked, selected, then the empty default; a view both checked and selected shows the
     * checked colour.
     */
    public static ColorStateList createColorStates(int normal, int pressed, int focused, int selected, int checked) {
        int[] defaultState = new int[0];
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_focused},
                {android.R.attr.state_checked}, {android.R.attr.state_selected}, defaultState};
        int[] colors = {pressed, focused, checked, selected, normal};
        return new ColorStateList(states, colors);
    }

    /**
     * Returns a new array on each call; keys is a fixed list built from it when the class
     * initialises.
     */
    public static String[] getSkinKeys() {
        return new String[]{"DATE_MODIFIED", "BACKGROUND_DIM", "BOLD_GRID_PRIMARY_TEXT", "UPPERCASE_BUTTONS",
                "HIGHLIGHT_BAR_MAIN_BUTTONS", "HIGHLIGHT_BAR_ACTION_BUTTONS", "HIGHLIGHT_BAR_TAB_BUTTONS",
                "HIGHLIGHT_BAR_TOOL_BUTTONS", "TEXT_GRID_PRIMARY", "TEXT_GRID_PRIMARY_INVERSE", "TEXT_GRID_SECONDARY",
                "TEXT_GRID_SECONDARY_INVERSE", "TEXT_BAR_MAIN_PRIMARY", "TEXT_BAR_TAB_DEFAULT",
                "TEXT_BAR_MAIN_SECONDARY", "TEXT_BAR_TAB_SELECTED", "SYNTAX_KEYWORD", "SYNTAX_COMMENT", "SYNTAX_STRING",
                "SYNTAX_SYMBOL", "SYNTAX_ATTR", "SYNTAX_ATTR_VALUE", "TEXT_EDIT_BOX", "TEXT_EDIT_BOX_HINT",
                "TEXT_FILTER_BOX", "TEXT_FILTER_BOX_HINT", "TEXT_LINK", "TEXT_LINK_PRESSED", "TEXT_POPUP_HEADER",
                "TEXT_BUTTON", "TEXT_BUTTON_INVERSE", "TEXT_POPUP_PRIMARY", "TEXT_POPUP_PRIMARY_INVERSE",
                "TEXT_POPUP_SECONDARY", "TEXT_POPUP_SECONDARY_INVERSE", "HIGHLIGHT_POPUP_LIST_ITEM", "BG_COLOR_PLAYER",
                "TEXT_SCROLL_OVERLAY", "FONT_PRIMARY", "FONT_SECONDARY", "FONT_EDITOR", "FULLSCREEN",
                "MENU_OVERLAP_ANCHOR", "BG_BAR_MAIN", "BG_BAR_TOOLS", "BG_BAR_ACTION", "FONT_HEX", "FONT_POPUP",
                "FONT_TITLE", "TEXT_BREADCRUMB", "TEXT_BREADCRUMB_SELECTED", "TINT_BAR_MAIN_ICONS",
                "TINT_BAR_TOOLS_ICONS", "TINT_BAR_ACTION_ICONS", "TINT_TAB_INDICATOR_SELECTED", "TINT_PAGE_SEPARATOR",
                "TINT_SCROLL_THUMBS", "TINT_POPUP_CONTROLS", "TINT_POPUP_CONTROLS_PRESSED", "TINT_FOLDER",
                "TINT_ICON_SIGNS", "TINT_FILE", "TINT_POPUP_ICONS", "BURGER_CHECK_ANIMATION", "RESERVED3",
                "TINT_NOTIFICATION_BUTTONS", "TINT_DIVIDER_FILES", "TEXT_GRID_TERTIARY", "TEXT_GRID_TERTIARY_INVERSE",
                "TINT_DIVIDER_POPUP_LIST", "TINT_DIVIDER_SETTINGS", "DIALOG_CLOSE_IN_HEADER", "DIALOG_FOOTER_RIGHT",
                "TINT_GRID_ITEM", "HIGHLIGHT_GRID_ITEM", "THUMB_ROUNDED_CORNER", "DYNAMIC_COLORS", "BG_PAGE",
                "TINT_PROGRESS_TRACK", "TINT_PROGRESS_BAR", "TINT_ICON_BOOKMARK", "TINT_POPUP_BG", "LIGHT_STATUS_BAR",
                "LIGHT_NAVIGATION_BAR", "RESERVED8", "RESERVED9", "RESERVED10", "RESERVED11", "RESERVED12",
                "BG_BAR_TAB", "HIGHLIGHT_VISITED_FOLDER", "TINT_BAR_TAB_ICONS", "TEXT_EDIT_SELECTION_BACKGROUND",
                "TEXT_EDIT_SELECTION_FOREGROUND", "TINT_TAB_INDICATOR", "TINT_STATUS_BAR", "TINT_NAVIGATION_BAR",
                "TINT_WIDGET_OFF", "TINT_WIDGET_ON"};
    }

    /**
     * With a theme loaded that lacks the file, this is the transparent drawable; otherwise it is
     * tinted with TINT_DIVIDER_FILES.
     */
    public static Drawable getGridDivider() {
        Drawable drawable = gridDivider;
        if (drawable == null) {
            drawable = getDrawable(IconRes.grid_column_divider, true, false);
            gridDivider = drawable;
        }
        return drawable;
    }

    /**
     * Retried on every call while null; a failure is logged and null is returned.
     */
    public static File getThemeDir() {
        if (themeDir == null) {
            try {
                themeDir = StorageUtils2.getFilesFile("theme");
            } catch (Throwable e) {
                AppLogger.errorFormat("SKINS", "WHY", StringUtils.getStackTrace(e));
            }
        }
        return themeDir;
    }

    /**
     * Adds states in match order: pressed and focused share one drawable, then checked, selected,
     * and normal as the catch-all for every other state; a null drawable skips its states.
     * selector true builds a SelectorDrawable, which copyDrawable copies through its own copy
     * method.
     */
    public static StateListDrawable createStateList(Drawable normal, Drawable pressed, Drawable checked,
            Drawable selected, boolean selector) {
        StateListDrawable stateList;
        if (selector) {
            stateList = new SelectorDrawable(0);
        } else {
            stateList = new StateListDrawable();
        }
        if (pressed != null) {
            stateList.addState(new int[]{android.R.attr.state_pressed}, pressed);
            stateList.addState(new int[]{android.R.attr.state_focused}, pressed);
        }
        if (checked != null) {
            stateList.addState(new int[]{android.R.attr.state_checked}, checked);
        }
        if (selected != null) {
            stateList.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        stateList.addState(new int[0], normal);
        return stateList;
    }

    /**
     * With a theme loaded, decodes the file from resourceCache when there is one; otherwise it
     * decodes the bundled resource. Both paths tint with the key for resId, ignoring the skin when
     * no skin is active, and inDensity is set to appDensity for both. themedOnly returns null when
     * the theme lacks the file, but an exception in the themed path falls through to the bundled
     * resource even then.
     */
    public static Bitmap decodeResourceBitmap(int resId, BitmapFactory.Options options, boolean themedOnly) {
        if (resId <= 0) {
            return null;
        }
        if (options != null) {
            options.inDensity = appDensity;
        }
        Resources resources = AppContext.context.getResources();
        if (ThemeUtils.options != null) {
            try {
                String resourceName = resources.getResourceName(resId);
                String iconName = resourceName.substring(resourceName.lastIndexOf("/") + 1);
                IconEntry iconEntry = (IconEntry) resourceCache.get(iconName);
                if (iconEntry != null) {
                    Bitmap themedBitmap = BitmapFactory.decodeFile(iconEntry.label, options);
                    String tint = getIconTintKey(resId, !skinEnabled, false);
                    if (!StringUtils.isEmpty(tint)) {
                        try {
                            themedBitmap = ImageUtils.applyColorFilter(themedBitmap, resolveColor(tint));
                        } catch (Throwable ignored) {
                        }
                    }
                    return themedBitmap;
                }
                if (themedOnly) {
                    return null;
                }
            } catch (Throwable ignored) {
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(AppContext.context.getResources(), resId, options);
        String tint = getIconTintKey(resId, !skinEnabled, false);
        if (!StringUtils.isEmpty(tint)) {
            try {
                bitmap = ImageUtils.applyColorFilter(bitmap, resolveColor(tint));
            } catch (Throwable ignored) {
            }
        }
        return bitmap;
    }

    /**
     * With copy a mutated copy is tinted and the original stays untouched; copy also serves as the
     * popup flag for getIconTintKey. Without a tint key any colour filter is cleared, which also
     * removes a tint set earlier on the same shared drawable.
     */
    public static Drawable applyTint(int resId, Drawable drawable, boolean copy) {
        if (copy) {
            drawable = copyDrawable(drawable.mutate());
        }
        String tint = getIconTintKey(resId, !skinEnabled, copy);
        if (!StringUtils.isEmpty(tint)) {
            tintIfSet(drawable, tint);
            return drawable;
        }
        try {
            drawable.clearColorFilter();
        } catch (Throwable ignored) {
        }
        return drawable;
    }

    /**
     * Clears every lazily built drawable, colour list and counter so the next getter rebuilds it
     * from the current theme; a new cache field must be cleared here or in clearCallerCaches, or
     * it keeps the old theme's look after load.
     */
    public static void resetCaches() {
        listInt = 0;
        mapInt = 0;
        setInt = 0;
        viewInt = 0;
        contextInt = 0;
        intentInt = 0;
        postDrawable = null;
        getDrawableCache = null;
        visitedFolder = null;
        gridPressed = null;
        runDrawable = null;
        waitDrawable = null;
        syncDrawable = null;
        oldDrawable = null;
        curDrawable = null;
        topDrawable = null;
        botDrawable = null;
        midDrawable = null;
        endDrawable = null;
        anyDrawable = null;
        allDrawable = null;
        bitDrawable = null;
        rawDrawable = null;
        bufDrawable = null;
        newDrawable = null;
        nxtDrawable = null;
        workColors = null;
        callColors = null;
        nodeColors = null;
        linkColors = null;
        stateColors = null;
        scrollThumb = null;
        checkState = null;
        falseState = null;
        barButtonAlt = null;
        barButton = null;
        toolButton = null;
        systemState = null;
        iconEmpty = null;
        gridDivider = null;
        tabIndicatorSelected = null;
        tabIndicatorDefault = null;
        barMain = null;
        barAction = null;
        toolsBar = null;
        baseDrawable = null;
        frameIcons = null;
        initDrawable = null;
        execDrawable = null;
        loadDrawable = null;
        saveDrawable = null;
        fileDrawable = null;
        pathState = null;
        shadowTop = null;
        barShadowBottom = null;
        tokenDrawable = null;
        urlDrawable = null;
        apiDrawable = null;
        panelDrawable = null;
        clearCallerCaches();
    }

    /**
     * A SelectorDrawable uses its own copy; any other drawable gets a new instance from its
     * constant state, mutated so state changes do not spread between copies. A drawable without
     * constant state, or null, is returned as is, so callers then share that instance.
     */
    public static Drawable copyDrawable(Drawable drawable) {
        if (drawable instanceof SelectorDrawable) {
            return ((SelectorDrawable) drawable).copy();
        }
        if (drawable != null) {
            Drawable.ConstantState constantState = drawable.getConstantState();
            if (constantState != null) {
                drawable = constantState.newDrawable().mutate();
            }
        }
        return drawable;
    }

    public static int getColor(String key, String fallback) {
        if (skinEnabled) {
            String skinValue = getSkinValueByKey(key);
            if (!StringUtils.isEmpty(skinValue)) {
                try {
                    return resolveColor(skinValue);
                } catch (Throwable ignored) {
                }
            }
        }
        return ColorMath.parseColor(1001, getProperty(key, fallback));
    }

    /**
     * Reads animation elements below the parser's current depth until the closing end tag or
     * document end, adds each to parent when one is given, and returns the last one built at this
     * level, or null. All are built from attrs, the AttributeSet view of this parser, so each
     * reads the element the parser currently stands on. An unknown element throws
     * RuntimeException.
     */
    public static Animation parseAnimation(Context context, XmlPullParser parser, AnimationSet parent,
            AttributeSet attrs) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        Animation animation = null;
        while (true) {
            int next = parser.next();
            if (next == XmlPullParser.END_TAG && parser.getDepth() <= depth || next == XmlPullParser.END_DOCUMENT) {
                return animation;
            }
            if (next != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "rotate":
                    animation = new RotateAnimation(context, attrs);
                    break;
                // The nested set consumes its own children before this loop continues, so only
                // direct children reach parent.
                case "set": {
                    AnimationSet childSet = new AnimationSet(context, attrs);
                    animation = childSet;
                    parseAnimation(context, parser, childSet, attrs);
                    break;
                }
                case "alpha":
                    animation = new AlphaAnimation(context, attrs);
                    break;
                case "scale":
                    animation = new ScaleAnimation(context, attrs);
                    break;
                case "translate":
                    animation = new TranslateAnimation(context, attrs);
                    break;
                default:
                    throw new RuntimeException("Unknown animation name: " + parser.getName());
            }
            if (parent != null) {
                parent.addAnimation(animation);
            }
        }
    }

    /**
     * Decodes the themed file behind an entry once and caches it on the entry; the unlocked check
     * skips locking on hits and the check under the entry's lock keeps two threads from decoding
     * the same file. Cache hits return copies, but the call that decodes returns the cached
     * instance itself.
     */
    public static Drawable loadThemeDrawable(IconEntry iconEntry) {
        Drawable cached = iconEntry.icon;
        if (cached != null) {
            return copyDrawable(cached);
        }
        synchronized (iconEntry) {
            Drawable loaded = iconEntry.icon;
            if (loaded != null) {
                return copyDrawable(loaded);
            }
            TypedValue value = obtainTypedValue();
            InputStream inputStream = null;
            try {
                value.density = appDensity;
                AbstractFileSystem fileSystem = options;
                // Local themes are read by the entry's label path; any other file system streams
                // the entry's item.
                inputStream = fileSystem instanceof SdFileSystem ? new FileInputStream(iconEntry.label)
                        : fileSystem.openStream(iconEntry.item, 0L);
                byte[] data = IoUtils.readAllBytes(inputStream);
                IoUtils.closeQuietly(inputStream);
                Drawable drawable = null;
                // Decode order: .svg as a Picture at the icon size; a file ending /folder.9.png as
                // a raw nine-patch; then any .png, folder.9.png included when the first attempt
                // produced nothing. .xml and other extensions produce nothing.
                if (!iconEntry.label.endsWith(".xml")) {
                    if (iconEntry.label.endsWith(".svg")) {
                        int svgSize = DisplayUtils.iconSize;
                        Picture picture = ImageUtils.loadSvgPicture(new ByteStream(data), svgSize, svgSize);
                        if (picture != null) {
                            drawable = new PictureDrawable(picture);
                        }
                    } else if (iconEntry.label.endsWith("/folder.9.png")) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null) {
                                if (bitmap.getNinePatchChunk() == null) {
                                    // strip the 1px nine-patch border of an uncompiled image
                                    Bitmap cropped = null;
                                    if (!bitmap.isRecycled()) {
                                        try {
                                            // Example: a 50x40 source yields a 48x38 crop starting
                                            // at (1,1); the source is recycled only when
                                            // createBitmap returned a new bitmap.
                                            cropped = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2,
                                                    bitmap.getHeight() - 2);
                                            try {
                                                if (!cropped.equals(bitmap)) {
                                                    bitmap.recycle();
                                                }
                                            } catch (Throwable ignored) {
                                            }
                                        } catch (Throwable e) {
                                            cropped = null;
                                        }
                                    }
                                    drawable = new NinePatchEncoder(AppContext.context.getResources(), cropped)
                                            .toDrawable();
                                } else if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        } catch (Throwable e) {
                            AppLogger.errorTagged("SKINS", StringUtils.getStackTrace(e));
                            drawable = null;
                        }
                    }
                }
                // decodeResourceStream reads a compiled nine-patch chunk and its padding; a valid
                // chunk gives a NinePatchDrawable, any other bitmap a plain drawable.
                if (drawable == null && iconEntry.label.endsWith(".png")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDensity = appDensity;
                    Rect padding = new Rect();
                    Bitmap bitmap = BitmapFactory.decodeResourceStream(AppContext.context.getResources(), value,
                            new ByteStream(data), padding, options);
                    if (bitmap != null) {
                        byte[] chunk = bitmap.getNinePatchChunk();
                        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                            drawable = new NinePatchDrawable(AppContext.context.getResources(), bitmap, chunk,
                                    padding, iconEntry.label);
                        } else {
                            drawable = ViewUtils.toDrawable(bitmap);
                        }
                    }
                }
                // Null results are not cached, so the next call decodes the file again.
                if (drawable == null) {
                    return null;
                }
                iconEntry.icon = drawable;
                return drawable;
            } catch (Throwable e) {
                // Any error becomes Resources.NotFoundException, the type a missing bundled
                // resource also throws; finally still closes the stream and returns the TypedValue
                // to the pool.
                throw new Resources.NotFoundException();
            } finally {
                IoUtils.closeQuietly(inputStream);
                releaseTypedValue(value);
            }
        }
    }

    /**
     * Reads interpolator elements below the parser's current depth and returns the last one built,
     * or null. pathInterpolator yields nothing below API 21. Unlike parseAnimation, an unknown
     * name is logged and reported and ends parsing with null instead of throwing.
     */
    public static Interpolator parseInterpolator(Context context, XmlPullParser parser) throws IOException,
            XmlPullParserException {
        int depth = parser.getDepth();
        BaseInterpolator interpolator = null;
        while (true) {
            int next = parser.next();
            if (next == XmlPullParser.END_TAG && parser.getDepth() <= depth || next == XmlPullParser.END_DOCUMENT) {
                return (Interpolator) interpolator;
            }
            if (next != XmlPullParser.START_TAG) {
                continue;
            }
            AttributeSet attrs = Xml.asAttributeSet(parser);
            String name = parser.getName();
            switch (name) {
                case "pathInterpolator":
                    if (DeviceInfo.isAtLeastApi21()) {
                        interpolator = new PathInterpolator(context, attrs);
                    }
                    break;
                case "anticipateInterpolator":
                    interpolator = new AnticipateInterpolator(context, attrs);
                    break;
                case "linearInterpolator":
                    interpolator = new LinearInterpolator();
                    break;
                case "accelerateInterpolator":
                    interpolator = new AccelerateInterpolator(context, attrs);
                    break;
                case "bounceInterpolator":
                    interpolator = new BounceInterpolator();
                    break;
                case "overshootInterpolator":
                    interpolator = new OvershootInterpolator(context, attrs);
                    break;
                case "anticipateOvershootInterpolator":
                    interpolator = new AnticipateOvershootInterpolator(context, attrs);
                    break;
                case "decelerateInterpolator":
                    interpolator = new DecelerateInterpolator(context, attrs);
                    break;
                case "accelerateDecelerateInterpolator":
                    interpolator = new AccelerateDecelerateInterpolator();
                    break;
                case "cycleInterpolator":
                    interpolator = new CycleInterpolator(context, attrs);
                    break;
                default: {
                    String message = "Unknown interpolator name: " + parser.getName();
                    AppLogger.errorTagged("SKINS", message);
                    Diagnostics.report(message);
                    return null;
                }
            }
        }
    }

    /**
     * Decodes in SkinCodec's true mode first and keeps that result when it starts with a comma, is
     * shorter than 8 characters, or begins with eight digits; otherwise it decodes again in false
     * mode. The first slot is DATE_MODIFIED, so the check accepts a first value that is empty or
     * starts with eight digits.
     */
    public static String decodeSkinValues(String encoded) {
        String decoded = SkinCodec.decode(encoded, true);
        if (!decoded.startsWith(",") && decoded.length() >= 8 && !TextUtils.isDigitsOnly(decoded.substring(0, 8))) {
            return SkinCodec.decode(encoded, false);
        }
        return decoded;
    }

    /**
     * Takes getDrawable's result without copying and tints that object directly with the given
     * colour.
     */
    public static Drawable getTintedDrawable(int resId, int color) {
        return tintDrawable(color, getDrawable(resId, false, false));
    }

    /**
     * Resolves in three steps: a solid ColorDrawable when the id is a bar, page or pressed-button
     * background whose colour is set in the skin or properties; then, with a theme loaded, the
     * themed file named like the resource; then the bundled icon. fallbackTransparent returns the
     * tinted transparent drawable instead of the bundled icon when the theme lacks the file, and a
     * failing bundled lookup returns transparent.
     */
    public static Drawable getDrawable(int resId, boolean fallbackTransparent, boolean copy) {
        Drawable drawable = null;
        if (resId <= 0) {
            return null;
        }
        boolean skin = skinEnabled;
        String backgroundColorKey;
        if (resId == IconRes.bar_tab) {
            backgroundColorKey = "BG_BAR_TAB";
        } else if (resId == IconRes.bar_main) {
            backgroundColorKey = "BG_BAR_MAIN";
        } else if (resId == IconRes.bar_action || resId == IconRes.bar_bottom_actions) {
            backgroundColorKey = "BG_BAR_ACTION";
        } else if (resId == IconRes.bar_tools) {
            backgroundColorKey = "BG_BAR_TOOLS";
        } else if (resId == IconRes.bg_page) {
            backgroundColorKey = "BG_PAGE";
        } else if (resId == IconRes.bar_main_button_pressed) {
            backgroundColorKey = "HIGHLIGHT_BAR_MAIN_BUTTONS";
        } else if (resId == IconRes.bar_action_button_pressed) {
            backgroundColorKey = "HIGHLIGHT_BAR_ACTION_BUTTONS";
        } else if (resId == IconRes.bar_tool_button_pressed) {
            backgroundColorKey = "HIGHLIGHT_BAR_TOOL_BUTTONS";
        } else {
            backgroundColorKey = null;
        }
        // 1001 means no background color is set
        int backgroundColor = 1001;
        // The skin value wins only when skinEnabled and non-empty; otherwise the property of the
        // same key is tried.
        if (backgroundColorKey != null) {
            String backgroundSkinValue = skin ? getSkinValueByKey(backgroundColorKey) : null;
            if (StringUtils.isEmpty(backgroundSkinValue)) {
                backgroundSkinValue = getProperty(backgroundColorKey, null);
            }
            if (!StringUtils.isEmpty(backgroundSkinValue)) {
                backgroundColor = ColorMath.parseColor(1001, backgroundSkinValue);
            }
        }
        if (backgroundColor != 1001) {
            return new ColorDrawable(backgroundColor);
        }
        Resources resources = AppContext.context.getResources();
        if (options != null) {
            try {
                String resourceName = resources.getResourceName(resId);
                String iconName = resourceName.substring(resourceName.lastIndexOf('/') + 1);
                IconEntry iconEntry = (IconEntry) resourceCache.get(iconName);
                if (iconEntry != null) {
                    drawable = applyTint(resId, loadThemeDrawable(iconEntry), copy);
                    if (drawable != null) {
                        return drawable;
                    }
                }
                // Fallback chain when the theme lacks the file: internal to sd to root, and the
                // drawer doc, archive, apk, audio, video and image icons to the matching file
                // icons. Each step calls getDrawable again, so the target may itself be themed,
                // another fallback or bundled, and the result is then tinted with the original
                // id's key.
                if (resId == IconRes.file_icon_drawer_internal) {
                    drawable = getDrawable(IconRes.file_icon_drawer_sd, fallbackTransparent, copy);
                } else if (resId == IconRes.file_icon_drawer_sd) {
                    drawable = getDrawable(IconRes.file_icon_drawer_root, fallbackTransparent, copy);
                } else if (resId == IconRes.file_icon_drawer_doc) {
                    drawable = getDrawable(IconRes.file_icon_read, fallbackTransparent, copy);
                } else if (resId == IconRes.file_icon_drawer_archive) {
                    drawable = getDrawable(IconRes.file_icon_archive, fallbackTransparent, copy);
                } else if (resId == IconRes.file_icon_drawer_apk) {
                    drawable = getDrawable(IconRes.file_icon_apk, fallbackTransparent, copy);
                } else if (resId == IconRes.file_icon_drawer_audio) {
                    drawable = getDrawable(IconRes.file_icon_audio, fallbackTransparent, copy);
                } else if (resId == IconRes.file_icon_drawer_video) {
                    drawable = getDrawable(IconRes.file_icon_video, fallbackTransparent, copy);
                } else if (resId == IconRes.file_icon_drawer_image) {
                    drawable = getDrawable(IconRes.file_icon_image, fallbackTransparent, copy);
                } else if (fallbackTransparent) {
                    return applyTint(resId, transparent, copy);
                }
                if (drawable != null) {
                    return applyTint(resId, drawable, copy);
                }
            } catch (Throwable e) {
                AppLogger.errorTagged("SKINS", StringUtils.getStackTrace(e));
            }
        }
        // Also reached when the themed lookup threw, after the stack trace is logged.
        try {
            return applyTint(resId, ViewUtils.getIcon(resId), copy);
        } catch (Throwable e) {
            return transparent;
        }
    }

    /**
     * Formats the colour as hex text and builds the action drawable without a copy.
     */
    public static Drawable getActionDrawable(int resId, int color) {
        return buildActionDrawable(ColorMath.toHex(color, true, true), resId, false);
    }

    /**
     * Looks for a companion drawable named after the resource plus _pressed, in the theme when one
     * is loaded and among the bundled drawables otherwise. With none it returns the plain
     * drawable, tinted when colorValue is set; with one it returns a SelectorDrawable whose
     * pressed, focused and selected states show the untinted pressed image over the tinted normal
     * one. copy affects only the plain path, and any error returns transparent.
     */
    public static Drawable buildActionDrawable(String colorValue, int resId, boolean copy) {
        try {
            String pressedName = LocaleHelper.getResourceName(resId).concat("_pressed");
            Drawable pressed = transparent;
            if (!StringUtils.isEmpty(pressedName)) {
                try {
                    if (options != null) {
                        IconEntry iconEntry = (IconEntry) resourceCache.get(pressedName);
                        if (iconEntry != null) {
                            pressed = loadThemeDrawable(iconEntry);
                        }
                    } else {
                        int identifier = AppContext.context.getResources().getIdentifier(pressedName, "drawable",
                                AppContext.packageName());
                        if (identifier != 0) {
                            pressed = ViewUtils.getIcon(identifier);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            // transparent doubles as the not-found marker, so a pressed image that could not be
            // found or loaded leads to the plain path.
            if (pressed == transparent) {
                return !StringUtils.isEmpty(colorValue) ? tintIfSet(getDrawable(resId, false, copy), colorValue)
                        : getDrawable(resId, false, copy);
            }
            return createStateList(!StringUtils.isEmpty(colorValue)
                    ? tintIfSet(getDrawable(resId, false, false), colorValue)
                    : getDrawable(resId, false, false), pressed, null, pressed, true);
        } catch (Throwable e) {
            AppLogger.debugFormat("SKINS", "ACTION_DRAWABLE", StringUtils.getMessage(e));
            return transparent;
        }
    }

    /**
     * isAnimation selects parseAnimation or parseInterpolator, so the result is an Animation or an
     * Interpolator. With a theme loaded it reads anim/name.xml under the theme directory as UTF-8,
     * and any exception falls back to the bundled resource through AnimationUtils. A themed parse
     * that returns null, such as for an unknown interpolator, is returned as null.
     */
    public static Object loadAnimation(boolean isAnimation, int resId) {
        if (resId <= 0) {
            return null;
        }
        Resources resources = AppContext.context.getResources();
        if (options != null) {
            try {
                String resourceName = resources.getResourceName(resId);
                String animName = resourceName.substring(resourceName.lastIndexOf("/") + 1);
                File file = new File(getThemeDir(), "/anim/" + animName + ".xml");
                InputStream stream = null;
                try {
                    stream = SdFileSystem.openFile(file, 0L);
                    XmlPullParser parser = parserFactory.newPullParser();
                    parser.setInput(stream, Charsets.UTF_8.name());
                    if (isAnimation) {
                        return parseAnimation(AppContext.context, parser, null, Xml.asAttributeSet(parser));
                    }
                    return parseInterpolator(AppContext.context, parser);
                } finally {
                    IoUtils.closeQuietly(stream);
                }
            } catch (Throwable ignored) {
            }
        }
        return isAnimation ? AnimationUtils.loadAnimation(AppContext.context, resId)
                : AnimationUtils.loadInterpolator(AppContext.context, resId);
    }

    /**
     * Tries the theme's file first unless assetsOnly is set or no theme is loaded, then the asset
     * of the same name; returns null when neither opens. The caller owns the stream and must close
     * it.
     */
    public static InputStream openThemeStream(String name, boolean assetsOnly) {
        if (!assetsOnly && options != null) {
            try {
                File file = new File(getThemeDir(), name);
                if (file.exists()) {
                    return SdFileSystem.openFile(file, 0L);
                }
            } catch (Throwable ignored) {
            }
        }
        try {
            return AppContext.context.getAssets().open(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Cached state list: bar_button by default and, when pressed or focused, either the platform
     * ripple background or bar_action_button_pressed, which getDrawable turns into a colour when
     * HIGHLIGHT_BAR_ACTION_BUTTONS is set. Each caller gets its own copy, and the ripple setting
     * is read only when the cache is built.
     */
    public static Drawable getBarButton() {
        StateListDrawable drawable = barButton;
        if (drawable == null) {
            drawable = createStateList(getDrawable(IconRes.bar_button, false, false),
                    AppImpl.storage.useSystemRipple() ? selectableBackground
                            : getDrawable(IconRes.bar_action_button_pressed, true, false),
                    null, null, false);
            barButton = drawable;
        }
        return copyDrawable(drawable);
    }

    /**
     * Same as getBarButton, with the main-bar pressed highlight and its own cache field.
     */
    public static Drawable getBarButtonMain() {
        StateListDrawable drawable = barButtonAlt;
        if (drawable == null) {
            drawable = createStateList(getDrawable(IconRes.bar_button, false, false),
                    AppImpl.storage.useSystemRipple() ? selectableBackground
                            : getDrawable(IconRes.bar_main_button_pressed, true, false),
                    null, null, false);
            barButtonAlt = drawable;
        }
        return copyDrawable(drawable);
    }

    /**
     * Not cached. withBackground makes bar_tab the default state; the pressed state is the
     * HIGHLIGHT_BAR_TAB_BUTTONS colour, or with the system ripple the platform background when
     * there is no bar background and bar_tab itself otherwise. Example: ripple on and
     * withBackground false gives no default drawable and the ripple for pressed.
     */
    public static StateListDrawable getTabBackground(boolean withBackground) {
        Drawable stateDrawable;
        if (withBackground) {
            stateDrawable = getDrawable(IconRes.bar_tab, true, false);
        } else {
            stateDrawable = null;
        }
        Drawable backgroundDrawable = stateDrawable;
        if (AppImpl.storage.useSystemRipple()) {
            if (!withBackground) {
                stateDrawable = selectableBackground;
            }
        } else {
            stateDrawable = new ColorDrawable(getColor("HIGHLIGHT_BAR_TAB_BUTTONS", "#000000"));
        }
        return createStateList(backgroundDrawable, stateDrawable, null, null, false);
    }

    /**
     * Same as getBarButton, with the tool-bar pressed highlight and its own cache field.
     */
    public static Drawable getToolButton() {
        StateListDrawable drawable = toolButton;
        if (drawable == null) {
            drawable = createStateList(getDrawable(IconRes.bar_button, false, false),
                    AppImpl.storage.useSystemRipple() ? selectableBackground
                            : getDrawable(IconRes.bar_tool_button_pressed, true, false),
                    null, null, false);
            toolButton = drawable;
        }
        return copyDrawable(drawable);
    }

    /**
     * btn_check_on for checked and btn_check_off for every other state, with no pressed state;
     * getDrawable tints them with TINT_POPUP_CONTROLS_PRESSED and TINT_POPUP_CONTROLS.
     */
    public static Drawable getCheckBackground() {
        StateListDrawable drawable = checkState;
        if (drawable == null) {
            drawable = createStateList(getDrawable(IconRes.btn_check_off, false, false), null,
                    getDrawable(IconRes.btn_check_on, false, false), null, true);
            checkState = drawable;
        }
        return copyDrawable(drawable);
    }

    /**
     * Only bitmap and nine-patch drawables expose a paint here; any other drawable reports null,
     * even one tinted by tintDrawable.
     */
    public static ColorFilter getColorFilterOf(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getPaint().getColorFilter();
        }
        if (drawable instanceof NinePatchDrawable) {
            return ((NinePatchDrawable) drawable).getPaint().getColorFilter();
        }
        return null;
    }

    /**
     * Loads the skin value list once per load under the settings lock: the night skin name in
     * night mode, else the saved customised name. With no name, or no stored text under that name
     * in the Skins preferences, SettingsStore.defaultValues is used. The list is read outside the
     * lock, and index must be valid for it; lists from parseSkinValues have 100 entries.
     */
    public static String getSkinValue(int index) {
        SettingsStore settings = AppImpl.storage;
        List values;
        synchronized (settings) {
            values = settings.skinValues;
            if (values == null) {
                String skinName;
                if (nightMode) {
                    skinName = settings.getNightSkin();
                } else {
                    skinName = null;
                }
                if (StringUtils.isEmpty(skinName)) {
                    skinName = settings.getSavedCustomized();
                }
                if (StringUtils.isEmpty(skinName)) {
                    values = SettingsStore.defaultValues();
                    settings.skinValues = values;
                } else {
                    String encoded = SettingsStore.openPreferences("Skins").getString(skinName, null);
                    if (StringUtils.isEmpty(encoded)) {
                        values = SettingsStore.defaultValues();
                        settings.skinValues = values;
                    } else {
                        values = parseSkinValues(encoded);
                        settings.skinValues = values;
                    }
                }
            }
        }
        return (String) values.get(index);
    }

    /**
     * key must be one of getSkinKeys; its position there is the slot read.
     */
    public static String getSkinValueByKey(String key) {
        return getSkinValue(keys.indexOf(key));
    }

    /**
     * Only text that starts with # after trimming is accepted: the whole text is decoded, split on
     * commas and padded with empty strings to at least 100 entries. Empty input or text without
     * the # prefix gives null.
     */
    public static ArrayList parseSkinValues(CharSequence encoded) {
        if (!StringUtils.isEmpty(encoded)) {
            String text = encoded.toString().trim();
            if (text.startsWith("#")) {
                ArrayList values = new ArrayList<>(Arrays.asList(StringUtils.split(decodeSkinValues(text), 0, ",")));
                while (values.size() < 100) {
                    values.add("");
                }
                return values;
            }
        }
        return null;
    }

    /**
     * A BG_BAR_TOOLS colour makes this a solid ColorDrawable; with a theme lacking the file it is
     * transparent.
     */
    public static Drawable getBarTools() {
        Drawable drawable = toolsBar;
        if (drawable == null) {
            drawable = getDrawable(IconRes.bar_tools, true, false);
            toolsBar = drawable;
        }
        return drawable;
    }

    // Caches that callers fill lazily; resetCaches clears them with the others.
    public static Drawable edgeTopDrawable, edgeBottomDrawable, editTextBackground, filteredIcon, gridBackground, barShadow,
            bgDrawable, apkDrawable, archiveDrawable, audioDrawable, bookmarkDrawable, checkDrawable, documentDrawable,
            encfsDrawable, imageDrawable, lockDrawable, pdfDrawable, pinDrawable, symlinkDrawable, videoDrawable,
            adminIcon, bookmarkIcon, bottomBarBackground;
    public static StateListDrawable radioDrawable;
    public static ColorStateList gridTextColors, primaryPopupColors, secondaryPopupColors, primaryTextColors,
            secondaryTextColors, buttonTextColors;
    /** Skin lines found on the clipboard so far; each is kept once. */
    public static final ArrayList clipboardSkins = new ArrayList();
    /**
     * Colour values that clearCallerCaches resets to 0 on every resetCaches.
     */
    public static int primaryColor, primaryInverseColor, secondaryColor, secondaryInverseColor, tertiaryColor,
            tertiaryInverseColor;

    /**
     * Runs at the end of resetCaches; clipboardSkins is not cleared, so it survives theme reloads.
     */
    public static void clearCallerCaches() {
        edgeTopDrawable = edgeBottomDrawable = editTextBackground = filteredIcon = gridBackground = barShadow = null;
        bgDrawable = apkDrawable = archiveDrawable = audioDrawable = bookmarkDrawable = checkDrawable = null;
        documentDrawable = encfsDrawable = imageDrawable = lockDrawable = pdfDrawable = pinDrawable = null;
        symlinkDrawable = videoDrawable = adminIcon = bookmarkIcon = bottomBarBackground = null;
        radioDrawable = null;
        gridTextColors = primaryPopupColors = secondaryPopupColors = primaryTextColors = secondaryTextColors = null;
        buttonTextColors = null;
        primaryColor = primaryInverseColor = secondaryColor = secondaryInverseColor = 0;
        tertiaryColor = tertiaryInverseColor = 0;
    }

    // Names that other classes call these members by.
}
