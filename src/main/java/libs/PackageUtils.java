/*
 * Gathers and caches information about installed apps and APK files, and starts installing or
 * removing them. getInstalledPackages builds the shared installedPackages map once and passes each
 * package to addPackage, which turns it into a FileEntry7 with size metadata kept in packageFiles;
 * updatePackageCache keeps installedPackages, packageFiles and applicationInfos in step when a
 * single package is added or removed. Install and removal requests go through
 * processInstallOrRemove, which picks a root path, the split-aware installAll, or per-file system
 * installer and uninstall intents. queryIntents resolves the activities for an intent and rewrites
 * its data for older targets. Package-list and activity queries can be gated by a stored per-key
 * consent that checkQueryPermission asks for.
 */
package libs;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.Signature;
import android.content.pm.VersionedPackage;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;

import exceptions.NotAllowedException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class PackageUtils {
    /**
     * Read once when the class loads; for installs, processInstallOrRemove uses it to choose the
     * split-aware installAll path and the check for bundles under root.
     */
    public static final boolean splitMode = DeviceInfo.isSplitSupported();

    /**
     * requestPermission throws a runtime error with this text, and queryIntents rethrows as
     * NotAllowedException when a caught error's StringUtils.stackTrace text equals it, so a
     * refused consent reaches the caller instead of being logged.
     */
    public static final String queryErrorKey = "query_err";
    /**
     * Package name to the FileEntry7 that addPackage builds for its APK. Writers synchronize on
     * the map itself, and getCachedPackages hands out its values view.
     */
    public static final HashMap packageFiles = new HashMap();

    /**
     * Package name to ApplicationInfo, loaded lazily by getApplicationInfoMap in its sorted order,
     * which the LinkedHashMap keeps; updatePackageCache edits it under the same lock.
     */
    public static final LinkedHashMap applicationInfos = new LinkedHashMap();
    /**
     * Package names taken from /data/user data paths, filled by getRemnantPaths; cleared each time
     * getInstalledPackages rebuilds the package map.
     */
    public static final HashSet remnantPaths = new HashSet();
    /**
     * Null until the first permitted getInstalledPackages call; after that the same map is
     * returned without querying again, even if it came out empty.
     */
    public static HashMap installedPackages;

    public static SimpleDateFormat dateFormat;
    /**
     * True while checkQueryPermission's prompt is open, so a second call made meanwhile returns
     * false instead of opening another prompt.
     */
    public static boolean permissionDialogShowing;
    public static AtomicBoolean loadingFlag;
    /**
     * installerClass and installerPackage are resolved by installApk on its first call and reused
     * by later calls, which then skip the activity query.
     */
    public static String installerClass;
    public static String installerPackage;

    /**
     * installApk returns installOk when launchInstaller succeeds. usageAccessChecked caches only a
     * granted usage-stats check in addPackage; while it is false the app op is checked again on
     * every call.
     */
    public static boolean installOk, usageAccessChecked;
    /**
     * userHandle and storageStatsService are fetched together on the first storage-stats query, so
     * testing userHandle for null is enough to know both are set.
     */
    public static Object userHandle;
    public static Object storageStatsService;

    public static String pendingPath;

    /**
     * Caches for this app's own data: source path, version code and name, and the certificate
     * hash.
     */
    public static String ownSourceDir;
    public static long cachedVersionCode;
    public static String cachedVersionName;
    /**
     * Null until computed. After a failed computation it holds "", so later calls return ""
     * instead of retrying.
     */
    public static String certFingerprint;

    /**
     * Turns an installed package into a FileEntry7 for its APK, with a display name and a
     * ContentInfo2 holding package details and sizes, then stores it in packageFiles under the
     * package name. A package with no name, no ApplicationInfo, no source path, or whose APK gives
     * no entry or a size of zero is skipped without a trace.
     */
    public static void addPackage(PackageInfo pkg) {
        if (StringUtils2.isEmpty(pkg.packageName) || pkg.applicationInfo == null) {
            return;
        }

        final String path = pkg.applicationInfo.sourceDir;
        if (StringUtils2.isEmpty(path)) {
            return;
        }

        FileEntry7 f = SdFileSystem.fromPath(path);
        if (f == null || f.size <= 0) {
            return;
        }

        // For base.apk or pkg.apk inside a per-app folder, the folder name is taken first; since
        // both names contain a dot, buildApkName overwrites it right after, so the folder name
        // survives only when buildApkName throws.
        String name = null;
        if (f.getName().equalsIgnoreCase("base.apk") || f.getName().equalsIgnoreCase("pkg.apk")) {
            String parent = f.getParentPath();
            if (!"/data/app".equalsIgnoreCase(parent) && !"/system/app".equalsIgnoreCase(parent)) {
                name = StringUtils2.getFileName(parent, false, false);
            }
        }

        // Names with a dot get a label-and-version name from buildApkName; an empty result falls
        // back to the file name further down.
        if (f.getName().contains(".")) {
            try {
                name = buildApkName(pkg.applicationInfo, pkg, path, false, false);
            } catch (final Throwable e) {
                AppLogger.errorFormat("PkgHelper", "CPN", StringUtils.stackTrace(e));
            }
        }
        else {
            // A dotless file name gets the version appended: "foo" with versionName "1.2" becomes
            // "foo_1.2", and then "foo_1.2.apk" once the suffix is added.
            name = f.getName() + (StringUtils2.isEmpty(pkg.versionName) ? "" : "_" + pkg.versionName);
        }

        if (StringUtils2.isEmpty(name)) {
            name = f.getName();
        }

        // Makes every stored name end in ".apk", whichever branch produced it.
        if (!name.endsWith(".apk")) {
            name = name + ".apk";
        }

        // subtitle holds the package name, tag holds the version name and version code with digits
        // localized, enabled holds whether FLAG_SYSTEM is set, and appInfo keeps the
        // ApplicationInfo itself.
        f.meta = new ContentInfo2();
        ((ContentInfo2) f.meta).subtitle = pkg.packageName;
        ((ContentInfo2) f.meta).tag = LocaleHelper.localizeDigits(pkg.versionName + " " + PackageUtils.getVersionCode(pkg));
        ((ContentInfo2) f.meta).enabled = (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
        ((ContentInfo2) f.meta).appInfo = pkg.applicationInfo;

        // secure marks apps made of splits: on Android O and later, any split names count; before
        // that, either of two required-splits metadata flags, the second checked only when the
        // first is false.
        if (DeviceInfo.isAndroidO()) {
            ((ContentInfo2) f.meta).secure = pkg.applicationInfo.splitNames != null && pkg.applicationInfo.splitNames.length > 0;
        }
        else if (pkg.applicationInfo.metaData != null) {
            ((ContentInfo2) f.meta).secure = pkg.applicationInfo.metaData.getBoolean("com.android.vending.splits.required", false);
            if (!((ContentInfo2) f.meta).secure) {
                ((ContentInfo2) f.meta).secure = pkg.applicationInfo.metaData.getBoolean("shadow.bundletool.com.android.vending.splits.required", false);
            }
        }

        // The display name replaces the file's own name only after all checks that read
        // f.getName() above are done.
        f.setName(name);

        boolean set = false;

        // On Android O and later, sizes come from StorageStatsManager, which needs the usage-stats
        // app op: length gets app bytes, offset cache bytes, and sizeBytes data bytes. Any failure
        // leaves set false and falls through to summing files.
        if (DeviceInfo.isAndroidO()) {
            try {
                if (!usageAccessChecked) {
                    final AppOpsManager appOps = (AppOpsManager) AppContext.appContext.getSystemService(Context.APP_OPS_SERVICE);
                    usageAccessChecked = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), AppContext.getPackageName()) == AppOpsManager.MODE_ALLOWED;
                }

                if (usageAccessChecked) {
                    if (userHandle == null) {
                        userHandle = android.os.Process.myUserHandle();
                        storageStatsService = AppContext.appContext.getSystemService(Context.STORAGE_STATS_SERVICE);
                    }

                    final StorageStatsManager statsService = (StorageStatsManager) storageStatsService;

                    final StorageStats stats = statsService.queryStatsForPackage(pkg.applicationInfo.storageUuid, pkg.packageName, (UserHandle) userHandle);
                    ((ContentInfo2) f.meta).length = stats.getAppBytes();
                    ((ContentInfo2) f.meta).offset = stats.getCacheBytes();
                    ((ContentInfo2) f.meta).sizeBytes = stats.getDataBytes();
                    set = true;
                }
            }
            catch (final Throwable e) {
            }
        }

        // Fallback size: sums the lengths of every path from collectPackagePaths, so source,
        // split, native-library and data paths all count, each distinct path once because the set
        // drops duplicates such as sourceDir equal to publicSourceDir.
        if (!set) {
            try {
                final Iterator i = PackageUtils.collectPackagePaths(pkg, false).iterator();

                long s = 0;

                while (i.hasNext()) {
                    File file = new File((String) i.next());

                    if (file.length() > 0) {
                        s += file.length();
                    }
                }

                ((ContentInfo2) f.meta).length = s;
            }
            catch (final Throwable e) {
            }
        }

        // Synchronized because updatePackageCache also writes and removes entries in this map.
        synchronized (packageFiles) {
            packageFiles.put(pkg.packageName, f);
        }
    }

    /**
     * Returns false only when the component's state is explicitly disabled; the default state,
     * enabled, and any lookup failure all count as enabled.
     */
    public static boolean isComponentEnabled(final Class clazz) {

        try {

            final int enabledSetting = AppContext.appContext.getPackageManager().getComponentEnabledSetting(new ComponentName(AppContext.appContext, clazz));

            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return false;
            }

        } catch (final Throwable e) {
            return true;
        }

        return true;
    }

    /**
     * Computes, once, a CRC-32 via HashUtils over the encoded first certificate parsed from this
     * app's first signature, and adds three fixed entries to AppContext.pendingItems when it
     * succeeds. With no signatures or no certificates the field stays null, null is returned, and
     * the next call tries again. A failure stores "", calls DispatchFunction.throwRuntime and
     * returns null if that returns.
     */
    public static String getSignatureFingerprint() {
        if (certFingerprint == null) {
            try {
                final Signature[] signatures = AppContext.appContext.getPackageManager().getPackageInfo(AppContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

                if (signatures != null && signatures.length > 0) {

                    final List<Certificate> certificates = ByteOrder2.parseCertificates(new ByteStream(signatures[0].toByteArray()));

                    if (certificates.size() > 0) {
                        certFingerprint = HashUtils.hashBytes("CRC-32", certificates.iterator().next().getEncoded());
                        AppContext.pendingItems.add("87ed1907");
                        AppContext.pendingItems.add("9eccce78");
                        AppContext.pendingItems.add("d725ce3f");
                    }
                }
            } catch (final Throwable e) {
                certFingerprint = "";
                DispatchFunction.throwRuntime("Unknown Fingerprint!");
                return null;
            }
        }

        return certFingerprint;
    }



    /**
     * Installs every entry in set through one installer: PackageInstallerManager when
     * ShizukuManager reports no live binder and the device isn't rooted, otherwise
     * InstallerHolder's installer. A bundle type is expanded into its split APKs by
     * collectApkSplits; a plain APK forms a one-item group. Each group is tried even after a
     * failure; the result is true only if every group installs, and false on any exception.
     */
    public static boolean installAll(final HashSet<FileEntry7> set, final ResultListener2 listener) {
        try {
            final PackageInstallBase installer = (!ShizukuManager.isBinderAlive() && !RootAccess.getInstance().isRooted()) ? PackageInstallerManager.getInstance() : InstallerHolder.getInstaller();

            // The callback adapter is registered before any install starts, so listener also hears
            // about the first group.
            installer.addCallback(new CallbackAdapter(listener, (byte) 3));

            boolean ok = true;

            final Map<FileEntry7, List<FileEntry7>> apksGroup = new LinkedHashMap<FileEntry7, List<FileEntry7>>();

            for (final FileEntry7 f : set) {
                final ArrayList<FileEntry7> apks = new ArrayList<FileEntry7>();

                if (MimeTypes.isPackage(f.mimeType)) {
                    collectApkSplits(f.path, apks);
                }
                else {
                    apks.add(f);
                }

                apksGroup.put(f, apks);
            }

            for (final FileEntry7 f : apksGroup.keySet()) {
                // Each key entry is passed with its APK list; for a bundle the list starts with
                // base.apk when collectApkSplits could move it there.
                boolean result = installer.installEntries(f, apksGroup.get(f));
                if (!result) {
                    AppLogger.errorTagged("PkgHelper", "Failed to install > " + f);
                    ok = false;
                }
            }

            return ok;
        }
        catch (final Throwable e) {
            AppLogger.errorTagged("PkgHelper", StringUtils.stackTrace(e));
        }

        return false;
    }

    /**
     * Reads the package name from the APK at path and removes that package through root. Returns
     * true at once when the package is not installed, and false when the APK can't be read or has
     * no package name.
     */
    public static boolean removePackage(final String path) {
        boolean result = false;

        ApplicationInfo applicationInfo = getApplicationInfo2(PackageManager.GET_ACTIVITIES, path);

        if (applicationInfo == null) {
            return result;
        }

        final String pkgName = applicationInfo.packageName;

        if (StringUtils2.isEmpty(pkgName)) {
            return result;
        }

        if (!isInstalled(pkgName)) {
            return true;
        }

        // System apps are removed by deleting their data folder and then their APK folder. For
        // "/system/app/Foo/Foo.apk" the parent is not "/system/app", and the search for "/" from
        // index 12, the first character after "/system/app/", finds the slash after "Foo", giving
        // "/system/app/Foo".
        if (path.startsWith("/system/app/")) {
            RootAccess.getInstance().deletePath(applicationInfo.dataDir, true, false);

            String fixPath = path;

            if (!StringUtils2.getParentPath(path).equals("/system/app")) {
                fixPath = path.substring(0, path.indexOf("/", 12));
            }

            result = RootAccess.getInstance().deletePath(fixPath, true, false);
        }
        else {
            // For other apps, success means the root uninstall reported success and the package is
            // no longer found afterwards.
            result = RootAccess.getInstance().uninstallPackage(pkgName) ? !isInstalled(pkgName) : false;
        }

        return result;
    }

    /**
     * Shows the signing certificate of an APK entry. It first tries to read the certificate bytes
     * through ArchiveProvider; only if that yields nothing does it open the file and let apksig's
     * DataSource and SessionHandle read them over the whole file length. Errors are logged and
     * shown as a "not exists" toast, and the file is closed in every case.
     */
    public static void showApkInfo(final FileEntry7 f) {
        final byte[] certBytes = ArchiveProvider.readEntryBytes((ArchiveProvider) EncryptionChecker.fromEntry(f), new Wrapper3('\0'), 1024, true);

        if (certBytes != null) {
            MediaMetadataHelper.showCertificateBytes(certBytes);
            return;
        }

        MiRandomAccessFile fileAccess = null;

        try {
            fileAccess = new MiRandomAccessFile(f, "r");
            final com.android.apksig.util.DataSource stream = com.android.apksig.util.DataSources.asDataSource(fileAccess.getChannel(), 0L, f.size);
            MediaMetadataHelper.showCertificateBytes(new SessionHandle(stream).read());
        }
        catch (final Throwable t) {
            AppLogger.errorTagged("PkgHelper", StringUtils.stackTrace(t));
            ToastUtils.show(R.string.not_exists);
        }
        finally {
            IoUtils.closeQuietly(fileAccess);
        }
    }

    /**
     * Returns the installed packages map, built once and then reused. An empty pw skips the
     * consent check, while any other key must pass checkQueryPermission, and a refusal yields a
     * fresh empty map that is not cached. Synchronized so only one thread builds the map.
     */
    public static synchronized Map getInstalledPackages(final String pw) {
        if ("".equals(pw) || checkQueryPermission(pw)) {
            if (installedPackages != null) {
                return installedPackages;
            }

            installedPackages = new HashMap();

            // The remnant set is derived from this map, so it is cleared here and rebuilt by
            // getRemnantPaths from the new data.
            remnantPaths.clear();

            try {
                // getInstalledPackages with flags 0 returns no metadata, so metadata from
                // getInstalledApplications is merged into each package by name before addPackage
                // reads its split flags.
                final List<ApplicationInfo> list = AppContext.appContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

                final Map<String, Bundle> appMetaMap = new HashMap<String, Bundle>();

                for (final ApplicationInfo info : list) {
                    if (info.packageName != null && info.metaData != null) {
                        appMetaMap.put(info.packageName, info.metaData);
                    }
                }

                final List<PackageInfo> pkgs = AppContext.appContext.getPackageManager().getInstalledPackages(0);

                for (final PackageInfo p : pkgs) {
                    final String pkgName = p.packageName;

                    if (p.applicationInfo != null) {
                        p.applicationInfo.metaData = appMetaMap.get(pkgName);
                    }

                    installedPackages.put(pkgName, p);
                    addPackage(p);
                }

                // Returns only a non-empty result; an empty list, or an exception part way
                // through, falls through to the shell listing, and entries already added stay in
                // the map.
                if (installedPackages.size() > 0) {
                    return installedPackages;
                }
            }
            catch (final Throwable e) {
                AppLogger.errorFormat("PkgHelper", "", StringUtils.stackTrace(e));
            }

            PushbackLineReader in = null;

            try {
                // Fallback through the "pm list packages" shell command, whose lines look like
                // "package:com.example.app".
                final Process process = Runtime.getRuntime().exec("pm list packages");
                in = new PushbackLineReader(new InputStreamReader(process.getInputStream()), 16384);

                String line;

                while ((line = in.readLine()) != null) {
                    try {
                        // Takes the text after the first colon, so "package:com.example.app" gives
                        // "com.example.app"; a line without a colon has indexOf -1 and is taken
                        // whole. Lines whose lookup fails are skipped.
                        final String pkgName = line.substring(line.indexOf(':') + 1);
                        final PackageInfo pkgInfo = getPackageInfo(0, pkgName);
                        if (pkgInfo != null) {
                            final ApplicationInfo appInfoMeta = findApplicationInfo(pkgName);
                            if (appInfoMeta != null && pkgInfo.applicationInfo != null) {
                                pkgInfo.applicationInfo.metaData = appInfoMeta.metaData;
                            }
                            installedPackages.put(pkgName, pkgInfo);
                            addPackage(pkgInfo);
                        }
                    }
                    catch (final Throwable e) {
                    }
                }

                // Waits for the process only after its whole output has been read.
                process.waitFor();
            }
            catch (final Throwable e) {
                AppLogger.errorTagged("PkgHelper", StringUtils.stackTrace(e));
            }
            finally {
                IoUtils.closeQuietly(in);
            }

            // Whatever both attempts gathered, even nothing, is now cached in installedPackages
            // and returned by later calls.
            return installedPackages;
        }

        return new HashMap();
    }

    /**
     * Installs or removes the entries in set, returning true only when each one succeeds. On a
     * rooted device with no bundle in the set, each APK is installed through root, or removal is
     * handed to checkInstallable, which reports each entry through the listener while this method
     * returns false. Bundles are looked for only when splitMode is on, so without it every rooted
     * request takes the root path.
     */
    public static synchronized boolean processInstallOrRemove(final HashSet<FileEntry7> set, final boolean doInstall, final ResultListener2 untilStarted) {
        if (RootAccess.getInstance().isRooted()) {
            boolean hasPackage = false;

            if (splitMode) {
                for (final FileEntry7 f : set) {
                    if (MimeTypes.isPackage(f.mimeType)) {
                        hasPackage = true;
                        break;
                    }
                }
            }

            if (!hasPackage) {

                boolean result = false;

                if (doInstall) {
                    result = true;
                    for (final FileEntry7 x : set) {
                        if (!RootAccess.getInstance().installApk(x, untilStarted)) {
                            result = false;
                        }
                    }
                }
                else {
                    PackageUtils.checkInstallable(set, untilStarted);
                }

                return result;
            }
        }

        // Without that root path, installs on split-capable devices go to installAll; otherwise
        // each entry goes to installApk or uninstallApkEntry, and all entries are tried even after
        // one fails.
        if (doInstall && splitMode) {
            return installAll(set, untilStarted);
        }

        boolean result = true;

        for (final FileEntry7 f : set) {

            if (doInstall) {
                if (!installApk(AppContext.mainActivity, f)) {
                    result = false;
                }
            }
            else {
                if (!uninstallApkEntry(f)) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Opens uri in ContentViewerActivity as "text/xml"; any failure to build or start the intent
     * is ignored.
     */
    public static void viewXml(final Activity activity, final Uri uri) {
        try {
            final Intent intent = new Intent(activity, ContentViewerActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ViewUtils.setIntentData(intent, uri, "text/xml", true);
            ViewUtils.startActivitySafely(activity, intent, null);
        } catch (final Throwable e) {
        }
    }

    /**
     * Renders the installed app's icon to a bitmap of size sz on bgColor. Returns null when the
     * package isn't installed, has no icon, or rendering fails.
     */
    public static Bitmap getAppIconBitmap(final int sz, final int bgColor, final String packageName) {
        final PackageInfo info = getPackageInfo(PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES, packageName);

        if (info != null) {
            try {
                final Drawable icon = getIcon(info.applicationInfo);
                if (icon != null) {
                    return ImageUtils.drawableToBitmap(icon, sz, bgColor);
                }
            } catch (final Throwable e) {
            }
        }

        return null;
    }

    /**
     * Cached after the first call; if the own-package lookup returns null, this throws a
     * NullPointerException to the caller.
     */
    public static String getOwnSourceDir() {
        if (ownSourceDir == null) {
            ownSourceDir = getOwnPackageInfo().applicationInfo.sourceDir;
        }

        return ownSourceDir;
    }

    /**
     * Opens the system details screen for packageName. From Marshmallow on this uses the standard
     * settings action with a "package:" URI; before that it targets the settings
     * InstalledAppDetails activity and passes the name under two extra keys. On failure any
     * visible toast is cancelled before the "failed" toast is shown.
     */
    public static void openAppDetails(final Context context, final String packageName) {
        try {
            final Intent intent;

            if (DeviceInfo.isMarshmallow()) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            }
            else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
                intent.putExtra("pkg", packageName);
            }

            ViewUtils.startActivitySafely(context, intent, null);
        } catch (final Throwable e) {
            AppLogger.errorTagged("START_ACTIVITY", StringUtils.stackTrace(e));
            ToastUtils.cancel();
            ToastUtils.show(R.string.failed);
        }
    }

    /**
     * Starts uninstalling the package of an APK or bundle entry. A bundle is first extracted into
     * the temp "xapk" folder so its first APK, base.apk when collectApkSplits could move it to the
     * front, can be read for the package name. Returns whether the uninstall screen was started,
     * not whether the app was removed; any failure, including a bundle with no APKs, gives false.
     */
    public static boolean uninstallApkEntry(final FileEntry7 f) {
        FileEntry7 entry = f;

        try {

            final ArrayList<FileEntry7> apks = new ArrayList<FileEntry7>();

            if (MimeTypes.isPackage(entry.mimeType)) {
                final String path = StringUtils2.joinPath(StorageUtils.getTempDir(), "xapk/" + entry.getName());
                SdFileSystem.prepareDir(path);
                SdFileSystem.touch(new File(path));

                if (!AppUtils3.extractTo(entry.path, path, null, null, false, false)) {
                    throw new Exception("Couldn't extract > " + entry.getName());
                }

                collectApkSplits(path, apks);
                entry = apks.get(0);
            }

            return uninstallPackage(getPackageNameOf(entry.path));
        }
        catch (final Throwable e) {
            return false;
        }
    }

    /**
     * Decodes an APK's manifest in English, writes it to a temp XML file and opens it through a
     * FileProvider URI on the UI thread. Failures are logged and shown as a "failed" toast.
     */
    public static void openManifest(final Activity a, final FileEntry7 f) {
        ArchiveFileSystem archive = null;
        try {
            archive = new ArchiveFileSystem(f, false);

            Locale desired = Locale.ENGLISH;

            // The archive may already hold manifest data decoded for another locale, so those
            // cached fields are cleared and loadManifest decodes again in English.
            if (!DeviceInfo.isSameLocale(archive.locale, desired)) {
                archive.locale = desired;
                archive.manifestText = null;
                archive.manifestInfo = null;
                archive.manifestLoaded = false;
            }

            // The temp file is named by the archive's hash and reused when it exists; since the
            // locale is always forced to English, a reused file matches what would be written.
            final File tmp = new File(StorageUtils.getTempDir(), "manifest-" + archive.file.hash + ".xml");

            if (!tmp.exists()) {
                archive.loadManifest();

                final String manifest = archive.manifestText;

                final ByteStream is = new ByteStream(StringUtils2.getBytesOrNull(manifest, Charsets.DEFAULT_CHARSET));
                StreamCopier.copyToStream(is, SdFileSystem.openWrite(tmp, false), f.getBufferSize());
            }

            // Closed before the UI task is posted, and set to null so the finally block doesn't
            // close it a second time.
            archive.close();
            archive = null;

            final Uri uri = FileProvider.buildUri(SdFileSystem.toEntry(tmp));

            a.runOnUiThread(new DispatchTask(a, uri, (byte) 17));

        } catch (final Throwable e) {
            AppLogger.errorTagged("PkgHelper", StringUtils.stackTrace(e));
            ToastUtils.show(R.string.failed);
        } finally {
            IoUtils.closeQuietly(archive);
        }
    }

    /**
     * Adds or removes one package in all three caches: installedPackages, applicationInfos and
     * packageFiles. Insert fetches fresh info, merges metadata as getInstalledPackages does, and
     * rebuilds the file entry through addPackage; a package that can't be found is not added
     * anywhere. Calls getInstalledPackages with an empty key, so no consent prompt appears here.
     */
    public static synchronized void updatePackageCache(String packageName, boolean insert) {
        final Map pkgs = getInstalledPackages("");

        if (insert) {
            final PackageInfo pkgInfo = getPackageInfo(0, packageName);
            if (pkgInfo != null && pkgs != null) {
                final ApplicationInfo appInfoMeta = findApplicationInfo(packageName);
                if (appInfoMeta != null && pkgInfo.applicationInfo != null) {
                    pkgInfo.applicationInfo.metaData = appInfoMeta.metaData;
                }

                synchronized (pkgs) {
                    pkgs.put(packageName, pkgInfo);
                }

                // Loads applicationInfos first if it is empty; putting a single entry into an
                // empty map would make it non-empty and stop the full lazy load from ever running.
                getApplicationInfoMap();
                synchronized (applicationInfos) {
                    applicationInfos.put(packageName, pkgInfo.applicationInfo);
                }

                addPackage(pkgInfo);
            }
        } else {
            if (pkgs != null) {
                synchronized (pkgs) {
                    pkgs.remove(packageName);
                }
            }
            synchronized (packageFiles) {
                packageFiles.remove(packageName);
            }
            // Same reason as for insert: the full map is loaded before removing, so the removal
            // can't leave an unloaded map looking filled.
            getApplicationInfoMap();
            synchronized (applicationInfos) {
                applicationInfos.remove(packageName);
            }
        }
    }

    /**
     * Asks PackageManager to parse the file only when ext is "apk" or "mia", ignoring case; any
     * other extension, or any parse error, returns null. readPackageInfo passes the entry's
     * mimeType as ext.
     */
    public static PackageInfo getArchiveInfo(final String path, int flag, final String ext) {
        if ("apk".equalsIgnoreCase(ext) || "mia".equalsIgnoreCase(ext)) {

            try {

                return AppContext.appContext.getPackageManager().getPackageArchiveInfo(path, flag);

            } catch (final Throwable e) {
            }
        }

        return null;
    }

    /**
     * Removes the package of each APK in set through root and reports every entry to listener:
     * code 0 when it starts, 1 when the package wasn't installed or its removal succeeded, and 2
     * on failure, with a message when the APK has no readable info or no package name. It uses the
     * same system-app folder handling as removePackage.
     */
    public static void checkInstallable(final HashSet<FileEntry7> set, final ResultListener2 listener) {
        for (FileEntry7 f : set) {
            final String path = f.path;
            listener.onResult(0, "", f);

            final ApplicationInfo applicationInfo = getApplicationInfo2(PackageManager.GET_ACTIVITIES, path);

            if (applicationInfo != null) {
                final String pkgName = applicationInfo.packageName;
                if (!StringUtils2.isEmpty(pkgName)) {
                    boolean result = false;

                    if (!isInstalled(pkgName)) {
                        listener.onResult(1, "", f);
                        continue;
                    }
                    else {
                        if (path.startsWith("/system/app/")) {
                            RootAccess.getInstance().deletePath(applicationInfo.dataDir, true, false);

                            String fixPath = path;

                            if (!StringUtils2.getParentPath(path).equals("/system/app")) {
                                fixPath = path.substring(0, path.indexOf("/", 12));
                            }

                            result = RootAccess.getInstance().deletePath(fixPath, true, false);

                        }
                        else {
                            result = RootAccess.getInstance().uninstallPackage(pkgName) ? !isInstalled(pkgName) : false;
                        }
                    }

                    listener.onResult(result ? 1 : 2, "", f);

                }
                else {
                    listener.onResult(2, "Null pName!", f);
                }
            }
            else {
                listener.onResult(2, "Null App Info!", f);
            }

        }

    }

    /**
     * requestPermission may throw the queryErrorKey error, which propagates before PackageManager
     * is queried.
     */
    public static List queryActivities(final Intent intent, int flag, final boolean serializable) {
        requestPermission("PERM_VIEW_REM_KEY", serializable);
        return AppContext.appContext.getPackageManager().queryIntentActivities(intent, flag);
    }

    /**
     * Starts the system uninstall screen for the package with NEW_TASK from the main activity.
     * Returns true once the screen is launched, and false for an empty name or a failed launch.
     */
    public static boolean uninstallPackage(final String uPackageName) {
        final String pkgName = uPackageName;

        if (StringUtils2.isEmpty(pkgName)) {
            return false;
        }

        AppLogger.debugFormat("PkgHelper", "UNINSTALL", uPackageName);

        try {
            final Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + pkgName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseActivity activity = AppContext.mainActivity;
            ViewUtils.startActivitySafely(activity, intent, null);
        } catch (final Throwable e) {
            AppLogger.errorFormat("PkgHelper", "UNINSTALL", StringUtils.stackTrace(e));
            return false;
        }

        return true;
    }

    /**
     * Uses findApplicationInfo, so a name whose first character is one of its marker characters
     * also counts as installed when the rest of the name is.
     */
    public static boolean isInstalled(final String uPackageName) {
        return findApplicationInfo(uPackageName) != null;
    }

    /**
     * Parses an APK file at a plain path. Empty paths, paths matching the ENCFS or gocryptfs
     * patterns, and paths whose parent is an archive all return null without asking
     * PackageManager; the file name's extension then decides in getArchiveInfo.
     */
    public static PackageInfo getPackageInfoFor(int flag, final String path) {

        if (!StringUtils2.isEmpty(path) && !EncryptionChecker.matchesWithName(path, LocalStorageRoot.ENCFS_PATTERN)
                && !EncryptionChecker.matchesWithName(path, RemoteStorageRoot.GOCRYPTFS_DIR_PATTERN)
                && !EncryptionChecker.isArchive(StringUtils2.getParentPath(path))) {

            try {

                final String ext = StringUtils2.getExtension(StringUtils2.getFileName(path, false, false));
                return getArchiveInfo(path, flag, ext);

            } catch (final Throwable e) {
            }
        }

        return null;
    }

    /**
     * Hands an APK to the system installer. On the first call it picks the installer activity and
     * keeps it in installerPackage and installerClass for later calls. If the activity query
     * throws, or launchInstaller returns false, it calls ErrorThrower with a message and returns
     * false if that returns.
     */
    public static boolean installApk(final BaseActivity a, final FileEntry7 f) {

        AppLogger.debugFormat("PkgHelper", "INSTALL", f.path);

        if (StringUtils2.isEmpty(installerPackage)) {

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.removeCategory("android.intent.category.BROWSABLE");

            // From Android O on, the installer is given a FileProvider content URI; older versions
            // get the entry's own URI.
            final Uri uri = DeviceInfo.isAndroidO() ? FileProvider.buildUri(f) : f.getUri();

            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            try {
                // Only handlers whose package contains "packageinstaller" are kept, and each match
                // overwrites the last, so the last match wins unless one with an ".InstallStart"
                // class or one of two vendor package prefixes ends the scan first.
                for (final Object item : queryIntents(f, uri, intent, PackageManager.MATCH_DEFAULT_ONLY, null)) {

                    final ActivityInfo ai = ((ResolveKey) item).resolveInfo.activityInfo;

                    final String packageName = ai.packageName;
                    final String className = ai.name;

                    if (!StringUtils2.isEmpty(packageName) && !StringUtils2.isEmpty(className)) {

                        if (!packageName.toLowerCase(Locale.ROOT).contains("packageinstaller")) {
                            continue;
                        }

                        AppLogger.debugFormat("PkgHelper", "INSTALL", "\nAPK PNM: " + packageName + "\nAPK CLS: " + className);

                        installerPackage = packageName;
                        installerClass = className;

                        if (className.contains(".InstallStart") || installerPackage.startsWith("com.samsung.") || installerPackage.startsWith("com.google.")) {
                            break;
                        }
                    }

                }
            }

            catch (final Throwable e) {
                ErrorThrower.throwIllegalArgumentMessage("No permission!");
                return false;
            }
        }


        // launchInstaller is given both the plain file URI and the FileProvider URI and picks
        // between them per Android version and installer class.
        if (launchInstaller(a, IoUtils.pathToUri(f.path), FileProvider.buildUri(f), installerPackage, installerClass)) {
            return installOk;
        }

        ErrorThrower.throwIllegalArgumentMessage("Needs PackageInstalls Permission!");
        return false;
    }

    /**
     * Returns the icon for an ActivityInfo, ResolveInfo or ApplicationInfo, going through a disk
     * thumbnail cache. On a miss it loads the icon from PackageManager and stores it under the
     * same key. A ResolveInfo without its own icon falls back to its activity, and an activity
     * without one falls back to its application; any other type gets no key and no icon.
     */
    public static Drawable getIcon(final Parcelable parcelable) {
        Drawable icon = null;

        String key = null;

        if (parcelable instanceof ActivityInfo) {
            final ActivityInfo info = (ActivityInfo) parcelable;
            // Each key is the decimal hashCode of the joined names; for an ApplicationInfo
            // "com.example" it is String.valueOf("com.example".hashCode()). The formulas differ by
            // type, so an activity and its app keep separate entries.
            key = "" + (info.name + info.packageName).hashCode();
        } else if (parcelable instanceof ResolveInfo) {
            final ResolveInfo info = (ResolveInfo) parcelable;
            key = "" + (info.activityInfo.name + info.resolvePackageName + info.activityInfo.packageName).hashCode();
        } else if (parcelable instanceof ApplicationInfo) {
            final ApplicationInfo info = (ApplicationInfo) parcelable;
            key = "" + info.packageName.hashCode();
        }

        if (!StringUtils2.isEmpty(key)) {
            final BitmapHolder cache = ThumbnailLoader.loadFromDiskCache(key, null);
            // A recycled cached bitmap is treated as a miss and the icon is loaded again.
            final Bitmap cachedBitmap = cache != null && !cache.bitmap.isRecycled() ? cache.bitmap : null;
            if (cachedBitmap != null) {
                return ViewUtils.toDrawable(cachedBitmap);
            }
        }

        if (parcelable instanceof ActivityInfo) {
            final ActivityInfo info = (ActivityInfo) parcelable;
            try {
                final PackageManager pm = AppContext.appContext.getPackageManager();
                icon = info.loadIcon(pm);
                if (icon == null) {
                    icon = getIcon(info.applicationInfo);
                }
            }

            catch (final Throwable e) {
                icon = null;
            }
        }

        else if (parcelable instanceof ResolveInfo) {
            final ResolveInfo info = (ResolveInfo) parcelable;
            try {
                final PackageManager pm = AppContext.appContext.getPackageManager();
                icon = info.loadIcon(pm);
                if (icon == null) {
                    icon = getIcon(info.activityInfo);
                }
            }

            catch (final Throwable e) {
                icon = null;
            }
        }

        else if (parcelable instanceof ApplicationInfo) {
            final ApplicationInfo info = (ApplicationInfo) parcelable;
            try {
                final PackageManager pm = AppContext.appContext.getPackageManager();

                icon = pm.getApplicationIcon(info);
            }

            catch (final Throwable e) {
                icon = null;
            }
        }

        // Whatever was loaded is cached under the key, so the next request for the same component
        // is served from the disk cache.
        if (!StringUtils2.isEmpty(key)) {
            ThumbnailLoader.cacheAndDisplay(ImageUtils.wrap(ImageUtils.drawableToBitmap(icon, 0, 0)), key, new SettingsFlags(), false, null);
        }

        return icon;
    }

    /**
     * Returns the installed package named pw, or null when the name is empty, the package is
     * unknown, or the lookup throws.
     */
    public static PackageInfo getPackageInfo(final int flag, final String pw) {

        try {

            return !StringUtils2.isEmpty(pw) ? AppContext.appContext.getPackageManager().getPackageInfo(pw, flag) : null;
        } catch (final Throwable e) {

        }

        return null;
    }

    /**
     * Reads package details from an APK entry. Cached entries are parsed by PackageManager through
     * getArchiveInfo; other entries have their manifest decoded by ArchiveFileSystem and a
     * PackageInfo built by hand from its fields, with both source paths set to the entry path.
     * Returns null when the manifest can't be read or anything else fails.
     */
    public static PackageInfo readPackageInfo(final FileEntry7 f, final int flag) {

        if (f.cached) {
            return getArchiveInfo(f.path, flag, f.mimeType);
        }
        else {
            final ArchiveFileSystem archive = new ArchiveFileSystem(f, true);

            try {
                archive.loadManifest();
                final MobiBook manifestInfo = archive.manifestInfo;

                if (manifestInfo == null) {
                    return null;
                }

                final PackageInfo pkg = new PackageInfo();
                pkg.packageName = (String) manifestInfo.trailingBytes;

                pkg.versionName = (String) manifestInfo.thumbnail;

                if (manifestInfo.cachedData != null) {
                    // The manifest version code is held as a Long; intValue keeps only its low 32
                    // bits for the int field.
                    pkg.versionCode = ((Long) manifestInfo.cachedData).intValue();
                }

                ApplicationInfo applicationInfo = new ApplicationInfo();
                applicationInfo.packageName = pkg.packageName;
                applicationInfo.sourceDir = f.path;
                applicationInfo.publicSourceDir = f.path;

                try {

                    // SDK values arrive as strings; a missing or non-numeric value leaves both
                    // fields at 0. minSdkVersion is set only on Android N and later, as that field
                    // exists from API 24.
                    applicationInfo.targetSdkVersion = Integer.parseInt((String) manifestInfo.recordMap);
                    if (DeviceInfo.isAndroidN()) {
                        applicationInfo.minSdkVersion = Integer.parseInt((String) manifestInfo.offsetMap);
                    }

                } catch (final Exception e) {
                }

                pkg.applicationInfo = applicationInfo;

                return pkg;
            } catch (final Throwable e) {

            } finally {
                IoUtils.closeQuietly(archive);
            }
        }

        return null;
    }


    /**
     * Returns null for a null info or when loading the label throws.
     */
    public static CharSequence getAppLabel(ApplicationInfo pkg) {
        try {
            return pkg != null ? pkg.loadLabel(AppContext.appContext.getPackageManager()) : null;
        } catch (final Throwable e) {

        }
        return null;
    }

    /**
     * Starts the installer activity for an APK and returns whether a start call went through. On
     * Android O and later without the install-unknown-apps permission, unless DeviceInfo reports a
     * legacy installer, it opens that settings page for this app and returns false, which
     * installApk reports as a missing permission.
     */
    public static boolean launchInstaller(final Activity a, final Uri data, final Uri uri, final String pname, final String cls) {

        try {
            if (!DeviceInfo.isLegacyInstaller() && DeviceInfo.isAndroidO() && !AppContext.appContext.getPackageManager().canRequestPackageInstalls()) {
                final Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:" + a.getPackageName()));
                ViewUtils.startActivityOrWarn(a, settingsIntent, null);
                return false;
            }
        } catch (final Throwable e) {
            AppLogger.errorFormat("PkgHelper", "RPInstall", StringUtils2.describeMessage(e));
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Split-capable devices use ACTION_VIEW with a read grant for the URI; others use
        // ACTION_INSTALL_PACKAGE or ACTION_VIEW depending on DeviceInfo.needsInstallIntent.
        if (DeviceInfo.isSplitSupported()) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else {
            if (DeviceInfo.needsInstallIntent()) {
                intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            }
            else {
                intent.setAction(Intent.ACTION_VIEW);
            }
        }

        // The component is pinned only when both the package and class are known, as after
        // installApk has chosen an installer.
        if (pname != null && cls != null) {
            intent.setComponent(new ComponentName(pname, cls));
        }

        // The content URI is tried first on Android P and later or with an "InstallStart" class;
        // if that start throws, the same intent is retried below with the file URI.
        if (DeviceInfo.isAndroidP() || (cls != null && cls.endsWith("InstallStart"))) {
            try {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                AppLogger.debugFormat("PkgHelper", "INSTALL1", uri);
                ViewUtils.startActivityOrWarn(a, intent, null);
                return true;
            }
            catch (Throwable x) {
                AppLogger.errorFormat("PkgHelper", "FP", StringUtils2.describeMessage(x));
            }
        }

        try {
            // Split-capable devices set the data together with the APK type; on others only the
            // data is set, leaving the type empty.
            if (DeviceInfo.isSplitSupported()) {
                AppLogger.debugFormat("PkgHelper", "INSTALL2", data);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
            }
            else {
                AppLogger.debugFormat("PkgHelper", "INSTALL3", data);
                intent.setData(data);
            }

            ViewUtils.startActivityOrWarn(a, intent, null);
            return true;
        } catch (final Throwable e) {
            AppLogger.errorFormat("PkgHelper", "NOR", StringUtils2.describeMessage(e));
        }

        return false;
    }

    public static LinkedHashSet queryIntents(final FileEntry7 f, final Uri uri, final Intent intent, final int flag, final VarargsPredicate callback) throws NotAllowedException {
        final LinkedHashSet result = new LinkedHashSet();

        try {

            // Queries run on this copy; the caller's intent itself is changed in some branches:
            // send extras are removed, and its type or data can be replaced.
            final Intent originalIntent = new Intent(intent);
            final Uri originalUri = ViewUtils.getDataUri(intent);

            String originalType = intent.getType();

            final boolean isAndroidP = DeviceInfo.isAndroidP();

            final boolean isContentSource = originalUri != null && IoUtils.hasPrefix(originalUri.toString(), "content://");

            final boolean isFileTarget = uri != null && IoUtils.hasPrefix(uri.toString(), "file://");

            // replace the data of the query copy with a neutral placeholder of the same extension
            if (!isContentSource && originalUri != null) {

                final String url = originalUri.toString();

                if (IoUtils.hasPrefix(url, "file://")) {

                    String ext = StringUtils2.getFileExtension(url);

                    originalIntent.setDataAndType(Uri.parse("file://" + StringUtils2.joinPath(VolumeRegistry.getDownloadDir(), "filename" + (StringUtils2.isEmpty(ext) ? "" : "." + ext))), originalType);

                }
                else if (IoUtils.hasPrefix(url, "http://") || IoUtils.hasPrefix(url, "https://") || IoUtils.hasPrefix(url, "smb://") || IoUtils.hasPrefix(url, "ftp://") || IoUtils.hasPrefix(url, "ftps://") || IoUtils.hasPrefix(url, "ftpes://") || IoUtils.hasPrefix(url, "sftp://")) {

                    String ext = StringUtils2.getFileExtension(url);

                    originalIntent.setDataAndType(Uri.parse(originalUri.getScheme() + "://FenbeMex/name" + (StringUtils2.isEmpty(ext) ? "" : "." + ext)), originalType);
                }
            }

            final String action = intent.getAction();

            // A content source with a file target on Android N and later means file-based handlers
            // also get an intent carrying the file URI.
            boolean useTargetIntent = isContentSource && isFileTarget && DeviceInfo.isAndroidN();

            // With an entry and type application/octet-stream, or when the type maps to no
            // extension, ext falls back to the entry's mimeType field; without an entry it stays
            // "".
            String ext = f != null && "application/octet-stream".equalsIgnoreCase(originalType) ? null : MimeTypes.extensionOf(originalType);

            if (StringUtils2.isEmpty(ext)) {
                ext = "";
            }

            if (StringUtils2.isEmpty(ext) && f != null) {
                ext = f.mimeType;
            }

            Intent targetedIntent = null;
            boolean isSend = false;

            // Below Android P, send intents move the URIs from "extra_file_uris" into a targeted
            // copy under EXTRA_STREAM and "mix_stream_uri". The extra is removed from the caller's
            // intent, and isSend is set even when there were no URIs.
            if (!isAndroidP && Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                final ArrayList<Uri> oldUris = intent.getParcelableArrayListExtra("extra_file_uris");

                if (oldUris != null) {
                    intent.removeExtra("extra_file_uris");

                    targetedIntent = new Intent(intent);

                    targetedIntent.putParcelableArrayListExtra("mix_stream_uri", oldUris);
                    targetedIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, oldUris);

                    if (DeviceInfo.isIntentForwarding()) {
                        ViewUtils.putStreamExtras(targetedIntent, null, oldUris);
                    }
                }

                isSend = true;
            }
            else if (!isAndroidP && Intent.ACTION_SEND.equals(action)) {

                final Uri oldUri = intent.getParcelableExtra("extra_file_uris");

                intent.removeExtra("extra_file_uris");

                targetedIntent = new Intent(intent);

                if (oldUri != null) {
                    targetedIntent.putExtra("mix_stream_uri", oldUri);
                }

                targetedIntent.putExtra(Intent.EXTRA_STREAM, oldUri);

                if (DeviceInfo.isIntentForwarding()) {
                    final ArrayList<Uri> list = new ArrayList<Uri>();
                    list.add(oldUri);
                    ViewUtils.putStreamExtras(targetedIntent, null, list);
                }

                isSend = true;
            }
            else if (useTargetIntent && !isAndroidP) {
                targetedIntent = new Intent(intent);
                targetedIntent.setDataAndType(uri, originalType);
            }

            ViewUtils.prepareQuery();

            List list = queryActivities(originalIntent, flag, false);

            // Nothing matched: with a known extension, a known type and an explicit component,
            // each MIME type expanded from the extension is tried in turn, and the first one that
            // finds handlers is also set on the caller's intent.
            if (list.size() == 0) {
                final String origDataType = originalIntent.getType();

                if (!StringUtils2.isEmpty(ext) && !StringUtils2.isEmpty(origDataType) && intent.getComponent() != null) {
                    final HashSet<String> mimeSet = new HashSet<String>();

                    mimeSet.add(ext);

                    for (final String mime : MimeTypes.expandMimeTypes(mimeSet)) {
                        originalIntent.setDataAndType(originalIntent.getData(), mime);
                        final List info = queryActivities(originalIntent, flag, false);

                        if (info.size() > 0) {
                            intent.setDataAndType(intent.getData(), mime);
                            originalType = intent.getType();
                            list = info;
                            break;
                        }
                    }

                }

                if (list.size() == 0) {
                    // Last retry with the original type and without the BROWSABLE category.
                    // Intent.setType clears the data, so setDataAndType puts the data back; if
                    // this still finds nothing, an empty set is returned.
                    originalIntent.setType(origDataType);
                    originalIntent.setDataAndType(originalIntent.getData(), origDataType);
                    originalIntent.removeCategory("android.intent.category.BROWSABLE");
                    list = queryActivities(originalIntent, flag, false);
                    if (list.size() == 0) {
                        return result;
                    }
                }
            }

            // Handlers are ordered by their display label before ResolveKeys are built, so the
            // returned set follows that order.
            Collections.sort(list, new ResolveInfo.DisplayNameComparator(AppContext.appContext.getPackageManager()));

            for (final ResolveInfo info : (List<ResolveInfo>) list) {
                if (info.activityInfo == null) {
                    continue;
                }

                Intent intentToUse = intent;

                // Handlers targeting an SDK below P for sends, or below O otherwise, get the
                // targeted intent, but only while the device is below Android P. For example, a
                // send to an app targeting 27 uses it, since 27 is less than 28. On Android N and
                // later, two package-name prefixes always keep the caller's intent.
                if (targetedIntent != null && info.activityInfo.applicationInfo != null
                        && info.activityInfo.applicationInfo.targetSdkVersion < (isSend ? Build.VERSION_CODES.P : Build.VERSION_CODES.O) && !isAndroidP) {
                    final String pkg = info.activityInfo.packageName;

                    if (!DeviceInfo.isAndroidN() || (!pkg.startsWith("com.mxtech.videoplayer") && !pkg.startsWith("com.android.bluetooth"))) {
                        intentToUse = targetedIntent;
                    }
                }

                final ResolveKey key = new ResolveKey(info, intentToUse);

                // callback sees how many entries are collected so far together with the candidate;
                // a false answer stops here and returns the partial set.
                if (callback != null && !callback.test(result.size(), key)) {
                    return result;
                }

                result.add(key);
            }

            // Extra pass only for non-send intents with a content source and file target, where
            // apps that take the file form are added with a copy carrying usedUri.
            if (!Intent.ACTION_SEND_MULTIPLE.equals(action) && !Intent.ACTION_SEND.equals(action) && useTargetIntent) {
                // query via ext
                final List<ResolveKey> withExt = new ArrayList<ResolveKey>();

                final Uri usedUri = isAndroidP ? FileProvider.buildUri(f) : uri;

                // On Android P and later, handlers for the FileProvider form are collected into
                // withExt; file-form results below are then kept only if withExt holds an equal
                // ResolveKey, as ResolveKey's equality decides.
                if (isAndroidP) {

                    final Intent intentViaExt = new Intent(originalIntent);
                    intentViaExt.setDataAndType(usedUri, originalType);

                    final List infos = queryActivities(intentViaExt, flag, false);

                    for (final ResolveInfo info : (List<ResolveInfo>) infos) {
                        if (info.activityInfo == null) {
                            continue;
                        }
                        withExt.add(new ResolveKey(info, intentViaExt));
                    }
                }

                // query against a placeholder file target
                final String fileUri = "file://" + StringUtils2.joinPath(VolumeRegistry.getDownloadDir(), "filename." + ext);
                final Uri fToFile = Uri.parse(fileUri);

                final Intent intentQuery = new Intent(intent);
                intentQuery.setDataAndType(usedUri, originalType);

                final Intent fileQuery = new Intent(originalIntent);
                fileQuery.setDataAndType(fToFile, originalType);

                final List<ResolveInfo> infos = queryActivities(fileQuery, flag, false);

                for (final ResolveInfo info : infos) {
                    if (info.activityInfo == null) {
                        continue;
                    }

                    final ResolveKey key = new ResolveKey(info, intentQuery);

                    if (isAndroidP && !withExt.contains(key)) {
                        continue;
                    }

                    if (result.contains(key)) {
                        continue;
                    }

                    if (callback != null && !callback.test(result.size(), key)) {
                        return result;
                    }

                    result.add(key);

                    // When the caller pinned a component and the file-form query found exactly
                    // that one activity, the caller's intent is switched to usedUri.
                    if (intent.getComponent() != null && infos.size() == 1 && intent.getComponent().getClassName().equals(info.activityInfo.name)) {
                        intent.setDataAndType(usedUri, originalType);
                    }
                }

                try {
                    // For editing an image file, editors are also queried against a temp URI for
                    // the entry's path, with read and write grants and EXTRA_OUTPUT pointing at
                    // the same URI. They are added only if not already present, and any error in
                    // this step is ignored.
                    if (Intent.ACTION_EDIT.equals(action) && originalType != null && originalType.startsWith("image/") && f != null) {
                        Uri tempUri = FileUrlCheck.getTempUri(16384L, f.path);

                        if (tempUri != null && !tempUri.equals(usedUri) && !tempUri.equals(originalUri)) {

                            Intent intentEdit = new Intent(Intent.ACTION_EDIT);
                            intentEdit.setDataAndType(tempUri, originalType);
                            intentEdit.addCategory(Intent.CATEGORY_DEFAULT);
                            intentEdit.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                            intentEdit.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentEdit.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);

                            for (final ResolveInfo info : (List<ResolveInfo>) queryActivities(intentEdit, 0, false)) {
                                if (info.activityInfo == null) {
                                    continue;
                                }
                                final ResolveKey key = new ResolveKey(info, intentEdit);
                                if (!result.contains(key)) {
                                    if (callback != null && !callback.test(result.size(), key)) {
                                        return result;
                                    }
                                    result.add(key);
                                }
                            }
                        }
                    }
                }
                catch (final Throwable e) {

                }

                // For HTML, every handler of the FileProvider form not yet present is added too;
                // withExt is filled only on Android P and later, so on older versions this adds
                // nothing.
                if ("text/html".equalsIgnoreCase(originalType)) {

                    for (final ResolveKey pi : withExt) {
                        if (!result.contains(pi)) {
                            if (callback != null && !callback.test(result.size(), pi)) {
                                return result;
                            }

                            result.add(pi);

                            if (intent.getComponent() != null && infos.size() == 1 && intent.getComponent().getClassName().equals(pi.resolveInfo.activityInfo.name)) {
                                intent.setDataAndType(usedUri, originalType);
                            }
                        }
                    }

                }

            }

        } catch (final Throwable e) {
            // Only the consent error is rethrown; anything else is logged and the entries
            // collected so far are returned.
            final String msg = StringUtils.stackTrace(e);

            if (queryErrorKey.equals(msg)) {
                throw new NotAllowedException(msg);
            }

            AppLogger.errorFormat("PkgHelper", "Q", msg);
        }

        return result;
    }

    /**
     * Returns a display label for a resolved activity. For this app's own activities the label is
     * read from its own string resources first; then ResolveInfo.loadLabel is used, then the
     * activity label, and finally the application label. Returns null when nothing is found and
     * there is no activityInfo, or on any error.
     */
    public static CharSequence getResolveLabel(final ResolveInfo info) {
        CharSequence label = null;

        try {

            if (info != null) {
                String ownLabel = null;

                if (info.activityInfo != null && info.activityInfo.packageName != null && info.activityInfo.packageName.equals(AppContext.getPackageName())) {
                    if (info.labelRes > 0) {
                        ownLabel = LocaleHelper.getString(info.labelRes);
                    }
                    else if (info.activityInfo.labelRes > 0) {
                        ownLabel = LocaleHelper.getString(info.activityInfo.labelRes);
                    }
                }

                if (!StringUtils2.isEmpty(ownLabel)) {
                    return ownLabel;
                }

                final PackageManager pm = AppContext.appContext.getPackageManager();

                final CharSequence loadedLabel = info.loadLabel(pm);

                if (!StringUtils2.isEmpty(loadedLabel)) {
                    return loadedLabel;
                }

                if (info.activityInfo != null) {
                    String ownLabelInfo = null;

                    if (info.activityInfo.packageName != null && info.activityInfo.packageName.equals(AppContext.getPackageName())) {
                        if (info.activityInfo.labelRes > 0) {
                            ownLabelInfo = LocaleHelper.getString(info.activityInfo.labelRes);
                        }
                    }

                    CharSequence activityLabel = ownLabelInfo;

                    if (StringUtils2.isEmpty(activityLabel)) {
                        activityLabel = info.activityInfo.loadLabel(pm);
                        if (StringUtils2.isEmpty(activityLabel)) {
                            return getAppLabel(info.activityInfo.applicationInfo);
                        }

                    }

                    label = activityLabel;
                }

            }
        }

        catch (final Throwable e) {
        }

        return label;
    }

    public static void reportStatus(final ResultListener2 listener, final FileEntry7 f, final int code, final String message) {
        listener.onResult(code, message, f);
    }

    /**
     * Returns whether the query guarded by key h may run. When DeviceInfo.isSyncEnabled is false
     * the answer is always true. Otherwise it is true when the app isn't ready yet or the key is
     * stored as "1", and false while another prompt is open. With an active main activity, a
     * prompt is shown and its answer awaited; a non-empty answer stores "1" so later calls pass
     * without asking. With no active activity the answer is false.
     */
    public static boolean checkQueryPermission(final String h) {

        if (DeviceInfo.isSyncEnabled()) {
            if (permissionDialogShowing) {
                return false;
            }

            if (!AppContext.ready || "1".equals(AppImpl.storage.getCustomKey(h, "0"))) {
                return true;
            }

            final BaseActivity act = AppContext.mainActivity;

            if (act != null && !act.paused) {
                permissionDialogShowing = true;

                // The query-package-list key shows the app-list permission text; every other key
                // shows the activity permission text.
                final String x = MessageDialog.promptText(act, LocaleHelper.getString(R.string.attention), LocaleHelper.getString("QUERY_PKG_LIST_REM_KEY".equals(h) ? R.string.permission_app : R.string.permission_act), 0,
                        0xFFFFFFFF, LocaleHelper.getString(R.string.agree), LocaleHelper.getString(R.string.decline));

                permissionDialogShowing = false;

                if (!StringUtils2.isEmpty(x)) {
                    AppImpl.storage.setCustomKey(h, "1");
                    return true;
                }
            }
        }
        else {
            return true;
        }

        return false;
    }

    /**
     * Parses the APK at path and returns its ApplicationInfo with empty paths filled in, or null
     * when it can't be parsed.
     */
    public static ApplicationInfo getApplicationInfo2(final int flag, String path) {
        return fillApplicationInfo(getPackageInfoFor(flag, path), path);
    }

    /**
     * Fills empty fields of the package's own ApplicationInfo in place: both source paths become
     * path, and dataDir becomes "/data/data/" plus the package name, for example
     * "/data/data/com.example". Returns null when there is no package or no ApplicationInfo.
     */
    public static ApplicationInfo fillApplicationInfo(final PackageInfo pkg, final String path) {
        ApplicationInfo result = null;

        if (pkg != null && pkg.applicationInfo != null) {
            result = pkg.applicationInfo;

            if (StringUtils2.isEmpty(pkg.applicationInfo.sourceDir)) {
                pkg.applicationInfo.sourceDir = path;
            }

            if (StringUtils2.isEmpty(pkg.applicationInfo.publicSourceDir)) {
                pkg.applicationInfo.publicSourceDir = path;
            }

            if (StringUtils2.isEmpty(pkg.applicationInfo.dataDir)) {
                pkg.applicationInfo.dataDir = "/data/data/" + pkg.packageName;
            }
        }

        return result;
    }

    /**
     * Looks up an installed app with its metadata. When that fails and the name is longer than one
     * character and starts with one of the listed characters, it retries without that first
     * character, so "_com.example" is looked up as "com.example". Returns null otherwise.
     */
    public static ApplicationInfo findApplicationInfo(final String pkgName) {
        if (!StringUtils2.isEmpty(pkgName)) {
            try {
                final PackageManager pm = AppContext.appContext.getPackageManager();
                return pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            } catch (final Throwable e) {
                try {
                    // retry without a leading marker character
                    if (pkgName.length() > 1 && "_-.[]+*0123456789!@~$#%^&".contains(pkgName.charAt(0) + "")) {
                        final PackageManager pm = AppContext.appContext.getPackageManager();
                        return pm.getApplicationInfo(pkgName.substring(1), PackageManager.GET_META_DATA);
                    }
                } catch (Throwable e1) {
                }
            }
        }

        return null;
    }

    /**
     * Returns the package name declared by the APK file at path, or null when it can't be parsed.
     */
    public static String getPackageNameOf(final String path) {
        DeviceInfo.isAndroidN();
        final ApplicationInfo pInfo = getApplicationInfo2(8192, path);
        return pInfo != null ? pInfo.packageName : null;
    }

    /**
     * Makes sure consent for key h exists before a query, or ends the query with the queryErrorKey
     * runtime error. Nothing happens when DeviceInfo.isSyncEnabled is false or the key is already
     * "1". With d true the call always throws, after starting a background task for the key when
     * the main activity is active. With d false and an active activity the prompt is shown and a
     * refusal throws; with no active activity the call returns and the query goes ahead.
     */
    public static void requestPermission(final String h, final boolean d) {
        if (DeviceInfo.isSyncEnabled() && !"1".equals(AppImpl.storage.getCustomKey(h, "0"))) {
            BaseActivity a = AppContext.mainActivity;

            if (a != null && !a.paused) {
                if (d) {
                    (new WorkerThread(new BackgroundTask5((byte) 1, h))).start();
                } else if (!checkQueryPermission(h)) {
                    LongReducer.throwRuntime(queryErrorKey);
                    return;
                }
            }

            if (d) {
                LongReducer.throwRuntime(queryErrorKey);
            }
        }
    }

    /**
     * Returns the application context for this app's own package or a null name. For another
     * package it creates a context ignoring security, adding its code when get3 is true; an
     * unknown package throws NameNotFoundException.
     */
    public static Context getPackageContext(final String pkgName, final boolean get3) throws PackageManager.NameNotFoundException {
        return pkgName != null && !AppContext.getPackageName().equals(pkgName) ? AppContext.appContext.createPackageContext(pkgName, get3 ? Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY
                : Context.CONTEXT_IGNORE_SECURITY) : AppContext.appContext;
    }

    /**
     * Builds a safe APK file name. With appInfo it joins the app label, or "no_name", with "_"
     * plus the version name through StringBuilders.concatNames, and can append a timestamp.
     * Without appInfo it parses apkPath and uses the package name plus "_" and the version name,
     * or the version code when the name is empty. The architecture tag and the final
     * StringUtils2.toSafeFileName apply to both branches.
     */
    public static String buildApkName(ApplicationInfo appInfo, PackageInfo pInfo, final String apkPath, boolean addDate, boolean addArch) {

        String apkName = null;

        if (appInfo != null) {

            if (pInfo == null) {
                pInfo = getPackageInfoFor(PackageManager.GET_ACTIVITIES, appInfo.sourceDir);
            }

            final String ver = pInfo != null && !StringUtils2.isEmpty(pInfo.versionName) ? "_" + pInfo.versionName : "";
            String label = getAppLabelText(appInfo);
            label = StringUtils2.isEmpty(label) ? "no_name" : label;
            apkName = StringBuilders.concatNames(label, ver);

            if (addDate) {
                // Created once with a fixed pattern and Locale.US, so the timestamp keeps ASCII
                // digits and one format in every locale.
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.US);
                }

                apkName = StringUtils.withSeparator(apkName, "_").append(dateFormat.format(Long.valueOf(System.currentTimeMillis()))).toString();
            }

        }
        else {
            AppLogger.debugTagged("PkgHelper", "App Info null > " + apkPath);
            try {

                PackageInfo pkg = getPackageInfoFor(PackageManager.GET_META_DATA, apkPath);

                if (pkg != null) {

                    String ver = pkg.versionName;

                    if (StringUtils2.isEmpty(ver)) {
                        ver = getVersionCode(pkg) + "";
                    }

                    apkName = pkg.packageName + (StringUtils2.isEmpty(ver) ? "" : "_" + ver);
                }

            } catch (final Throwable e) {
                AppLogger.errorTagged("PkgHelper", StringUtils2.describeMessage(e));
            }
        }

        if (addArch && !StringUtils2.isEmpty(apkPath)) {
            try {
                final ArrayList<String> archs = new ArrayList<String>();

                AppUtils3.listFiles(StringUtils2.joinPath(apkPath, "/lib"), new PathCollector(archs, (byte) 3));

                // Only one to three ABI folders count. arm64-v8a without any 32-bit arm folder
                // adds "-arm64-v8", and x86_64 without x86 adds "-x86_64"; an app with both
                // arm64-v8a and armeabi-v7a gets no tag.
                if (archs.size() > 0 && archs.size() < 4) {
                    if (archs.contains("arm64-v8a") && !(archs.contains("armeabi-v7a") || archs.contains("armeabi"))) {
                        apkName = apkName + "-arm64-v8";
                    }

                    if (archs.contains("x86_64") && !archs.contains("x86")) {
                        apkName = apkName + "-x86_64";
                    }
                }

            } catch (final Throwable t) {

            }
        }

        return StringUtils2.toSafeFileName(apkName);
    }

    /**
     * Lists the APK entries under path, an archive or folder, into l through ApkFileFilter, which
     * also fills collect. When l holds more than one entry, its first isn't base.apk and collect
     * holds exactly one entry, that entry is renamed base.apk and moved to the front, where
     * callers read the base APK from index 0.
     */
    public static void collectApkSplits(final String path, final ArrayList<FileEntry7> l) {
        final ArrayList<FileEntry7> collect = new ArrayList<FileEntry7>();
        final ApkFileFilter filter = new ApkFileFilter(l, collect, (byte) 3);

        EncryptionChecker.open(path, null, true, true).listEntries(path, filter);

        // move the single base apk to the front
        if (l.size() > 1 && !l.get(0).name.equalsIgnoreCase("base.apk") && collect.size() == 1) {
            final FileEntry7 base = collect.get(0);
            base.setName("base.apk");
            l.remove(base);
            l.add(0, base);
        }
    }

    /**
     * Returns package names found in the data paths of installed packages, using the remnant
     * consent key. A non-empty set is returned as it is, and getInstalledPackages clears it
     * whenever it rebuilds the map. With consent refused, the map is empty and so is the result.
     */
    public static synchronized HashSet getRemnantPaths() {

        final Map map = getInstalledPackages("QUERY_REMNANT_REM_KEY");

        if (remnantPaths.size() > 0) {
            return remnantPaths;
        }

        if (map != null) {

            final Iterator i = map.values().iterator();
            while (i.hasNext()) {
                final PackageInfo pkg = (PackageInfo) i.next();

                if (pkg.applicationInfo != null) {
                    // With packageNameOnly true, only paths under /data/user yield names, so
                    // source and library paths add nothing here.
                    final HashSet<String> paths = collectPackagePaths(pkg, true);
                    remnantPaths.addAll(paths);
                }

            }
        }

        return remnantPaths;
    }

    /**
     * Makes sure the package list is loaded with consent key h, then returns the live values view
     * of packageFiles, which later cache updates change.
     */
    public static synchronized Collection getCachedPackages(final String h) {
        getInstalledPackages(h);
        return packageFiles.values();
    }

    /**
     * Collects package names from the cached package entries' subtitles and, on Android O and
     * later, from each shared library's declaring and dependent packages. A failure in either
     * source, or for one library, is skipped and the names gathered so far are kept.
     */
    public static synchronized HashSet getRemnantPackageNames() {
        HashSet packageNames = new HashSet();

        try {
            for (final FileEntry7 x : (Collection<FileEntry7>) PackageUtils.getCachedPackages("QUERY_REMNANT_REM_KEY")) {
                packageNames.add(((ContentInfo2) x.meta).subtitle);
            }

        } catch (final Throwable e1) {
        }

        try {
            if (DeviceInfo.isAndroidO()) {
                for (final SharedLibraryInfo li : (List<SharedLibraryInfo>) PackageManagerHelper.getSharedLibraries(AppContext.appContext.getPackageManager())) {
                    try {
                        packageNames.add(li.getDeclaringPackage().getPackageName());
                        for (final VersionedPackage p : li.getDependentPackages()) {
                            if (!StringUtils2.isEmpty(p.getPackageName())) {
                                packageNames.add(p.getPackageName());
                            }
                        }

                    } catch (final Throwable e) {
                    }
                }

            }

        } catch (final Throwable e) {
        }

        return packageNames;
    }

    /**
     * Builds the styled info text for an APK or bundle: the package name, version lines for the
     * file and the installed copy, an open-app link, target and minimum Android, a store link for
     * plain APKs, manifest and certificate links, and permissions when getAll is true. It sets
     * existing when the package is installed and installed when the file's version code is higher.
     * A parse failure returns an empty builder.
     */
    public static Editable buildPackageInfoText(final String extension, final Activity a, final String path, final boolean getAll, final boolean clickable, final AtomicBoolean existing, final AtomicBoolean installed, final boolean slim) {
        Editable result = Editable.Factory.getInstance().newEditable("");

        File tmp = null;

        try {

            final int c = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
            final int cl = ThemeUtils.getColor("TEXT_LINK", "#000000");

            // A bundle is first cached to a temp APK file, which the finally block releases.
            String apkPath = !MimeTypes.isPackage(extension) ? path : (tmp = ArchiveProvider.cacheEntry(path)).getPath();

            String separator = "\n";
            PackageInfo oldPkgInfo = null;
            long pkgVersionCode = 0;
            StringBuilder pkgVersionName = null;

            String pkgMinSdkVersion = null, pkgTargetSdkVersion = null;
            String[] perms = null;

            String pkgName = "";

            final FileEntry7 f = AppUtils3.fromPath(apkPath);

            // Below Android N the manifest is decoded directly from the archive; from N on,
            // PackageManager parses the file, and permissions come from a second parse with
            // GET_PERMISSIONS.
            if (!DeviceInfo.isAndroidN()) {

                final ArchiveFileSystem archive = new ArchiveFileSystem(f, true);

                try {
                    archive.loadManifest();
                    final MobiBook manifestInfo = archive.manifestInfo;

                    if (manifestInfo == null) {

                        return new SpannableStringBuilder();

                    }

                    final List<String> permissions = manifestInfo.sections;

                    pkgName = (String) manifestInfo.trailingBytes;

                    if (StringUtils2.isEmpty(pkgName)) {
                        return new SpannableStringBuilder();
                    }

                    pkgTargetSdkVersion = (String) manifestInfo.recordMap;
                    pkgMinSdkVersion = (String) manifestInfo.offsetMap;

                    pkgVersionName = new StringBuilder((String) manifestInfo.thumbnail);

                    pkgVersionCode = (Long) manifestInfo.cachedData;

                    if (getAll && permissions != null && permissions.size() > 0) {
                        perms = permissions.toArray(new String[0]);
                    }

                } finally {
                    archive.close();
                }

            }
            else {
                final PackageInfo info = getPackageInfoFor(PackageManager.GET_META_DATA, apkPath);

                if (info == null || info.applicationInfo == null) {
                    return new SpannableStringBuilder();
                }

                pkgName = info.packageName;

                if (StringUtils2.isEmpty(pkgName)) {
                    return new SpannableStringBuilder();
                }

                pkgTargetSdkVersion = "" + info.applicationInfo.targetSdkVersion;
                pkgMinSdkVersion = "" + info.applicationInfo.minSdkVersion;

                pkgVersionName = new StringBuilder(info.versionName == null ? "unknown" : info.versionName);

                pkgVersionCode = getVersionCode(info);

                if (getAll) {
                    final PackageInfo info2 = getArchiveInfo(apkPath, PackageManager.GET_PERMISSIONS, "apk");

                    if (info2 != null && info2.requestedPermissions != null && info2.requestedPermissions.length > 0) {
                        perms = info2.requestedPermissions;
                    }
                }
            }

            // The installed copy is looked up by the file's package name to compare versions and
            // decide whether the name is a link.
            oldPkgInfo = getPackageInfo(PackageManager.GET_META_DATA, pkgName);

            if (oldPkgInfo != null) {
                final long oldVersion = getVersionCode(oldPkgInfo);

                // Compares version codes: a file at 120 against an installed 115 sets installed
                // true, while an equal code leaves it false.
                installed.set(pkgVersionCode > oldVersion);
            }

            if (oldPkgInfo == null) {
                result.append(pkgName);
            }
            else {

                existing.set(true);

                if (!clickable) {
                    result.append(pkgName);
                }
                else {
                    // Only an installed package's name becomes a link, and only when clickable is
                    // true.
                    result.append(makeClickableSpan(cl, new ActivityActionTask(a, pkgName, (byte) 0), pkgName));
                }
            }

            if (getAll) {
                result.append(separator);
            }

            String version = LocaleHelper.getString(R.string.version) + ": ";
            String versionNewer = LocaleHelper.getString(R.string.installed_version) + ": ";
            int n = 0;
            StringBuilder sb3 = new StringBuilder();

            if (oldPkgInfo != null) {
                sb3 = new StringBuilder(oldPkgInfo.versionName == null ? "unknown" : oldPkgInfo.versionName);
            }

            // align the labels and values of both version lines
            if (!slim && !StringUtils2.isEmpty(pkgVersionName.toString()) && oldPkgInfo != null) {
                n = Math.max(version.length(), versionNewer.length());

                while (version.length() < n) {
                    version += " ";
                }
                while (versionNewer.length() < n) {
                    versionNewer += " ";
                }

                n = Math.max(pkgVersionName.length(), sb3.length());

                while (pkgVersionName.length() < n) {
                    pkgVersionName.append(" ");
                }
                while (sb3.length() < n) {
                    sb3.append(" ");
                }
            }

            if (!StringUtils2.isEmpty(pkgVersionName.toString())) {
                // The version code is appended only when positive, and digits are localized after
                // the code is added.
                result.append(separator + version).append(StorageUtils.colorText(c, LocaleHelper.localizeDigits(pkgVersionName.append((pkgVersionCode > 0) ? (" " + pkgVersionCode) : "").toString())));
            }

            if (!slim && oldPkgInfo != null) {
                result.append(separator + versionNewer).append(StorageUtils.colorText(c, LocaleHelper.localizeDigits(sb3.append((getVersionCode(oldPkgInfo) > 0) ? (" " + getVersionCode(oldPkgInfo)) : "").toString())));
            }

            if (clickable) {

                final Intent launchIntent = AppContext.appContext.getPackageManager().getLaunchIntentForPackage(pkgName);

                if (launchIntent != null) {
                    final SpannableString spannable = makeClickableSpan(cl, new IntentClickAction(a, launchIntent, (byte) 1), R.string.open_app);

                    if (spannable != null) {
                        result.append(separator).append(spannable);
                    }
                }

            }

            String targetSdk = LocaleHelper.getString(R.string.target_android) + ": ";
            String minSdk = LocaleHelper.getString(R.string.min_android) + ": ";
            String targetSdk2 = "";
            String minSdk2 = "";

            // Both SDK values are turned into release names; a non-numeric value throws here and
            // the outer catch returns the text built so far.
            if (!StringUtils2.isEmpty(pkgTargetSdkVersion)) {
                targetSdk2 += DeviceInfo.getReleaseName(Integer.parseInt(pkgTargetSdkVersion));
            }

            if (!StringUtils2.isEmpty(pkgMinSdkVersion)) {
                minSdk2 += DeviceInfo.getReleaseName(Integer.parseInt(pkgMinSdkVersion));
            }

            // align the labels and values of both sdk lines
            if (!StringUtils2.isEmpty(pkgTargetSdkVersion) && !StringUtils2.isEmpty(pkgMinSdkVersion)) {

                n = Math.max(targetSdk.length(), minSdk.length());

                while (targetSdk.length() < n) {
                    targetSdk += " ";
                }
                while (minSdk.length() < n) {
                    minSdk += " ";
                }

                n = Math.max(targetSdk2.length(), minSdk2.length());

                while (targetSdk2.length() < n) {
                    targetSdk2 += " ";
                }
                while (minSdk2.length() < n) {
                    minSdk2 += " ";
                }
            }

            if (!StringUtils2.isEmpty(pkgTargetSdkVersion)) {
                result.append(separator + targetSdk).append(StorageUtils.colorText(c, targetSdk2 + DeviceInfo.getApiSuffix(pkgTargetSdkVersion)));
            }

            if (!StringUtils2.isEmpty(pkgMinSdkVersion)) {
                result.append(separator + minSdk).append(StorageUtils.colorText(c, minSdk2 + DeviceInfo.getApiSuffix(pkgMinSdkVersion)));
            }

            result.append(separator);

            if (clickable && "apk".equalsIgnoreCase(extension)) {
                result.append(makeClickableSpan(cl, new ActivityActionTask(a, pkgName, (byte) 1), R.string.play_store));
            }

            result.append("\t\t").append(makeClickableSpan(cl, new IntentClickAction(a, f, (byte) 2), R.string.manifest));
            result.append("\t\t").append(makeClickableSpan(cl, new ActivityAction(f, (byte) 2), R.string.certificate));

            if (getAll && perms != null) {
                result.append("\n\n");
                final String extra = LocaleHelper.getString(R.string.permissions) + ": ";
                result.append(extra);

                for (final String perm : perms) {
                    result.append("\n")
                            .append("")
                            .append(StorageUtils.colorText(c, perm));
                }
            }

        } catch (final Throwable e) {
            AppLogger.errorTagged("PkgHelper", StringUtils.stackTrace(e));
        } finally {
            if (tmp != null) {
                SdFileSystem.release(tmp, false);
            }
        }

        // The whole text gets the link color and 0.9 relative size, also after a caught error; the
        // early empty returns skip these spans.
        result.setSpan(new ColorSpan(ThemeUtils.getLinkColors().getDefaultColor()), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new RelativeSizeSpan(.9f), 0, result.length(), 0);
        return result;
    }

    /**
     * Returns a safe-file-name form of the app label, or null for a null info. When PackageManager
     * gives an empty label it tries loadLabel, and appending "" turns a null from that into
     * "null".
     */
    public static String getAppLabelText(final ApplicationInfo pkg) {
        String label = null;

        if (pkg != null) {
            try {
                label = AppContext.appContext.getPackageManager().getApplicationLabel(pkg).toString();

                if (StringUtils2.isEmpty(label)) {
                    label = getAppLabel(pkg) + "";
                }

            } catch (final Throwable e) {
            }

            return StringUtils2.toSafeFileName(label);
        }

        return null;
    }

    /**
     * Returns the label of an installed package, or null when it isn't installed or the lookup
     * fails.
     */
    public static String getPackageLabel(final String packageName) {
        try {
            return AppContext.appContext.getPackageManager().getApplicationLabel(AppContext.appContext.getPackageManager().getApplicationInfo(packageName, 0)).toString();
        } catch (final Throwable e) {
        }

        return null;
    }

    /**
     * Reads the file at path, caching a bundle to a temp file first, and decodes it into a bitmap
     * of size sz on bgColor. When the leading bytes match the binary XML header it is inflated as
     * a drawable first; if that gives nothing or the header doesn't match, it is decoded as a
     * bitmap. Returns null on any failure.
     */
    public static Bitmap getApkIconBitmap(final int sz, final int bgColor, final String path) {
        File tmp = null;
        try {
            String apkPath = path;
            String ext = StringUtils2.getFileExtension(apkPath);

            if (MimeTypes.isPackage(ext)) {
                tmp = ArchiveProvider.cacheEntry(apkPath);
                apkPath = tmp.getPath();
            }

            final FileEntry7 f = AppUtils3.fromPath(apkPath);

            if (f == null) {
                return null;
            }

            final byte[] bytes = IntentHelper.readAll(f);

            if (bytes == null) {
                return null;
            }

            // Android binary XML header
            if (bytes.length > 4 && bytes[0] == 3 && bytes[1] == 0 && bytes[2] == 8 && bytes[3] == 0) {
                final Drawable d = ImageUtils.loadXmlDrawable(AppContext.appContext, new ByteStream(bytes));
                if (d != null) {
                    return ImageUtils.drawableToBitmap(d, sz, bgColor);
                }
            }

            return ImageUtils.decodeBitmap(sz, bgColor, bytes);

        } catch (final Throwable e) {
            AppLogger.errorFormat("PkgHelper", "BitmapApk", StringUtils.stackTrace(e));
        } finally {
            SdFileSystem.release(tmp, false);
        }

        return null;
    }

    /**
     * Wraps text in a span that is clickable over its whole length. A text made only of digits is
     * taken as a string resource id, so R.string.open_app shows that string; anything else is used
     * as its string form. Returns null if building the span fails.
     */
    public static SpannableString makeClickableSpan(final int textColor, final VarargsPredicate m, final Object text) {
        try {

            final String finalText = TextUtils.isDigitsOnly(text + "") ? LocaleHelper.getString((Integer) text) : text + "";

            final SpannableString spanString = new SpannableString(finalText);

            final int textLength = finalText.length();

            spanString.setSpan(new SwitchClickListener(textColor, m, (byte) 0), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spanString;
        } catch (final Throwable e) {
        }

        return null;
    }

    /**
     * Gathers the paths an app occupies: device-protected data (Android N and later), native
     * libraries (Marshmallow and later), split APKs (split-capable devices), data, and the public
     * and private source paths. With packageNameOnly true, only package names from /data/user
     * paths are kept.
     */
    public static HashSet collectPackagePaths(final PackageInfo pInfo, boolean packageNameOnly) {
        final HashSet<String> set = new HashSet<String>();

        if (pInfo.applicationInfo == null)
            return set;

        if (DeviceInfo.isAndroidN()) {
            set.addAll(PackageUtils.collectPaths(pInfo.applicationInfo.deviceProtectedDataDir, packageNameOnly));
        }

        if (DeviceInfo.isMarshmallow()) {
            set.addAll(PackageUtils.collectPaths(pInfo.applicationInfo.nativeLibraryDir, packageNameOnly));
        }

        if (DeviceInfo.isSplitSupported()) {
            set.addAll(PackageUtils.collectPaths(pInfo.applicationInfo.splitPublicSourceDirs, packageNameOnly));
            set.addAll(PackageUtils.collectPaths(pInfo.applicationInfo.splitSourceDirs, packageNameOnly));
        }

        set.addAll(PackageUtils.collectPaths(pInfo.applicationInfo.dataDir, packageNameOnly));

        set.addAll(PackageUtils.collectPaths(pInfo.applicationInfo.publicSourceDir, packageNameOnly));
        set.addAll(PackageUtils.collectPaths(pInfo.applicationInfo.sourceDir, packageNameOnly));
        return set;
    }

    /**
     * Accepts a single path String or a String array; null and any other type give an empty set.
     * With packageNameOnly false every path is kept as it is. Otherwise only paths starting with
     * "/data/user" yield a name: the first slash at or after index 9, then the next slash, mark
     * where the package folder starts. "/data/user/0/com.example/files" and
     * "/data/user_de/0/com.example" both give "com.example".
     */
    public static HashSet collectPaths(final Serializable pInfo, final boolean packageNameOnly) {
        HashSet result = new HashSet();

        try {
            if (pInfo != null) {

                if (pInfo instanceof String[]) {
                    final String[] paths = (String[]) pInfo;
                    for (final String p : paths) {
                        if (packageNameOnly) {
                            // package folder name from /data/user/<id>/<package>/...
                            if (p.startsWith("/data/user")) {
                                final int start = p.indexOf("/", p.indexOf("/", 9) + 1);
                                if (start > 0) {
                                    final String slice = p.substring(start + 1);
                                    final int indx = slice.indexOf("/");
                                    result.add(indx > 0 ? slice.substring(0, indx) : slice);
                                }
                            }
                        }
                        else {
                            result.add(p);
                        }
                    }
                }

                else if (pInfo instanceof String) {
                    final String s = (String) pInfo;
                    if (packageNameOnly) {
                        if (s.startsWith("/data/user")) {
                            final int start = s.indexOf("/", s.indexOf("/", 9) + 1);
                            if (start > 0) {
                                final String slice = s.substring(start + 1);
                                final int indx = slice.indexOf("/");
                                result.add(indx > 0 ? slice.substring(0, indx) : slice);
                            }
                        }
                    }
                    else {
                        result.add(s);
                    }
                }
            }
        }

        catch (final Throwable e) {

        }

        return result;
    }

    /**
     * Loads applicationInfos once, when empty, sorted by EntryComparator; an error leaves it empty
     * so the next call retries. The inner lock on the map is the same one updatePackageCache
     * takes.
     */
    public static synchronized LinkedHashMap getApplicationInfoMap() {

        synchronized (applicationInfos) {
            if (applicationInfos.size() == 0) {

                try {

                    final List<ApplicationInfo> info = AppContext.appContext.getPackageManager().getInstalledApplications(0);
                    Collections.sort(info, new EntryComparator((byte) 1));

                    final Iterator iter = info.iterator();

                    while (iter.hasNext()) {
                        final ApplicationInfo ai = (ApplicationInfo) iter.next();
                        applicationInfos.put(ai.packageName, ai);
                    }
                } catch (final Throwable t) {
                }
            }

            return applicationInfos;
        }
    }

    /**
     * Android P and later return the full long version code; earlier versions return the int
     * versionCode field.
     */
    public static long getVersionCode(PackageInfo pInfo) {
        return DeviceInfo.isAndroidP() ? pInfo.getLongVersionCode() : pInfo.versionCode;
    }

    /**
     * Cached only once positive; a failure returns 0 and the next call looks it up again.
     */
    public static long getOwnVersionCode() {
        try {
            return cachedVersionCode > 0 ? cachedVersionCode : (cachedVersionCode = getVersionCode(getOwnPackageInfo()));
        }
        catch (final Throwable e) {
            return 0;
        }
    }

    /**
     * A null versionName leaves the cache null, so that call returns null and the next one looks
     * it up again; a failure returns "".
     */
    public static String getOwnVersionName() {
        try {
            return cachedVersionName != null ? cachedVersionName : (cachedVersionName = getOwnPackageInfo().versionName);
        }
        catch (final Throwable e) {

        }

        return "";
    }

    /**
     * This app's own package with metadata, or null when the lookup fails.
     */
    public static PackageInfo getOwnPackageInfo() {
        return getPackageInfo(PackageManager.GET_META_DATA, AppContext.getPackageName());
    }


    /** The build variant: the last segment of the package name (beta, bronze, ... as Addon.detectVariant reads it). */
    public static String getVariant() {
        // For a name ending in ".beta" this gives "beta"; a name with no dot has lastIndexOf -1,
        // so the whole name is returned.
        String name = AppUtils4.packageName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
