package libs;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The name some callers give PackageUtils: every member of PackageUtils is reached through this
 * name too. The members below are the ones they call under another name.
 */
public abstract class PackageHelper extends PackageUtils {
    /** Whether a document-tree picker answers; null until AppImpl has probed it. */
    public static AtomicBoolean hasDocumentTreePicker;

    /** Readies the package state at start-up: the loading flag and this app's own version. */
    public static void init() {
        loadingFlag = new AtomicBoolean(false);
        getOwnVersionCode();
    }

    /** The package that installed this app, or null. */
    public static String getInstallerName() {
        try {
            return AppUtils4.appContext.getPackageManager().getInstallerPackageName(AppUtils4.appContext.getPackageName());
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getCurrentAppPath() {
        return getOwnSourceDir();
    }

    /** Whether the package is installed. */
    public static boolean isAvailable(String packageName) {
        return isInstalled(packageName);
    }

    public static ApplicationInfo getAppInfo(String packageName) {
        return findApplicationInfo(packageName);
    }

    public static Map getInstalledApps() {
        return getApplicationInfoMap();
    }

    public static Collection getList(String key) {
        return getCachedPackages(key);
    }

    public static CharSequence getLabel(ResolveInfo info) {
        return getResolveLabel(info);
    }

    public static PackageInfo getPackageInfo(FileEntry7 file, int flag) {
        return readPackageInfo(file, flag);
    }

    public static PackageInfo getPackageInfoByName(int flag, String packageName) {
        return getPackageInfo(flag, packageName);
    }

    public static PackageInfo getPackageInfoFromPath(int flag, String path) {
        return getPackageInfoFor(flag, path);
    }

    /** The icon of an APK file at the given size, on a clear background. */
    public static Bitmap getApkIcon(int width, int height, String path) {
        return getApkIconBitmap(Math.max(width, height), 0, path);
    }

    public static boolean uninstall(String packageName) {
        return uninstallPackage(packageName);
    }

    /** Shows the certificate of an APK. */
    public static void process(FileEntry7 file) {
        showApkInfo(file);
    }

    /** Shows the manifest of an APK. */
    public static void launch(Activity activity, FileEntry7 file) {
        openManifest(activity, file);
    }

    public static void openUri(Activity activity, Uri uri) {
        viewXml(activity, uri);
    }
}
