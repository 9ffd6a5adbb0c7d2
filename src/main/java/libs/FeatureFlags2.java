package libs;

import android.media.MediaScannerConnection;
import android.os.Build;

import java.util.Arrays;

/**
 * What this device and Android version support, with a few small array and memory helpers.
 */
public final class FeatureFlags2 {

    private static final int SDK = Build.VERSION.SDK_INT;

    private FeatureFlags2() {
    }

    public static int sdkInt() { return SDK; }

    // ---- memory and cores ----

    public static long getTotalMemory() { return Runtime.getRuntime().maxMemory(); }

    public static int getCoreCount() { return Runtime.getRuntime().availableProcessors(); }

    public static boolean isMultiCore() { return getCoreCount() > 1; }

    /** A heap under 64 MiB. */
    public static boolean isLowMemory() { return getTotalMemory() < 64L * 1024 * 1024; }

    public static boolean allowsLowMemoryLoading() { return !isLowMemory(); }

    /** At least four cores and a 256 MiB heap. */
    public static boolean isHighEnd() { return getCoreCount() >= 4 && getTotalMemory() >= 256L * 1024 * 1024; }

    public static boolean allowsParallelLoading() { return isMultiCore() && !isLowMemory(); }

    // ---- API levels ----

    public static boolean isDragSupported() { return SDK >= 11; }

    public static boolean isMetaKeyApi() { return SDK >= 11; }

    public static boolean hasClipboardManager() { return SDK >= 11; }

    public static boolean supportsTranslation() { return SDK >= 11; }

    public static boolean hasBluetoothProfiles() { return SDK >= 11; }

    public static boolean hasWifiP2p() { return SDK >= 14; }

    public static boolean hasCancellationSignal() { return SDK >= 16; }

    public static boolean supportsClipData() { return SDK >= 16; }

    public static boolean supportsConfigLocale() { return SDK >= 17; }

    public static boolean useConfigContextUpdate() { return SDK >= 25; }

    public static boolean supportsDocuments() { return SDK >= 19; }

    public static boolean supportsPrinting() { return SDK >= 19; }

    public static boolean prefersContentPick() { return SDK >= 19; }

    public static boolean isLegacyPick() { return SDK < 19; }

    public static boolean supportsProviderRefresh() { return SDK >= 19; }

    public static boolean needsBitmapFix() { return SDK < 19; }

    public static boolean isModernLayout() { return SDK >= 21; }

    public static boolean isRippleEnabled() { return SDK >= 21; }

    public static boolean useFullTitle() { return SDK >= 21; }

    /** Tree access needs API 21; older versions skip that request. */
    public static boolean skipsTreeRequest() { return SDK < 21; }

    public static boolean supportsFingerprint() { return SDK >= 23; }

    public static boolean supportsCaptureFramerate() { return SDK >= 23; }

    public static boolean isNougatPlus() { return SDK >= 24; }

    public static boolean isDragAndDropSupported() { return SDK >= 24; }

    /** From API 24 file URIs may not leave the app, so content URIs are used. */
    public static boolean supportsContentUris() { return SDK >= 24; }

    public static boolean supportsFileUri() { return SDK < 24; }

    public static boolean supportsOtherFileUri() { return SDK < 24; }

    public static boolean supportsMountWatch() { return SDK < 24; }

    public static boolean hasExtendedReceivers() { return SDK >= 26; }

    public static boolean supportsHardwareBitmaps() { return SDK >= 26; }

    public static boolean canDecodeExtended() { return SDK >= 28; }

    public static boolean supportsExtendedKeys() { return SDK >= 28; }

    public static boolean hasGestureExclusion() { return SDK >= 29; }

    public static boolean useFrameworkGestures() { return SDK >= 29; }

    /** Before API 29 a given file path is used as is. */
    public static boolean prefersGivenPath() { return SDK < 29; }

    public static boolean isRecentApi() { return SDK >= 30; }

    public static boolean canGrantDirectly() { return SDK >= 30; }

    public static boolean canDecodeModern() { return SDK >= 31; }

    public static boolean supportsRetriever() { return SDK >= 10; }

    /** Media scanning of changed files runs while external storage is there. */
    public static boolean isEnabled() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    // ---- files ----

    /** Tells the media scanner that the file changed. */
    public static void notifyChanged(FileEntry entry) {
        if (entry != null && entry.path != null && AppContext.context != null) {
            MediaScannerConnection.scanFile(AppContext.context, new String[] {entry.path}, null, null);
        }
    }

    /** Makes the empty local file, and its parent folder, that is about to be written. */
    public static void prepareFile(FileEntry7 entry) {
        if (entry != null && entry.path != null && entry.path.startsWith("/")) {
            java.io.File parent = new java.io.File(entry.path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            SdFileSystem.prepareFile(new java.io.File(entry.path));
        }
    }

    // ---- arrays ----

    public static byte[] cloneBytes(byte[] data) { return data == null ? null : data.clone(); }

    /** The first 8 bytes, big-endian. */
    public static long bytesToLong(byte[] b) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    /** Hash of the first len ints. */
    public static int hash(int len, int[] data) {
        return Arrays.hashCode(Arrays.copyOf(data, len));
    }

    /** Array sizes rounded up to a power of two, so repeated growth allocates less often. */
    public static int charArraySize(int need) { return roundUp(need); }

    public static int floatArraySize(int need) { return roundUp(need); }

    private static int roundUp(int need) {
        int n = 16;
        while (n < need && n > 0) {
            n <<= 1;
        }
        return n > 0 ? n : need;
    }
}
