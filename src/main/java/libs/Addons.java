/*
 * Declares the fixed set of addons as static instances and lists the usable ones for display. Each
 * Addon constructor runs during this class's static initialization and calls getAddonFile, which
 * fills addonsDir lazily. listInstalled walks Addon.getAll, refreshes each addon's installed state
 * from its package info, and can turn each result into a ListEntry for the UI.
 */
package libs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fenbemex.beta.R;
import java.util.ArrayList;

public abstract class Addons {

	/**
	 * The arguments are type, latest version code, package suffix, title, description, minimum app
	 * version, availability and minimum variant.
	 */
	public static final Addon codecs  = new Addon(1, 2512130, "codecs", "Codecs", "VLC Codecs for MiX Player.", 14, true, 5);

	public static final Addon encrypt = new Addon(5, 2512010, "encrypt", "Encrypt", "Encryptor", 8, true, 5);
	public static final Addon archive = new Addon(0, 2602250, "archive", "Archive", "Packing/unpacking: 7z, XZ, BZIP2, GZIP, TAR, ZIP, Lizard, LZ4, LZ5, Zstandard." + "\n" + "Unpacking only: AR, ARJ, CAB, CHM, CPIO, CramFS, DMG, EXT, FAT, GPT, HFS, IHEX, ISO, LZH, LZMA, MBR, MSI, NSIS, NTFS, QCOW2, RAR, RPM, SquashFS, UDF, UEFI, VDI, VHD, VMDK, XAR and Z.", 9, true, 2);
	public static final Addon image   = new Addon(2, 2602200, "image", "Image", "Image utility library.", 8, true, 2);
	public static final Addon pdf     = new Addon(3, 2605200, "pdf", "PDF", "PDF library for eBook reader.", 16, true, 2);
	public static final Addon tagger  = new Addon(4, 2602200, "tagger", "Tagger", "Tag editor and metadata library.", 9, true, 2);
	/**
	 * Marked unavailable, so listInstalled always skips it.
	 */
	public static final Addon torrent = new Addon(6, 0, "torrent", "Torrent", "", 9, false, 5);
	public static java.io.File storageDir;

	public static ArrayList listInstalled(boolean details) {
		var result = new ArrayList();
		try {
			var updateStr = LocaleHelper.getString(R.string.update);
			var addons = Addon.getAll();
			for (int i = 0; i < addons.length; i++) {
				var addon = addons[i];
				// Skip unavailable addons
				if (!addon.available) continue;
				PackageInfo addonPkg = addon.getPackageInfo();
				// Skip if package info missing
				if (addonPkg == null) continue;
				// Refresh installed status
				addon.installed = null;
				// Variants from silver up skip the archive, tagger, image and PDF addons
				if (Addon.detectVariant() >= 2 && (addon.type == 0
							|| addon.type == 4
							|| addon.type == 2 || addon.type == 3)) continue;
				// Check installation & version
				addon.checkInstalled(addonPkg);
				if (!details) continue;
				// Build description with update notice
				StringBuilder notice;
				// Example: with latestVersion 2602250, the description gets a new line with the
				// update text followed by " B2602250".
				if (addon.updateAvailable) notice = new StringBuilder().append("\n").append(updateStr).append(" B").append(addon.latestVersion); else {
					notice = new StringBuilder();
				}
				var desc = notice.toString();
				// Resolve app info
				ApplicationInfo appInfo = addonPkg.applicationInfo;
				// When the addon file exists, its application info is read from that file rather
				// than taken from the package info.
				if (addon.apkPresent) appInfo = PackageHelper.getApplicationInfo2(8192, addon.apkFile.getPath());
				var row = new ListEntry(addon.type, null, addon.displayName, addon.description + desc, new java.lang.Object[] { appInfo, addon.packageName});
				result.add(row);
			}
		} catch (Throwable e) {
			AppLogger.errorTagged("ADDON", StringUtils2.toStackTrace(e));
		}
		return result;
	}
	/**
	 * This field has no initializer, so the value set by getAddonFile during the earlier addon
	 * constructors is not reset to null.
	 */
	public static java.io.File addonsDir;

	public static java.io.File getAddonFile(java.lang.String pkg) {
		if (addonsDir == null) addonsDir = AppUtils2.getFilesFile("addons");
		// Each addon file sits in the "addons" files directory, named from the package name and
		// the ".mia" suffix.
		return new java.io.File(addonsDir, StringBuilders.withSuffix(pkg, ".mia"));
	}

	public static boolean isBeta() {
		return Addon.detectVariant() == 0;
	}

	public static boolean isBronze() {
		return Addon.detectVariant() == 1;
	}

} // class Addons
