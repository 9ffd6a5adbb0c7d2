/*
 * Describes each optional addon package and decides whether the running app can use it. The
 * constructor derives the package name, the addon file path and the library directory from the
 * type and suffix, and checks compatibility against the app variant. checkInstalled caches its
 * answer in installed and refreshes it through getPackageInfo, which also records whether the
 * addon file exists. detectVariant reads the last segment of the app's package name and caches the
 * result in cachedType, which all instances share.
 */
package libs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenbemex.beta.R;
import dalvik.system.DexClassLoader;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Addon {
	public final int type;
	public final long latestVersion;
	public final java.lang.String packageName;
	public final java.lang.String displayName;
	public final java.lang.String description;
	public final int minAppVersion;
	public final boolean available;
	public final boolean compatible;
	public final java.io.File apkFile;
	public final java.io.File installDir;
	public static int cachedType = -1;
	public DexClassLoader classLoader;
	public AtomicBoolean installed;
	public boolean apkPresent;
	public boolean updateAvailable;
	public long lastPromptTime;

	public Addon(int type, int latestVersion, java.lang.String suffix, java.lang.String title, java.lang.String desc, int minAPK, boolean avail, int minVariant) {
		this.type = type;
		this.latestVersion = latestVersion;
		this.packageName = "com.fenbemex.addon.".concat(suffix);
		this.displayName = title;
		this.description = desc;
		this.minAppVersion = minAPK;
		this.available = avail;
		// Compares against the app variant once, at construction; with a variant of 5 and
		// minVariant 2, compatible is true.
		this.compatible = detectVariant() >= minVariant;
		var apk = Addons.getAddonFile(packageName);
		this.apkFile = apk;
		var libDir = AppUtils4.appContext.getDir("lib", 0);
		// Map type index to its library subdirectory name
		java.lang.String dirName;
		switch(type) {
			case 0: dirName = "ARCHIVE"; break;
			case 1: dirName = "CODECS"; break;
			case 2: dirName = "IMAGE"; break;
			case 3: dirName = "READER"; break;
			case 4: dirName = "TAGGER"; break;
			case 5: dirName = "ENCRYPT"; break;
			case 6: dirName = "TORRENT"; break;
			default: dirName = ""; break;
		}
		var sub = dirName;
		// Types outside 0..6 give an empty name, so installDir is the lib directory itself.
		this.installDir = new java.io.File(libDir, sub.toLowerCase(Locale.ROOT));
	}

	public static Addon from(java.lang.String pkg) {
		if (StringUtils2.isEmpty(pkg) || !pkg.startsWith("com.fenbemex.addon.")) return null;
		var all = getAll();
		// The bound of 7 matches the length of the array getAll builds.
		for (int i = 0; i < 7; i++) {
			var addon = all[i];
			if (addon.packageName.equals(pkg)) return addon;
		}
		return null;
	}

	public static Addon[] getAll() {
		// Builds a new array on each call, in type order 0 to 6.
		return new Addon[] {
			Addons.archive, Addons.codecs, Addons.image, Addons.pdf,
				Addons.tagger, Addons.encrypt, Addons.torrent
		};
	}

	public final boolean isInstalled() {
		return checkInstalled(null);
	}

	public final boolean checkInstalled(PackageInfo pi) {
		// A compatible addon counts as installed at once and leaves installed and updateAvailable
		// untouched.
		if (compatible) return true;
		if (minAppVersion > DeviceInfo.getVersion()) {
			installed = new AtomicBoolean(false);
			return installed.get();
		}
		// A cached false is reconsidered only when the addon file now exists; a cached true is
		// returned as is.
		if (installed == null || (!installed.get() && apkFile.exists())) {
			// Re-check when unknown or when an addon file has appeared since the last check
			if (pi == null) pi = getPackageInfo();
			if (pi != null) {
				AppLogger.infoTagged("ADDON", displayName.toUpperCase(Locale.ROOT) + " v"
					+ pi.versionName + " B" + PackageHelper.getVersionCode(pi));
				// Example: an installed version code of 2602200 against latestVersion 2605200
				// marks an update as available.
				updateAvailable = PackageHelper.getVersionCode(pi) < latestVersion;
			}
			installed = new AtomicBoolean(pi != null);
		}
		return installed.get();
	}

	public final PackageInfo getPackageInfo() {
		var apk = apkFile;
		// Records whether the file exists as a side effect, which listInstalled later reads to
		// choose where the application info comes from.
		apkPresent = apk.exists();
		return (apkPresent
			? PackageHelper.getPackageInfoFromPath(8192,
				apk.getPath())
			: PackageHelper.getPackageInfoByName(PackageManager.GET_META_DATA, packageName));
	}

	public final void promptUpdate() {
		long now = java.lang.System.currentTimeMillis();
		// Shows at most one toast per 3000 ms; lastPromptTime starts at 0, so the first call
		// always shows one.
		if (lastPromptTime + 3000L < now) {
			lastPromptTime = now;
			ToastUtils.cancel();
			StringBuilder message = new StringBuilder();
			StringUtils.appendString(R.string.install_update_addon, " '", message);
			ToastUtils.show(
				message.append(displayName).append("'")
					.toString());
		}
	}

	@Override
	public final java.lang.String toString() {
		return packageName;
	}

	/** 0=beta, 1=bronze, 2=silver, 3=gold, 4=platinum, 5=diamond, 6=mini */
	public static int detectVariant() {
		// An unknown variant is never cached, so each later call repeats the lookup and the
		// report.
		if (cachedType != -1) return cachedType;
		// Only the segment after the last dot counts, and "fenbemex" counts as bronze.
		int variant = switch (AppUtils4.packageName().substring(AppUtils4.packageName().lastIndexOf('.') + 1)) {
			case "bronze" -> 1;
			case "silver" -> 2;
			case "beta" -> 0;
			case "gold" -> 3;
			case "mini" -> 6;
			case "fenbemex" -> 1;
			case "diamond" -> 5;
			case "platinum" -> 4;
			default -> -1;
		};
		if (variant == -1) {
			Diagnostics.report("Unknown!");
			return 0;
		}
		cachedType = variant;
		return cachedType;
	}

} // class Addon
