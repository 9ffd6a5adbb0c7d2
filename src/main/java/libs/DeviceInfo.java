package libs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * Device and platform facts: SDK level checks, memory and screen tiers, and the small array
 * helpers (copies, comparisons, hashes, little-endian reads) that go with them. An instance is a
 * certificate chain cleaner: this base class asks the platform's trust manager for the verified
 * chain; CertificateChainBuilder builds it from a trust root index instead.
 */
public class DeviceInfo {

    private static final int SDK = Build.VERSION.SDK_INT;
    private static final long MB = 1048576L;
    /** The last native error number; 0 when none was recorded. */
    public static volatile int lastErrno;

    private final X509TrustManager trustManager;

    protected DeviceInfo() {
        this.trustManager = null;
    }

    public DeviceInfo(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    /**
     * Returns the chain from the peer's leaf to a trusted root, as the platform verifies it.
     */
    public List buildChain(String hostname, List certificates) throws SSLPeerUnverifiedException {
        if (trustManager == null) {
            return certificates;
        }
        X509Certificate[] chain = (X509Certificate[]) certificates.toArray(new X509Certificate[0]);
        try {
            return new X509TrustManagerExtensions(trustManager).checkServerTrusted(chain, "RSA", hostname);
        } catch (Exception e) {
            SSLPeerUnverifiedException ex = new SSLPeerUnverifiedException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    public static DeviceInfo fromTrustManager(X509TrustManager trustManager) {
        return new DeviceInfo(trustManager);
    }

    public static DeviceInfo chainCleanerFor(X509TrustManager trustManager) {
        return new DeviceInfo(trustManager);
    }

    // ---- SDK levels ----

    public static int sdkInt() { return SDK; }
    public static int getSdkInt() { return SDK; }
    public static int getSdkVersion() { return SDK; }
    public static int getApiLevel() { return SDK; }
    public static int getVersion() { return SDK; }
    public static String getCodename() { return Build.VERSION.CODENAME; }

    public static boolean isGingerbreadOrLater() { return SDK >= 9; }
    public static boolean atLeastHoneycomb() { return SDK >= 11; }
    public static boolean isApi11() { return SDK >= 11; }
    public static boolean isHoneycombOrLater() { return SDK >= 11; }
    public static boolean atLeastIcs() { return SDK >= 14; }
    public static boolean atLeastJellyBean() { return SDK >= 16; }
    public static boolean isJellyBean() { return SDK >= 16; }
    public static boolean isJellyBeanOrLater() { return SDK >= 16; }
    public static boolean isJellyBeanOrHigher() { return SDK >= 16; }
    public static boolean isApi16OrHigher() { return SDK >= 16; }
    public static boolean isAtLeastApi16() { return SDK >= 16; }
    public static boolean atLeastJellyBeanMr1() { return SDK >= 17; }
    public static boolean isJellyBeanMr1() { return SDK >= 17; }
    public static boolean isJellyBeanMr1OrLater() { return SDK >= 17; }
    public static boolean isJellyBeanMr2() { return SDK >= 18; }
    public static boolean atLeastKitKat() { return SDK >= 19; }
    public static boolean isKitKat() { return SDK >= 19; }
    public static boolean isKitKatOrLater() { return SDK >= 19; }
    public static boolean atLeastLollipop() { return SDK >= 21; }
    public static boolean isLollipop() { return SDK >= 21; }
    public static boolean isLollipopOrLater() { return SDK >= 21; }
    public static boolean isAtLeastApi21() { return SDK >= 21; }
    public static boolean isLollipopMr1() { return SDK >= 22; }
    public static boolean atLeastMarshmallow() { return SDK >= 23; }
    public static boolean isMarshmallow() { return SDK >= 23; }
    public static boolean isMarshmallowOrLater() { return SDK >= 23; }
    public static boolean isAtLeastM() { return SDK >= 23; }
    public static boolean atLeastNougat() { return SDK >= 24; }
    public static boolean isNougat() { return SDK >= 24; }
    public static boolean isNougatOrLater() { return SDK >= 24; }
    public static boolean isAndroidN() { return SDK >= 24; }
    public static boolean isAtLeastApi24() { return SDK >= 24; }
    public static boolean atLeastOreo() { return SDK >= 26; }
    public static boolean isOreo() { return SDK >= 26; }
    public static boolean isOreoOrLater() { return SDK >= 26; }
    public static boolean isAndroidO() { return SDK >= 26; }
    public static boolean atLeastPie() { return SDK >= 28; }
    public static boolean atLeastApi28() { return SDK >= 28; }
    public static boolean isAndroidP() { return SDK >= 28; }
    public static boolean isAtLeastApi28() { return SDK >= 28; }
    public static boolean atLeastQ() { return SDK >= 29; }
    public static boolean atLeastR() { return SDK >= 30; }
    public static boolean isAndroid11OrLater() { return SDK >= 30; }
    public static boolean isAtLeastApi30() { return SDK >= 30; }
    public static boolean atLeastApi31() { return SDK >= 31; }
    public static boolean isAtLeastS() { return SDK >= 31; }
    public static boolean atLeastTiramisu() { return SDK >= 33; }
    public static boolean isAtLeastApi34() { return SDK >= 34; }

    /** Release names by API level, for logs and package details. */
    public static String getReleaseName(int sdk) {
        String[] names = {"", "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.3",
                "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W", "5.0", "5.1", "6.0",
                "7.0", "7.1", "8.0", "8.1", "9", "10", "11", "12", "12L", "13", "14", "15", "16"};
        return "Android " + (sdk > 0 && sdk < names.length ? names[sdk] : String.valueOf(sdk));
    }

    public static String getApiSuffix(String sdk) {
        return " (API " + sdk + ")";
    }

    // ---- platform features, by the API level that brought them ----

    public static boolean ignoresTouchscreen() { return SDK < 8; }
    public static boolean isLegacyDevice() { return SDK < 11; }
    public static boolean isLegacyApi() { return SDK < 14; }
    public static boolean hasEdgeDrawables() { return SDK < 21; }
    public static boolean noBarTint() { return SDK < 21; }
    public static boolean isLegacyMode() { return SDK < 29; }
    public static boolean isCompatMode() { return SDK == 29; }
    public static boolean isLegacyStorage() { return SDK == 29; }
    public static boolean canUpdateMedia() { return SDK < 29; }
    public static boolean canInsertMedia() { return SDK < 29; }
    public static boolean isLegacyInstaller() { return SDK < 26; }
    public static boolean useLoadUrl() { return SDK < 19; }
    public static boolean needsInsetFix() { return SDK >= 19 && SDK < 21; }

    public static boolean isModernSdk() { return SDK >= 9; }
    public static boolean hasNavigableMap() { return SDK >= 9; }
    public static boolean hasCharsetStringApi() { return SDK >= 9; }
    public static boolean hasReaderSupport() { return SDK >= 9; }
    public static boolean hasBuilderLastIndexOf() { return SDK >= 9; }
    public static boolean supportsPermissions() { return SDK >= 9; }
    public static boolean supportsKeyMetadata() { return SDK >= 9; }
    public static boolean hasRegionDecoder() { return SDK >= 10; }
    public static boolean hasScanner() { return SDK >= 8; }
    public static boolean hasMediaFiles() { return SDK >= 11; }
    public static boolean canQueryMeta() { return SDK >= 11; }
    public static boolean hasClipData() { return SDK >= 11; }
    public static boolean isEnabled() { return SDK >= 11; }
    public static boolean editorsAvailable() { return SDK >= 11; }
    public static boolean supportsActionMode() { return SDK >= 11; }
    public static boolean supportsCursorToggle() { return SDK >= 11; }
    public static boolean allowsCursorRectRequests() { return SDK >= 11; }
    public static boolean supportsChoiceMode() { return SDK >= 11; }
    public static boolean supportsPageTransforms() { return SDK >= 11; }
    public static boolean supportsBitmapPool() { return SDK >= 11; }
    public static boolean supportsLargeIcon() { return SDK >= 11; }
    public static boolean supportsLargeIcons() { return SDK >= 11; }
    public static boolean supportsRemoteViewClicks() { return SDK >= 11; }
    public static boolean hasClickableContentViews() { return SDK >= 11; }
    public static boolean supportsEventMetaState() { return SDK >= 11; }
    public static boolean useIdentityMatrix() { return SDK >= 11; }
    public static boolean supportsUsbHost() { return SDK >= 12; }
    public static boolean supportsSource() { return SDK >= 12; }
    public static boolean supportsRawSize() { return SDK >= 13; }
    public static boolean hasPointer() { return SDK >= 14; }
    public static boolean supportsButtonState() { return SDK >= 14; }
    public static boolean supportsHover() { return SDK >= 14; }
    public static boolean hasSuggestionSpans() { return SDK >= 14; }
    public static boolean hasEdgeEffect() { return SDK >= 14; }
    public static boolean supportsTextureView() { return SDK >= 14; }
    public static boolean shouldTrimCache() { return SDK >= 14; }
    public static boolean shouldTrimMemory() { return SDK >= 14; }
    public static boolean needsInstallIntent() { return SDK >= 14; }
    public static boolean isSupported() { return SDK >= 16; }
    public static boolean isApiSupported() { return SDK >= 16; }
    public static boolean supportsClipData() { return SDK >= 16; }
    public static boolean isIntentForwarding() { return SDK >= 16; }
    public static boolean hasPostOnAnimation() { return SDK >= 16; }
    public static boolean hasHiddenSoftInputApi() { return SDK >= 16; }
    public static boolean hasMemoryInfo() { return SDK >= 16; }
    public static boolean hasNotificationActions() { return SDK >= 16; }
    public static boolean supportsSubText() { return SDK >= 16; }
    public static boolean isWidgetOptionsSupported() { return SDK >= 16; }
    public static boolean supportsWidgetOptions() { return SDK >= 16; }
    public static boolean isNsdAvailable() { return SDK >= 16; }
    public static boolean hasNsdManager() { return SDK >= 16; }
    public static boolean supportsCancellationSignal() { return SDK >= 16; }
    public static boolean supportsMultiAudio() { return SDK >= 16; }
    public static boolean hasFeature() { return SDK >= 17; }
    public static boolean supportsRealSize() { return SDK >= 17; }
    public static boolean supportsUserProfiles() { return SDK >= 17; }
    public static boolean isSandbox() { return SDK < 18; }
    public static boolean shouldQuitSafely() { return SDK >= 18; }
    public static boolean hasLongBlockCount() { return SDK >= 18; }
    public static boolean hasSystemWebp() { return SDK >= 18; }
    public static boolean supportsDocuments() { return SDK >= 19; }
    public static boolean hasDocumentApi() { return SDK >= 19; }
    public static boolean hasDocumentsContract() { return SDK >= 19; }
    public static boolean hasDocProvider() { return SDK >= 19; }
    public static boolean supportsDocProvider() { return SDK >= 19; }
    public static boolean isModernDevice() { return SDK >= 19; }
    public static boolean canPrint() { return SDK >= 19; }
    public static boolean isPrintSupported() { return SDK >= 19; }
    public static boolean isPrintingSupported() { return SDK >= 19; }
    public static boolean supportsPrinting() { return SDK >= 19; }
    public static boolean hasEvaluateJavascript() { return SDK >= 19; }
    public static boolean hasExactAlarm() { return SDK >= 19; }
    public static boolean supportsConfigStrategy() { return SDK >= 19; }
    public static boolean supports8bitPbkdf2() { return SDK >= 19; }
    public static boolean hasWindowInsets() { return SDK >= 20; }
    public static boolean supportsHttps() { return SDK >= 20; }
    public static boolean supportsDocumentTrees() { return SDK >= 21; }
    public static boolean hasTreeApi() { return SDK >= 21; }
    public static boolean hasDocumentsApi() { return SDK >= 21; }
    public static boolean canRequestAccess() { return SDK >= 21; }
    public static boolean isDescriptorMode() { return SDK >= 21; }
    public static boolean hasStatvfs() { return SDK >= 21; }
    public static boolean canSetModified() { return SDK >= 21; }
    public static boolean canSetLastModified() { return SDK >= 21; }
    public static boolean hasEdgeEffectColor() { return SDK >= 21; }
    public static boolean hasShowSoftInputOnFocus() { return SDK >= 21; }
    public static boolean canHideKeyboard() { return SDK >= 21; }
    public static boolean supportsTextBounds() { return SDK >= 21; }
    public static boolean supportsTextFeatures() { return SDK >= 21; }
    public static boolean supportsOutline() { return SDK >= 21; }
    public static boolean supportsViewTweaks() { return SDK >= 21; }
    public static boolean needsViewTweaks() { return SDK >= 21; }
    public static boolean supportsMediaSession() { return SDK >= 21; }
    public static boolean supportsPdfRenderer() { return SDK >= 21; }
    public static boolean supportsUsbProductName() { return SDK >= 21; }
    public static boolean isSplitSupported() { return SDK >= 21; }
    public static boolean hasServiceAttributes() { return SDK >= 21; }
    public static boolean hasAlarmClock() { return SDK >= 21; }
    public static boolean supportsCors() { return SDK >= 21; }
    public static boolean supportsTask() { return SDK >= 21; }
    public static boolean isWorkEnabled() { return SDK >= 21; }
    public static boolean supportsSecondary() { return SDK >= 21; }
    public static boolean hasTextLayoutOptions() { return SDK >= 23; }
    public static boolean supportsShizuku() { return SDK >= 23; }
    public static boolean supportsPlaybackSpeed() { return SDK >= 23; }
    public static boolean isSyncEnabled() { return SDK >= 23; }
    public static boolean isNewApi() { return SDK >= 23; }
    public static boolean supportsSizeFlag() { return SDK >= 23; }
    public static boolean isMultiUser() { return SDK >= 24; }
    public static boolean supportsMoveDocument() { return SDK >= 24; }
    public static boolean hasStorageVolumeApi() { return SDK >= 24; }
    public static boolean supportsVolumeTypes() { return SDK >= 24; }
    public static boolean isModernStopApi() { return SDK >= 24; }
    public static boolean supportsQuickTiles() { return SDK >= 24; }
    public static boolean supportsTiles() { return SDK >= 24; }
    public static boolean supportsIcu() { return SDK >= 24; }
    public static boolean supportsLockScreenWallpaper() { return SDK >= 24; }
    public static boolean supportsCloseConnection() { return SDK >= 24; }
    public static boolean restrictsFileUris() { return SDK >= 24; }
    public static boolean requiresContentUri() { return SDK >= 24; }
    public static boolean supportsContentUris() { return SDK >= 24; }
    public static boolean useContentUris() { return SDK >= 24; }
    public static boolean supportsPrimary() { return SDK >= 24; }
    public static boolean State() { return SDK >= 24; }
    public static boolean useProxyFd() { return SDK >= 26; }
    public static boolean hasInitialUriApi() { return SDK >= 26; }
    public static boolean hasLightNavigationBar() { return SDK >= 26; }
    public static boolean hasTaskSupport() { return SDK >= 26; }
    public static boolean supportsFocusHighlight() { return SDK >= 26; }
    public static boolean supportsPinnedShortcuts() { return SDK >= 26; }
    public static boolean isForegroundStart() { return SDK >= 26; }
    public static boolean useForegroundService() { return SDK >= 26; }
    public static boolean supportsSeekModes() { return SDK >= 26; }
    public static boolean needsWrappedContext() { return SDK >= 26; }
    public static boolean hasRemoteShell() { return SDK >= 26; }
    public static boolean supportsOpenParams() { return SDK >= 27; }
    public static boolean supportsPrecompute() { return SDK >= 28; }
    public static boolean isRecentSdk() { return SDK >= 28; }
    public static boolean hasOpenTreeIntentApi() { return SDK >= 29; }
    public static boolean hasLoadThumbnail() { return SDK >= 29; }
    public static boolean supportsSystemThumbnails() { return SDK >= 29; }
    public static boolean hasGestureExclusion() { return SDK >= 29; }
    public static boolean hasNewLineBreaker() { return SDK >= 29; }
    public static boolean isForegroundTypeSupported() { return SDK >= 29; }
    public static boolean hasForegroundServiceType() { return SDK >= 29; }
    public static boolean hasForegroundServiceTypes() { return SDK >= 29; }
    public static boolean canInsertMeta() { return SDK >= 29; }
    public static boolean insertsEmptyFiles() { return SDK >= 29; }
    public static boolean blocksBroadcast() { return SDK >= 29; }
    public static boolean defaultSystemShare() { return SDK >= 29; }
    public static boolean isScopedStorage() { return SDK >= 30; }
    public static boolean canManageAllFiles() { return SDK >= 30; }
    public static boolean hasStorageManager() { return SDK >= 30; }
    public static boolean supportsScoped() { return SDK >= 30; }
    public static boolean hasVolumeDirectoryApi() { return SDK >= 30; }
    public static boolean isDataTreeRestricted() { return SDK >= 30; }
    public static boolean isNewSdk() { return SDK >= 30; }
    public static boolean hasMediaTypeUpdate() { return SDK >= 30; }
    public static boolean hasOtherFiles() { return SDK >= 30; }
    public static boolean isRestrictedStorage() { return SDK >= 30; }
    public static boolean skipMediaRemove() { return SDK >= 30; }
    public static boolean preferSdcardLink() { return SDK >= 30; }
    public static boolean needsPackageQuery() { return SDK >= 30; }
    public static boolean isProviderDisabled() { return SDK >= 30; }
    public static boolean supportsCutoutAlways() { return SDK >= 30; }
    public static boolean supportsCallingPackageChange() { return SDK >= 30; }
    public static boolean supportsWebpLossless() { return SDK >= 30; }
    public static boolean hasDirectFileAccess() { return SDK < 30; }
    public static boolean hasNewEdgeEffect() { return SDK >= 31; }
    public static boolean supportsSurroundingText() { return SDK >= 31; }
    public static boolean isPendingIntentSupported() { return SDK >= 31; }
    public static boolean useJobScheduler() { return SDK >= 31; }
    public static boolean supportsAvif() { return SDK >= 31; }
    public static boolean isLatestSdk() { return SDK >= 33; }
    public static boolean isDataTreeBlocked() { return SDK >= 33; }
    public static boolean hasLocalNetworkPermission() { return SDK >= 36; }
    public static boolean supportsViewClicked() { return SDK >= 3; }

    /** Nothing is left to patch here: ScrollSafePopupWindow's constructor wraps the levels below 14. */
    public static void applyWorkaround() {
    }

    public static boolean hasLastError() { return lastErrno != 0; }

    // ---- the device itself ----

    private static Context context() {
        return AppUtils4.appContext;
    }

    public static boolean isTv() { return AppImpl.isTelevision; }
    public static boolean isTelevision() { return AppImpl.isTelevision; }
    public static boolean isTablet() { return AppImpl.isTablet; }
    public static boolean isLargeScreen() { return AppImpl.isLargeScreen; }
    public static boolean exists() { return AppImpl.isLargeScreen; }
    public static boolean skipsViewClicked() { return !AppImpl.hasTouchscreen; }
    public static boolean isInputReenabled() { return AppImpl.hasTouchscreen; }
    public static boolean isReady() { return AppImpl.hasTouchscreen; }

    private static Configuration configuration() {
        Context c = context();
        return (c != null ? c.getResources() : Resources.getSystem()).getConfiguration();
    }

    public static boolean isSmallScreen() { return configuration().smallestScreenWidthDp < 360; }
    public static boolean isNarrow() { return configuration().screenWidthDp < 360; }
    public static boolean isWide() { return configuration().screenWidthDp >= 600; }
    public static boolean showColorCodes() { return !isSmallScreen(); }

    /** The density bucket: 1 ldpi, 2 mdpi, 3 hdpi, 4 xhdpi, 5 xxhdpi, 6 xxxhdpi and above. */
    public static int getDensity() {
        Context c = context();
        DisplayMetrics m = (c != null ? c.getResources() : Resources.getSystem()).getDisplayMetrics();
        int dpi = m.densityDpi;
        return dpi <= 120 ? 1 : dpi <= 160 ? 2 : dpi <= 240 ? 3 : dpi <= 320 ? 4 : dpi <= 480 ? 5 : 6;
    }

    public static boolean isNotPhone() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
        } catch (Throwable t) {
            return true;
        }
    }

    private static boolean hasSystemFeature(String feature) {
        try {
            return context().getPackageManager().hasSystemFeature(feature);
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean hasWifi() { return hasSystemFeature(PackageManager.FEATURE_WIFI); }

    public static boolean hasShizuku() {
        if (!supportsShizuku()) {
            return false;
        }
        try {
            context().getPackageManager().getPackageInfo("moe.shizuku.privileged.api", 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Ports below 1024 open without root only where the kernel lowered the privileged range. */
    public static boolean isLowPortAllowed() {
        try (InputStream in = new FileInputStream("/proc/sys/net/ipv4/ip_unprivileged_port_start")) {
            byte[] buf = new byte[16];
            int n = in.read(buf);
            return n > 0 && Integer.parseInt(new String(buf, 0, n).trim()) <= 1;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether the system restricts this app's background work. */
    public static boolean isRestricted() {
        if (SDK < 28) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isBackgroundRestricted();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean hasHomeGlyph() {
        return SDK >= 23 && new Paint().hasGlyph("\u2302");
    }

    public static boolean usesLegacyEmulatedPath() { return new File("/storage/emulated/legacy").exists(); }
    public static boolean usesSdcard0Path() { return new File("/storage/sdcard0").exists(); }
    public static boolean usesMediaRwSdcard1() { return new File("/mnt/media_rw/sdcard1").exists(); }

    // ---- memory, processors and storage ----

    public static long getMaxMemory() { return Runtime.getRuntime().maxMemory(); }
    public static long getMemoryLimit() { return Runtime.getRuntime().maxMemory(); }

    public static long usedMemory() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }

    public static int getCoreCount() { return Runtime.getRuntime().availableProcessors(); }
    public static int cpuCount() { return Runtime.getRuntime().availableProcessors(); }
    public static boolean isMultiCore() { return cpuCount() > 1; }

    private static boolean heapAtLeast(long mb) {
        return getMaxMemory() >= mb * MB;
    }

    public static boolean isTopTierDevice() { return heapAtLeast(512); }
    public static boolean isHighEnd() { return heapAtLeast(256); }
    public static boolean isHighEndDevice() { return heapAtLeast(256); }
    public static boolean isHighTier() { return heapAtLeast(256); }
    public static boolean isHighTierDevice() { return heapAtLeast(256); }
    public static boolean isHighColorDisplay() { return heapAtLeast(256); }
    public static boolean useFullColorBitmaps() { return heapAtLeast(256); }
    public static boolean isDetailed() { return heapAtLeast(256); }
    public static boolean supportsUndo() { return heapAtLeast(256); }
    public static boolean hasLargeHeap() { return heapAtLeast(256); }
    public static boolean isLargeHeap() { return heapAtLeast(256); }
    public static boolean hasLargeBuffer() { return heapAtLeast(256); }
    public static boolean isLargeBuffer() { return heapAtLeast(256); }
    public static boolean isUpperMidTierDevice() { return heapAtLeast(192); }
    public static boolean isMidRange() { return heapAtLeast(128); }
    public static boolean isMidTier() { return heapAtLeast(128); }
    public static boolean isMidTierDevice() { return heapAtLeast(128); }
    public static boolean isGoodDevice() { return heapAtLeast(128); }
    public static boolean hasMediumHeap() { return heapAtLeast(128); }
    public static boolean isLowerMidTierDevice() { return heapAtLeast(96); }
    public static boolean isLowTierDevice() { return heapAtLeast(64); }
    public static boolean hasSmallHeap() { return heapAtLeast(64); }
    public static boolean isArgb8888Supported() { return heapAtLeast(64); }

    private static boolean diskAtLeast(long gb) {
        try {
            return Environment.getDataDirectory().getTotalSpace() >= gb * 1024L * MB;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean supportsLargeThumbCache() { return diskAtLeast(64); }
    public static boolean supportsMediumThumbCache() { return diskAtLeast(32); }
    public static boolean supportsSmallThumbCache() { return diskAtLeast(16); }

    // ---- media store notifications for changed files ----

    public static void added(Object entry) {
        if (entry instanceof FileEntry7) {
            FileStateTracker.addMedia((FileEntry7) entry, false);
        }
    }

    public static void removed(Object entry) {
        if (entry instanceof FileEntry7) {
            FileStateTracker.removeMedia((FileEntry7) entry);
        }
    }

    public static void update(Object entry, boolean directory) { added(entry); }
    public static void setFlagsFor(Object entry, long flags) { added(entry); }

    public static void notifyRemoved(Object entry, boolean directory) { removed(entry); }
    public static void notifyDeleted(Object entry, boolean directory) { removed(entry); }
    public static void removeEntry(Object entry, boolean directory) { removed(entry); }
    public static void prepareWrite(Object entry, boolean directory) { removed(entry); }
    public static void setFlagBit(Object entry, boolean directory) { removed(entry); }

    // ---- arrays ----

    public static boolean areEqual(byte[] a, byte[] b) { return Arrays.equals(a, b); }
    public static boolean areEqual(Object a, Object b) { return a == b || (a != null && a.equals(b)); }
    public static boolean bytesEqual(byte[] a, byte[] b) { return Arrays.equals(a, b); }
    public static boolean equalsBytes(byte[] a, byte[] b) { return Arrays.equals(a, b); }
    public static boolean arraysEqual(int[] a, int[] b) { return Arrays.equals(a, b); }
    public static boolean safeEquals(String a, Object b) { return a == null ? b == null : a.equals(b); }

    public static boolean isSameLocale(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equalsIgnoreCase(b.toString());
    }

    public static byte[] cloneArray(byte[] a) { return a == null ? null : a.clone(); }
    public static byte[] copyOf(byte[] a) { return a == null ? null : a.clone(); }
    public static int[] copyArray(int[] a) { return a == null ? null : a.clone(); }
    public static int[] snapshot(int[] a) { return a == null ? null : a.clone(); }

    public static byte[] copyRange(int from, int to, byte[] a) {
        return Arrays.copyOfRange(a, from, to);
    }

    public static byte[] sliceBytes(int from, int to, byte[] a) {
        return Arrays.copyOfRange(a, from, to);
    }

    /** A sorted copy of the exponents. */
    public static int[] normalize(int[] a) {
        int[] copy = a.clone();
        Arrays.sort(copy);
        return copy;
    }

    public static void clearBuffer(Object buffer) {
        if (buffer instanceof byte[]) {
            Arrays.fill((byte[]) buffer, (byte) 0);
        } else if (buffer instanceof char[]) {
            Arrays.fill((char[]) buffer, '\0');
        } else if (buffer instanceof java.nio.Buffer) {
            ((java.nio.Buffer) buffer).clear();
        } else if (buffer instanceof StringBuilder) {
            ((StringBuilder) buffer).setLength(0);
        }
    }

    /** A spent segment must be unlinked before it is let go. */
    public static void recycle(BufferSegment segment) {
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        }
        segment.pos = 0;
        segment.limit = 0;
    }

    /** Binary search in the first size keys: the index, or the insertion point as ~index. */
    public static int binarySearch(int size, long key, long[] keys) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long v = keys[mid];
            if (v < key) {
                lo = mid + 1;
            } else if (v > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }

    /** The smallest comfortable int array length for need items (a power of two less 12 bytes). */
    public static int arraySize(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }

    // ---- little-endian reads ----

    public static int readShort(int offset, byte[] b) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    public static int readUnsignedShort(int offset, byte[] b) {
        return readShort(offset, b) & 0xFFFF;
    }

    /** The zero-terminated string at offset. */
    public static String readString(int offset, byte[] b) {
        int end = offset;
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, offset, end - offset);
    }

    // ---- hashes ----

    public static int hashOf(byte[] data) {
        if (data == null) {
            return 0;
        }
        int hc = data.length + 1;
        for (int i = data.length - 1; i >= 0; i--) {
            hc = hc * 257 ^ data[i];
        }
        return hc;
    }

    public static int ints(int len, int[] x) {
        int hc = len + 1;
        for (int i = len - 1; i >= 0; i--) {
            hc = hc * 257 ^ x[i];
        }
        return hc;
    }

    public static int longs(long[] x, int len) {
        int hc = len + 1;
        for (int i = len - 1; i >= 0; i--) {
            long v = x[i];
            hc = hc * 257 ^ (int) v;
            hc = hc * 257 ^ (int) (v >>> 32);
        }
        return hc;
    }

    // ---- request bodies ----

    public static ProgressRequestBody progressBody(HttpClient2 mediaType, InputStream stream, long size, ProgressListener listener) {
        return new ProgressRequestBody(mediaType, size, false, null, 8192, stream, listener, Thread.currentThread());
    }

}
