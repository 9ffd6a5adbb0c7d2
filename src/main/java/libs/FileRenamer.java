/*
 * Builds and applies batch rename rules for selected files. startRename reads the dialog's choices
 * through readDialogOptions into a Properties bundle via buildOptions, then hands the bundle and
 * file set to a new InterruptibleThread. computeNewName derives one file's new name from that
 * bundle: it picks a base name by mode, expands % tokens through expandTokens, then applies case
 * changes and character removal. Mode numbers 0 to 4 are shared between readDialogOptions and
 * computeNewName, and so are the string keys and the "1"/"0" flag encoding, so all must change
 * together.
 */
package libs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class FileRenamer {
    public BrowseActivity browseActivity;
    public MessageDialog renameTask;
    public CheckGroup renameState;
    public MiEditText nameInput;
    public boolean keepExtension;

    /**
     * The parameters array is positional: index 0 holds the pressed button's string id as an
     * Integer, index 1 the selected file set and index 2 the dialog view. A null options bundle
     * means the dialog input was rejected, and nothing is started. Otherwise the rename runs on a
     * newly started thread, not on the caller's.
     */
    public static void startRename(BrowseActivity browseActivity, Object[] parameters) {
        int buttonId = (Integer) parameters[0];
        Set<FileEntry7> selectedFiles = (Set<FileEntry7>) parameters[1];
        View dialogView = (View) parameters[2];

        Properties options = FileRenamer.readDialogOptions(browseActivity, selectedFiles, buttonId, dialogView);
        if (options == null) {
            return;
        }

        InterruptibleThread renameThread = new InterruptibleThread(new DispatchRunnable2(options, selectedFiles, browseActivity, (byte) 29));
        renameThread.start();
    }

    /**
     * Reads every dialog control and returns the options bundle, or null to abort. It also saves
     * the number format and prefix flag to AppImpl.storage each time it gets past the first check,
     * before the bundle is built.
     */
    public static Properties readDialogOptions(BrowseActivity browseActivity, Set<FileEntry7> selectedFiles, int buttonId, View dialogView) {
        EditText nameInput = (EditText) BaseDialog.findSiblingView(dialogView, R.string.enter_name);
        CheckBox uppercaseCheckBox = (CheckBox) BaseDialog.findSiblingView(dialogView, R.string.uppercase);
        CheckBox lowercaseCheckBox = (CheckBox) BaseDialog.findSiblingView(dialogView, R.string.lowercase);
        CheckBox capitalizeCheckBox = (CheckBox) BaseDialog.findSiblingView(dialogView, R.string.capitalize);

        // Regex, auto-rename and extension modes, or any checked case option, skip the name check.
        // Only for the remaining modes is the name field passed to validateNotEmpty, and a true
        // result there aborts with null.
        if (buttonId != R.string.regex
                && buttonId != R.string.auto_rename
                && buttonId != R.string.extension
                && !uppercaseCheckBox.isChecked()
                && !lowercaseCheckBox.isChecked()
                && !capitalizeCheckBox.isChecked()
                && BaseDialog.validateNotEmpty(browseActivity, nameInput, R.string.enter_name)) {
            return null;
        }

        String newName = MiscUtils.appendText(nameInput, new StringBuilder(), "");
        EditText regexInput = (EditText) BaseDialog.findSiblingView(dialogView, R.string.regex);
        String regex = MiscUtils.appendText(regexInput, new StringBuilder(), "");
        EditText removeCharsInput = (EditText) BaseDialog.findSiblingView(dialogView, R.string.remove_chars);
        String removeChars = MiscUtils.appendText(removeCharsInput, new StringBuilder(), "");

        // TOKEN_PATTERN must match the whole name, and its trailing lazy group can stretch to the
        // end, so any name holding a token anywhere matches. For example, "IMG_%A" sets the flag,
        // but "holiday" does not.
        boolean hasTokens = !StringUtils2.isEmpty(newName) && TOKEN_PATTERN.matcher(newName).matches();

        // set only for several files that share one parent (first 102 checked) in name or full name mode
        boolean sameSource = false;
        // A single selected file never sets the flag. The first entry's parent becomes the
        // reference, and any later entry with a different parent clears the flag and stops the
        // scan.
        if (selectedFiles.size() > 1) {
            sameSource = buttonId == R.string.name || buttonId == R.string.full_name;
            String parentPath = null;
            int count = 0;
            for (FileEntry7 entry : selectedFiles) {
                if (parentPath != null && !parentPath.equals(entry.getParentPath())) {
                    sameSource = false;
                    break;
                }
                if (parentPath == null) {
                    parentPath = entry.getParentPath();
                }
                if (count++ > 100) {
                    break;
                }
            }
        }

        // These numbers are the type values that computeNewName switches on. Auto-rename and any
        // unlisted button fall into mode 4.
        int mode;
        if (buttonId == R.string.name) {
            mode = 0;
        } else if (buttonId == R.string.full_name) {
            mode = 1;
        } else if (buttonId == R.string.extension) {
            mode = 2;
        } else if (buttonId == R.string.regex) {
            mode = 3;
        } else {
            mode = 4;
        }

        EditText numberFormatInput = (EditText) BaseDialog.findSiblingView(dialogView, R.string.increment_num_format);
        String numberFormat = MiscUtils.appendText(numberFormatInput, new StringBuilder(), "");
        AppImpl.storage.put("increment_num_format", numberFormat);

        CheckBox prefixCheckBox = (CheckBox) BaseDialog.findSiblingView(dialogView, R.string.prefix);
        boolean prefix = prefixCheckBox.isChecked();
        AppImpl.storage.put("increment_num_prefix", String.valueOf(prefix));

        EditText startNumInput = (EditText) BaseDialog.findSiblingView(dialogView, R.string.start_num);
        String startNum = MiscUtils.appendText(startNumInput, new StringBuilder(), "");

        return FileRenamer.buildOptions(newName, regex, uppercaseCheckBox.isChecked(),
                lowercaseCheckBox.isChecked(), capitalizeCheckBox.isChecked(),
                removeChars, mode, numberFormat, sameSource, hasTokens,
                startNum, prefix);
    }

    /**
     * Packs the dialog values into string properties. Booleans for the case options are stored as
     * "1" or "0", and computeNewName compares against "1". The other booleans are stored as "true"
     * or "false".
     */
    public static Properties buildOptions(String newName, String regex,
                                           boolean uppercase, boolean lowercase, boolean capitalize,
                                           String removeChars, int mode, String numberFormat,
                                           boolean sameSourceLink, boolean containsTokens,
                                           String startNumber, boolean numberPrefix) {
        Properties properties = new Properties();
        // The regex is stored only in regex mode, encoded with AppUtils3.encrypt. computeNewName
        // decodes it with AppUtils3.decryptWithDefault before use.
        if (mode == 3) {
            properties.put(RenameKeys.REGEX, AppUtils3.encrypt(regex));
        }
        properties.put("uppercase", uppercase ? "1" : "0");
        properties.put("lowercase", lowercase ? "1" : "0");
        properties.put("capitalize", capitalize ? "1" : "0");
        // An empty removal string leaves the "chars" key absent, so computeNewName reads its ""
        // default and skips removal.
        if (!StringUtils2.isEmpty(removeChars)) {
            properties.put("chars", removeChars);
        }
        properties.put(RenameKeys.MODE, String.valueOf(mode));
        properties.put(RenameKeys.NUMBER_FORMAT, numberFormat);
        properties.put(RenameKeys.SAME_PARENT, String.valueOf(sameSourceLink));
        properties.put(RenameKeys.HAS_TOKENS, String.valueOf(containsTokens));
        // The start number is parsed by parseIntOr with 1 passed as the fallback, so a blank or
        // non-numeric field stores "1".
        properties.put(RenameKeys.START_NUMBER, String.valueOf(AppUtils4.parseIntOr(1, startNumber)));
        properties.put(RenameKeys.NUMBER_PREFIX, String.valueOf(numberPrefix));
        properties.put("new_name", newName);
        return properties;
    }

	/**
	 * Returns the new name for one file, or null when the file should keep its name. Null is also
	 * returned when the regex fails, when an auto-rename gets a non-APK or yields no name, or when
	 * the result is empty. In increment mode the shared counter advances once per call that
	 * expands %A.
	 */
	public static String computeNewName(FileEntry7 file, boolean isIncrementMode,
			boolean useTokens, AtomicInteger incrementNum, Properties renameOpts,
			int type) {
		String newName = renameOpts.getProperty("new_name", null);

		// Package details are loaded only for non-directory files with an "apk" extension. For
		// every other file, info and appInfo stay null, and the APK tokens in expandTokens fall
		// back to placeholder text.
		final boolean isApk = !file.isDirectory
				&& "apk".equalsIgnoreCase(file.extension);
		PackageInfo info = null;
		ApplicationInfo appInfo = null;
		if (isApk) {
			info =  PackageHelper.getPackageInfo(file, 8192);
			appInfo =  PackageHelper.fillApplicationInfo(
					info, file.path);
		}

		switch (type) {
			// Keep-extension mode: the typed name replaces only the base, and the original
			// extension is re-added. For example, "photo.jpg" with new name "holiday" gives
			// "holiday.jpg", and an empty name keeps "photo.jpg".
			case 0:
				if (StringUtils2.isEmpty(newName)) {
					newName = StringUtils2.stripExtension(file.name);
				}
				newName = StringBuilders.newBuilder(newName)
						.append(!StringUtils2.isEmpty(file.extension) ? "." + file.extension : "").toString();
				break;
			// Full-name mode uses the typed text as the whole name, extension included. Empty text
			// falls back to the current name.
			case 1:
				if (StringUtils2.isEmpty(newName)) {
					newName = file.name;
				}
				break;
			// Extension mode keeps the base name and joins the typed text to it with
			// StringBuilders.join and a dot. Empty text leaves the name without any extension.
			case 2:
				newName =
						AppUtils2.getNameWithoutExtension(file) + (StringUtils2.isEmpty(newName) ? "" : StringBuilders.join(".", newName));
				break;
			// The decoded regex runs over the full current name, with the typed text as the
			// replacement. An empty replacement deletes each match. Because replaceAll is used,
			// "$" in the typed text refers to groups. An invalid pattern is logged and yields
			// null.
			case 3:
				if (StringUtils2.isEmpty(newName)) {
					newName = "";
				}
				String str = renameOpts.getProperty(RenameKeys.REGEX);
				if (!StringUtils2.isEmpty(str)) {
					try {
						str = AppUtils3.decryptWithDefault(str, true);
						newName = file.name.replaceAll(str, newName);
					} catch (Exception e) {
						AppLogger.errorTagged("RENAME_REGEX", StringUtils2.describeMessage(e));
						return null;
					}
				}
				break;
			// Auto-rename only handles APK files. The name comes from the package details read
			// above, with ".apk" appended.
			case 4:
				if (!file.isDirectory && isApk) {
					newName =  PackageHelper.buildApkName(appInfo, null, file.path, false,
							true);
					if (StringUtils2.isEmpty(newName)) {
						return null;
					}
					newName = StringBuilders.concat(newName, ".apk");
				} else {
					return null;
				}
				break;
			default:
				break;
		}

		// Token expansion runs before the case and removal steps, so text inserted by a token is
		// also upper-cased or stripped.
		newName = expandTokens(isIncrementMode, incrementNum, renameOpts, newName, file, appInfo, info, useTokens);

		if (!StringUtils2.isEmpty(newName)) {
			// The case options run in a fixed order: uppercase, then lowercase, then capitalize.
			// If both uppercase and lowercase are checked, the result ends up lowercase.
			if ("1".equals(renameOpts.getProperty("uppercase", "0"))) {
				newName = newName.toUpperCase(Locale.ROOT);
			}
			if ("1".equals(renameOpts.getProperty("lowercase", "0"))) {
				newName = newName.toLowerCase(Locale.ROOT);
			}
			if ("1".equals(renameOpts.getProperty("capitalize", "0"))) {
				newName = StringUtils2.capitalizeWords(newName);
			}
			String removeChars = renameOpts.getProperty("chars", "");
			if (!StringUtils2.isEmpty(removeChars)) {
				// the characters to remove are used as a regex character class
				if (!removeChars.startsWith("[")) {
					removeChars = "[" + removeChars;
				}
				if (!removeChars.endsWith("]")) {
					removeChars = removeChars + "]";
				}
				newName = newName.replaceAll(removeChars, "");
			}
		}

		// Outside increment mode, a name equal to the current one becomes null. In increment mode
		// the same name is still returned.
		if (StringUtils2.isEmpty(newName) || (!isIncrementMode && file.name.equals(newName))) {
			newName = null;
		}

		return newName;
	}

	// replaces the % placeholders with file, tag and package details
	public static String expandTokens(boolean isIncrementMode, AtomicInteger incrementNum, Properties renameOpts, String newName, FileEntry7 file, ApplicationInfo applicationInfo, PackageInfo packageInfo, boolean useTokens) {
		// Nothing is replaced unless useTokens is true. Longer tokens are replaced before the
		// shorter tokens they start with (%TT, %TN before %T; %DN before %D; %API, %ABI before
		// %A), so a later step cannot consume part of a longer token.
		if (useTokens) {
			if (newName.contains("%TT")
					|| newName.contains("%TN")
					|| newName.contains("%DN")) {
				// The positions in this list line up with the result list: index 0 feeds %TT,
				// index 1 feeds %TN and index 2 feeds %DN. Any failure while reading tags is
				// swallowed, leaving an empty list, so each token takes its fallback.
				ArrayList<Integer> tagTypes = new ArrayList();
				tagTypes.add(7);
				tagTypes.add(0);
				tagTypes.add(14);
				List<String> tagData = new ArrayList();

				try {
					boolean isMedia = file.isMedia;
					long fileType = file.category;
					if (isMedia) {
						if (fileType == 32768 || fileType == 65536) {
							tagData =
									MediaMetadataHelper.collectMetadataValues(file, tagTypes,
											true);
						} else {
							tagData =
									 MediaMetadataHelper.extractMetadataValues(file,
											tagTypes, true);
							if (tagData.size() <= 0
									&&  Addons.tagger.checkInstalled(null)) {
								tagData =
										 MediaMetadataHelper.getTagValues(file,
												tagTypes, true);
							}
						}
					} else if ((fileType == 32768)
							&& "mp3".equalsIgnoreCase(file.extension)) {
						tagData =
								 MediaMetadataHelper.collectMetadataValues(file,
										tagTypes, true);
					} else if (Addons.tagger.checkInstalled(null)) {
						tagData =
								 MediaMetadataHelper.getTagValues(file,
										tagTypes, true);
					}
				} catch (Throwable e) {
				}

				{
					if (newName.contains("%TT")) {
						String replacement = (tagData.size() > 0) ? tagData.get(0)  : "";
						if (StringUtils2.isEmpty(replacement)) {
							// A missing title tag falls back to the file's own title, while the
							// two number tokens fall back to "0".
							replacement = file.getTitle();
						}
						newName = newName.replace("%TT", replacement);
					}
					if (newName.contains("%TN")) {
						String replacement = (tagData.size() > 1) ?tagData.get(1) : "";
						if (StringUtils2.isEmpty(replacement)) {
							replacement = "0";
						}
						newName = newName.replace("%TN", replacement);
					}
					if (newName.contains("%DN")) {
						String replacement = (tagData.size() > 2) ? tagData.get(2) : "";
						if (StringUtils2.isEmpty(replacement)) {
							replacement = "0";
						}
						newName = newName.replace("%DN", replacement);
					}
				}
			}

			if (newName.contains("%API")) {
				// %API uses the target SDK version from the APK's application info. It becomes
				// "NO-API" for non-APK files or when no value is produced.
				String api = (applicationInfo != null) ?StringUtils.appendNumber(applicationInfo.targetSdkVersion, "", new StringBuilder()
				) : null;
				if (StringUtils2.isEmpty(api)) {
					api = "NO-API";
				}
				newName = newName.replace("%API", api);
			}
			if (newName.contains("%ABI")) {
				String abi = "unknown";
				try {
					// Looks for ABI folders in a "lib" listing under the file's path. Only
					// directories count.
					List<FileEntry7> archContent =
							AppUtils3.listFiles(file.path
									+ "/lib");
					boolean hasArm = false;
					boolean hasArm64 = false;
					boolean hasX86 = false;
					boolean hasX64 = false;
					boolean hasMips = false;
					boolean hasMips64 = false;
					for (FileEntry7 entry : archContent) {
						if (!entry.isDirectory)
							continue;
						// The longer prefixes are tested first because "arm64" also starts with
						// "arm", "x86_64" with "x86" and "mips64" with "mips". In that order each
						// folder sets exactly one flag.
						if (entry.getSimpleName().startsWith("arm64")) {
							hasArm64 = true;
						} else if (entry.getSimpleName().startsWith("arm")) {
							hasArm = true;
						} else if (entry.getSimpleName().startsWith("x86_64")) {
							hasX64 = true;
						} else if (entry.getSimpleName().startsWith("x86")) {
							hasX86 = true;
						} else if (entry.getSimpleName().startsWith("mips64")) {
							hasMips64 = true;
						} else if (entry.getSimpleName().startsWith("mips")) {
							hasMips = true;
						}
					}

					// Each found ABI adds "-name" in a fixed order, and the leading dash is cut
					// off afterwards. For example, folders "x86" and "arm64-v8a" give
					// "arm64-v8-x86". No matching folders give "all", and a listing failure leaves
					// "unknown".
					String found = "";
					if (hasArm) {
						found = found + "-armeabi";
					}
					if (hasArm64) {
						found = found + "-arm64-v8";
					}
					if (hasX86) {
						found = found + "-x86";
					}
					if (hasX64) {
						found = found + "-x86_64";
					}
					if (hasMips) {
						found = found + "-mips";
					}
					if (hasMips64) {
						found = found + "-mips64";
					}

					if (StringUtils2.isEmpty(found)) {
						abi = "all";
					} else {
						abi = found.substring(1);
					}
				} catch (Throwable e) {
				}
				newName = newName.replace("%ABI",
						StringUtils2.isEmpty(abi) ? "ALL" : abi);
			}

			// %A is expanded only in increment mode; otherwise it stays in the name as typed.
			// getAndIncrement hands each call the current number and moves the shared counter on
			// for the next file.
			if (isIncrementMode && newName.contains("%A")) {
				String format = renameOpts.getProperty(RenameKeys.NUMBER_FORMAT, null);
				String number = StringUtils2.formatNumbered(
						incrementNum.getAndIncrement(),
						format);
				newName = newName.replace("%A", number);
			}

			newName = newName.replace("%F", file.name);
			// For directories %N is the whole name, because a folder's name has no extension to
			// strip.
			newName = newName.replace("%N", file.isDirectory ? file.name :
					AppUtils2.getNameWithoutExtension(file));
			newName = newName.replace("%E", file.extension);
			// The date, time and size texts pass through toSafeFileName before they go into the
			// name. The size text also has ":" turned into "-" first.
			newName = newName.replace("%D",
					StringUtils2.toSafeFileName(LocaleHelper.persian
							? new DateFormatter(file.lastModified).format()
							: LocaleHelper.formatTime(file.lastModified, true)));
			newName = newName.replace("%T",
					StringUtils2.toSafeFileName(LocaleHelper.formatTimeOnly(file.lastModified)));
			newName = newName.replace("%S",
					StringUtils2.toSafeFileName(DisplayUtils.formatSizeDecimal(2, file.size)
							.replace(":", "-")));

			// An empty app label is replaced by the localized "unknown" string. %P, %V and %C
			// instead fall back to the literal text "null".
			if (newName.contains("%L")) {
				String label = PackageHelper.getAppLabelText(applicationInfo);
				if (StringUtils2.isEmpty(label)) {
					label = LocaleHelper.getString(R.string.unknown);
				}
				newName = newName.replace("%L", label);
			}
			if (newName.contains("%P")) {
				String packageName = (packageInfo != null && !StringUtils2.isEmpty(packageInfo.packageName)) ? packageInfo.packageName  : "null";
				newName = newName.replace("%P", packageName);
			}
			if (newName.contains("%V")) {
				String version = packageInfo != null ? packageInfo.versionName : null;
				if (StringUtils2.isEmpty(version)) {
					version = "null";
				}
				newName = newName.replace("%V", version);
			}
			if (newName.contains("%C")) {
				String version = packageInfo != null ? "" + PackageHelper.getVersionCode(packageInfo) : null;
				if (StringUtils2.isEmpty(version)) {
					version = "null";
				}
				newName = newName.replace("%C", version);
			}
		}

		return newName;
	}

    public static final Pattern TOKEN_PATTERN = Pattern.compile("(.*?)(%API|%ABI|%TT|%TN|%DN|%A|%F|%N|%E|%D|%T|%S|%L|%P|%V|%C)(.*?)");
}
