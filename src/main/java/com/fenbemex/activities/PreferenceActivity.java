/*
 * Builds the settings screen and runs the work behind it. populateSettings turns the inflated
 * settings items into clickable text rows, and onClick opens an OptionDialog for the tapped row:
 * skins, add-ons, languages, toggles, button order, tasks, components or about. Static helpers
 * handle skins and locales. They parse skin strings from the Skins preferences, the clipboard and
 * built-in encoded constants into preview entries, edit a skin as color swatches and font inputs,
 * install theme archives, and copy or zip locale folders. Slow steps run on InterruptibleThread or
 * Thread and post back through runOnUiThread. Dialogs share skinPicker, skinDialog and skinValues,
 * while static checkingUpdates and lastTime throttle update checks and resultFlags collects bits
 * for setResult.
 */
package com.fenbemex.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.DocProvider;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiScrollView;
import com.fenbemex.widgets.MiTextView;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import libs.MessageDialog;
import libs.Addon;
import libs.Addons;
import libs.NameDisplayListener;
import libs.AbstractBase;
import libs.ActionDialogListener;
import libs.ColorMath;
import libs.PreferenceClickListener;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.UsbStorageHelper;
import libs.ActionNames;
import libs.OptionSeekBarListener;
import libs.FontPickerListener;
import libs.HsvColorPicker;
import libs.TaskScheduler;
import libs.SkinSelectListener;
import libs.SkinPickerListener;
import libs.DeviceUtils;
import libs.DialogClickListener;
import libs.ColorInputListener;
import libs.DialogDismissHandler;
import libs.ToastUtils;
import libs.CancellableProgressListener;
import libs.PathUtils;
import libs.ClickHandler2;
import libs.ThemeCopyTask;
import libs.ContentSource;
import libs.LocaleHelper;
import libs.ThreadUtils;
import libs.ActivityHost;
import libs.ErrorThrower;
import libs.ButtonSetListener;
import libs.DispatchTask;
import libs.RootAccess;
import libs.PrefItemClickHandler;
import libs.IoUtils;
import libs.SourceStreamOpener;
import libs.PrefClickListener;
import libs.PatternTextWatcher;
import libs.PreferenceDismissListener;
import libs.ChoiceDialog;
import libs.MenuItemAdapter;
import libs.ActionRunnable2;
import libs.SdFileSystem;
import libs.LongClickHandler;
import libs.UpdateChecker;
import libs.OptionDialog;
import libs.AddressParser;
import libs.OkClickListener;
import libs.DispatchClickListener;
import libs.PreferenceClickListener2;
import libs.UiHelper;
import libs.BaseDialog;
import libs.HashUtils;
import libs.SettingsStore;
import libs.UpdateClickListener;
import libs.CallbackAdapter;
import libs.ConnectionSettings;
import libs.ActionClickListener4;
import libs.PreferenceHost;
import libs.ArchiveProvider;
import libs.ListEntry;
import libs.PreferenceClickListener3;
import libs.FileEntry7;
import libs.DisplayUtils;
import libs.ResultRunnable;
import libs.OptionToggleListener;
import libs.MediaCompat;
import libs.TaskRunner;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.AppUtils2;
import libs.ComparatorWrapper;
import libs.AppUtils3;
import libs.PackageHelper;
import libs.ColorPickConfirm;
import libs.Dimens2;
import libs.AccessibilityUtils;
import libs.FontSpan;
import libs.ThemeUtils;
import libs.ChecksumClickListener;
import libs.VolumeRegistry;
import libs.StringUtils2;
import libs.AppLogger;
import libs.ZipManager;
import libs.SkinLoadTask;
import libs.DispatchTask3;
import libs.ViewEnabler;
import libs.ResourceIds;
import libs.VarargsPredicate;
import libs.InterruptibleThread;
import libs.ImageUtils;
import libs.MediaSorter;
import libs.PreferenceItemListener;
import libs.IconResources;
import libs.EncryptionChecker;
import libs.AppUtils4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceActivity extends ActivityHost implements View.OnClickListener {
	/**
	 * Start time in milliseconds of the last throttled update check; checkUpdates skips a new
	 * throttled check until more than 5000 ms have passed since this value.
	 */
	public static long lastTime;
	/**
	 * Cleared by showColorPicker whenever a picker dialog opens, so it can only reflect a pick
	 * made in the current dialog.
	 */
	public static boolean colorPicked;
	/**
	 * Set by checkUpdates when a throttled check is allowed to run, and cleared by it again only
	 * on the offline path; while true, further throttled checks return at once.
	 */
	public static boolean checkingUpdates;
	/**
	 * Upper-cased theme label plus a newline, built once when the class loads; showSkinsMenu
	 * starts the default skin's hint with it and appends the theme author when one is known.
	 */
	public static final String header = LocaleHelper.getString(R.string.theme).toUpperCase(Locale.ROOT) + "\n";
	/**
	 * Bits handed to setResult. Each writer ORs its bit in and stores it back, so flags from
	 * earlier actions stay set: finishWithFlag adds 2, clearThemeCache adds 4 and saveMenuOrder
	 * adds 0x80 for button set 3, so after all three the result is 0x86.
	 */
	public int resultFlags;
	/**
	 * Check-mark drawables loaded in onCreate; toggle rows, component rows, the reorder list and
	 * the skin night-mode action use them as on and off state icons.
	 */
	public Drawable checkedIcon;
	public Drawable uncheckedIcon;
	/**
	 * Background skin loader started by startSkinLoad; a new load interrupts the one stored here
	 * before replacing it.
	 */
	public InterruptibleThread updateThread;
	/**
	 * Skin editor built by showSkinDialog; an open one is dismissed before a new one replaces it.
	 */
	public MessageDialog skinDialog;
	/**
	 * Skin values being edited, indexed by position in ThemeUtils.keys, with the author text at
	 * index 99; showSkinDialog reads every editor row from it.
	 */
	public List skinValues;
	/**
	 * Set once showSkinsMenu has shown its dialog; until then refreshSkinsIfNeeded does nothing.
	 */
	public boolean skinDialogShown;
	/**
	 * Grid dialog created by showThemeChooser; resetSkin dismisses it and clearPicker drops the
	 * reference.
	 */
	public OptionDialog skinPicker;
	/**
	 * Listener for the toolbar exit action, installed by updateView each time the page is rebuilt.
	 */
	public final PrefClickListener exitListener = new PrefClickListener(this, (byte) 2);
	/**
	 * Shared click listener for every color swatch row in the skin editor; each row's id is its
	 * key's index in ThemeUtils.keys.
	 */
	public final PrefClickListener colorClickListener = new PrefClickListener(this, (byte) 4);

	/**
	 * Installs a theme from the archive at the given path into the theme directory. properties.xml
	 * inside the archive is read as XML properties, and its extract flag (true when absent) picks
	 * between unpacking every entry with progress or writing the whole source file into the theme
	 * directory path. The result is then made mode 755, recursively only for an unpacked tree.
	 * Success or failure is posted to the UI thread through a ResultRunnable for the callback.
	 */
	public static void extractAndChmod(String empty, BrowseActivity a, PreferenceHost callback) {
		boolean success = false;
		try {
			// Clearing first means a failed install leaves no stale theme files and no saved
			// custom skin selected.
			SdFileSystem.delete(ThemeUtils.getThemeDir(), false);
			AppImpl.storage.setSavedCustomized(null);
			ArchiveProvider h = (ArchiveProvider) EncryptionChecker.open(empty, null, true, true);
			String path = StringUtils2.joinPath(empty, "properties.xml");
			FileEntry7 file = null;
			// A failed lookup is swallowed and leaves file null, so the following openStream call
			// throws into the outer catch and the install is reported as failed.
			try {
				file = h.getEntry(path);
			} catch (Throwable th) {
			}
			Properties props = new Properties();
			props.loadFromXML(file.openStream(0L));
			boolean recursive;
			if (AppUtils4.parseBoolean(props.getProperty("extract", "true"))) {
				// The entry count lets ThemeCopyTask report progress against the archive's total.
				long filesCount = h.archive.getEntries().size();
				SdFileSystem.createDir(ThemeUtils.getThemeDir());
				h.extract(empty, new ThemeCopyTask(empty, a, filesCount));
				recursive = true;
			} else {
				// Without extraction the theme is copied as one byte stream read from the source
				// file itself rather than from an archive entry.
				FileEntry7 source = AppUtils3.getEntry(empty);
				SourceStreamOpener factory = new SourceStreamOpener(source, (byte) 6);
				// A null result is turned into an exception so it reaches the same log-and-toast
				// failure handling as any other error.
				if (PathUtils.createFromByteSource(new ContentSource(factory), ThemeUtils.getThemeDir().getPath()) == null) {
					throw new NullPointerException();
				}
				recursive = false;
			}
			// 755 is passed as given; recursive is true only after unpacking, when the directory
			// holds a tree of files.
			RootAccess.getInstance().chmodFile(ThemeUtils.getThemeDir().getPath(), 755, recursive);
			success = true;
		} catch (Throwable th) {
			AppLogger.error("PrefAct", StringUtils2.describe(th));
			ToastUtils.show(R.string.failed);
		}
		// Posted whether or not the install worked, so the callback always learns the outcome on
		// the UI thread.
		a.runOnUiThread(new ResultRunnable(success, callback, (byte) 6));
	}

	/**
	 * Opens the action list for one skin row. The row index comes from the clicked view's tag,
	 * parsed with -1 as default, so the tag must hold a valid index into items; data 0 of the row
	 * is the skin name and data 1 its author. The listener also receives the row's night and
	 * selected state along with both dialogs.
	 */
	public static void showSkinActions(View v, PreferenceActivity a, ArrayList items, OptionDialog d) {
		int index = AppUtils4.parseInt(-1, v.getTag().toString());
		ListEntry item = (ListEntry) items.get(index);
		String name = (String) ((ListEntry) items.get(index)).getDataAt(0);
		Object author = item.getDataAt(1);
		CharSequence theme = item.getTitle();
		OptionDialog dialog = new OptionDialog(a, LocaleHelper.getString(R.string.options), null);
		boolean skinActive = name != null && name.equals(AppImpl.storage.getNightSkin());
		boolean skinSelected = name != null && name.equals(AppImpl.storage.getSavedCustomized());
		ArrayList list = new ArrayList<>();
		// Row 0, where showSkinsMenu puts the default skin, gets no night-mode toggle and gets
		// remove (id 5) only when ThemeUtils.options is set; other rows use id 4 for remove. The
		// toggle shows the checked icon when this skin's name equals the stored night skin.
		if (index != 0) {
			list.add(new ListEntry(1, skinActive ? a.checkedIcon : a.uncheckedIcon,
					LocaleHelper.getString(R.string.night_mode)));
			list.add(new ListEntry(2, null, LocaleHelper.getString(R.string.edit)));
			list.add(new ListEntry(3, null, LocaleHelper.getString(R.string.export)));
			list.add(new ListEntry(4, null, LocaleHelper.getString(R.string.remove)));
		} else {
			list.add(new ListEntry(2, null, LocaleHelper.getString(R.string.edit)));
			list.add(new ListEntry(3, null, LocaleHelper.getString(R.string.export)));
			if (ThemeUtils.options != null) {
				list.add(new ListEntry(5, null, LocaleHelper.getString(R.string.remove)));
			}
		}
		dialog.setItems(list, new SkinPickerListener(a, list, dialog, d, skinActive, name, author, theme, skinSelected),
				false);
		dialog.setPositiveVisible(false);
		dialog.setPositiveVisible(false);
		dialog.setNegativeVisible(false);
		dialog.showDialog(false);
	}

	/**
	 * Builds a round color swatch for skin editor rows. The value 1001 acts as a marker here: as
	 * fill color it gives a transparent fill (0), and as stroke color it leaves the swatch without
	 * a border. Size is twice the primary text size plus size2, and a corner radius of half that
	 * makes a circle; for example 16 and 4 give a 36 px square with radius 18.
	 */
	public static GradientDrawable createSwatch(int color, int strokeColor) {
		int fillColor = color;
		if (color == 1001) {
			fillColor = 0;
		}
		GradientDrawable swatch = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[]{fillColor, fillColor});
		if (strokeColor != 1001) {
			swatch.setStroke(DisplayUtils.sizeTiny, strokeColor);
		}
		int size = DisplayUtils.primaryTextSize * 2 + DisplayUtils.size2;
		swatch.setCornerRadius(size / 2.0F);
		swatch.setSize(size, size);
		return swatch;
	}

	/**
	 * Opens a web address. Without premium it hands the address to openUrl for an external app;
	 * with premium it opens this package's ContentViewerActivity with the address typed as
	 * text/html. Returns true once an activity start was requested and false only if something
	 * threw.
	 */
	public static boolean openInViewer(Activity a, String url) {
		try {
			if (!AppImpl.premium) {
				return openUrl(a, url);
			}
			Intent mIntent = new Intent(a, ContentViewerActivity.class);
			mIntent.setPackage(AppUtils4.packageName());
			ViewUtils.setDataAndType(mIntent, Uri.parse(url), "text/html", true);
			ViewUtils.startActivity(a, mIntent, null);
			return true;
		} catch (Throwable th) {
			AppLogger.error("PrefAct", StringUtils2.describe(th));
		}
		return false;
	}

	/**
	 * Copies every child of a locale folder into a folder of the same name under targetDir. Each
	 * child is streamed into one cache file named from the current time with a .local suffix, then
	 * moved to its display name in the target folder; the move takes the file away, so the same
	 * temp path serves the next child. Returns the folder name without values-, so values-fa gives
	 * fa; any failure is logged, toasted and returns an empty string.
	 */
	public static String copyLocaleFiles(FileEntry7 root, String targetDir) {
		String targetRoot = root.getName();
		targetDir = StringUtils2.joinPath(targetDir, targetRoot);
		try {
			SdFileSystem.createDirPath(targetDir);
			File tempFile = AppUtils2.getCacheFile(System.currentTimeMillis() + ".local");
			for (Object o : root.listChildren()) {
				FileEntry7 f = (FileEntry7) o;
				SourceStreamOpener factory = new SourceStreamOpener(f, (byte) 5);
				ContentSource c = new ContentSource(factory);
				String tempPath = tempFile.getPath();
				FileEntry7 source = EncryptionChecker.get(tempPath).upload(c, 0L, tempPath, null, null, true);
				// A null upload result is turned into an exception so the whole copy stops and
				// reports through the catch below.
				if (source == null) {
					throw new NullPointerException("upload failed!");
				}
				String name = StringUtils2.joinPath(targetDir, f.getDisplayName());
				if (EncryptionChecker.localRoot.move(source, name, null) == null) {
					throw new Exception("move failed!");
				}
			}
		} catch (Throwable e) {
			String s = StringUtils2.describe(e);
			AppLogger.error("PrefAct", "COPY_RES", s);
			ToastUtils.showText(s);
			return "";
		}
		return targetRoot.replace("values-", "");
	}

	/**
	 * Zips the given entry into a new archive at targetPath and returns the archive's entry, or
	 * null if writing threw or the result is missing or empty. The progress listener is built
	 * around the calling thread, and the output stream is closed in finally on every path.
	 */
	public static FileEntry7 zipFolder(FileEntry7 root, String targetPath) {
		Thread thread = Thread.currentThread();
		OutputStream os = null;
		try {
			List targets = new ArrayList<>();
			targets.add(root);
			os = AppUtils3.openOutput(0L, targetPath);
			ConnectionSettings settings = new ConnectionSettings();
			// Up to five retries are requested for the archive writer.
			settings.retries = 5;
			ArchiveProvider.writeEntries(new ZipManager(), os, settings, targets, null,
					new CancellableProgressListener(thread, (byte) 1));
			FileEntry7 zipFile = AppUtils3.getEntry(targetPath);
			if (zipFile == null || zipFile.size <= 0L) {
				return null;
			}
			// Only a non-empty result is registered through DeviceInfo.added before being
			// returned.
			DeviceInfo.added(zipFile);
			return zipFile;
		} catch (Throwable e) {
			AppLogger.error("PrefAct", "ZIP_IT", StringUtils2.describe(e));
			return null;
		} finally {
			IoUtils.closeQuietly(os);
		}
	}

	/**
	 * Lists the files under filePath, sorts them with MediaSorter and turns each into a locale
	 * list entry; files for which createLocaleItem returns null are left out, so the result may be
	 * shorter than the listing.
	 */
	public static ArrayList buildSkinEntries(String filePath, boolean dualColor, Drawable icon) {
		ArrayList skinFiles = AppUtils3.listFiles(filePath);
		new MediaSorter().sortList(skinFiles);
		ArrayList skinEntries = new ArrayList<>();
		for (Object f : skinFiles) {
			ListEntry entry = LocaleHelper.createLocaleItem((FileEntry7) f, icon, dualColor);
			if (entry != null) {
				skinEntries.add(entry);
			}
		}
		return skinEntries;
	}

	/**
	 * Starts an update check on a background UpdateChecker thread. alwaysCheck bypasses both the
	 * tier test and the throttle. Otherwise it runs only on the bronze tier, not while
	 * checkingUpdates is set, and only if more than 5000 ms passed since lastTime: a last start at
	 * 10000 and a call at 14000 returns at once, while a call at 15001 proceeds. force only
	 * decides whether the offline case shows a toast.
	 */
	public static void checkUpdates(boolean force, boolean alwaysCheck) {
		if (!alwaysCheck) {
			if (!Addons.isBronze()) {
				return;
			}
		}

		if (!alwaysCheck) {
			long now = System.currentTimeMillis();
			if (PreferenceActivity.checkingUpdates || now - PreferenceActivity.lastTime <= 5000L) {
				return;
			}

			// Marking the check as running and stamping the time before the network test means
			// even an offline attempt restarts the 5000 ms window.
			PreferenceActivity.checkingUpdates = true;
			PreferenceActivity.lastTime = now;
		}

		if (!AddressParser.isOnline(AppUtils4.appContext)) {
			if (force)
				ToastUtils.show(R.string.check_connection);
			// The offline path is the only place in this method that clears the running flag; once
			// a thread starts, this method leaves it set.
			PreferenceActivity.checkingUpdates = false;
			return;
		}

		InterruptibleThread t = new InterruptibleThread(new UpdateChecker(alwaysCheck, force));
		t.start();
	}

	/**
	 * Shows a folder chooser starting at the external storage path; saving passes the export type,
	 * file name and source path to DialogClickListener together with the chooser.
	 */
	public static void showExportDialog(Activity a, int type, String fileName, String path) {
		ChoiceDialog fc = new ChoiceDialog(a, LocaleHelper.getString(R.string.export), VolumeRegistry.getExternalPath(),
				true, false, null);
		DialogClickListener g = new DialogClickListener(type, fileName, path, fc, a);
		fc.positiveListener = g;
		fc.setPositiveButton(R.string.save);
		fc.showDialog(false);
	}

	/**
	 * Disables the triggering view before the DispatchTask3 thread starts so the save cannot be
	 * pressed twice while it runs.
	 */
	public static void startExportThread(ChoiceDialog d, FileEntry7 th, Activity a, View view) {
		view.setEnabled(false);
		Thread t = new Thread(new DispatchTask3(d, th, a, view, (byte) 11));
		t.start();
	}

	/**
	 * Creates a list entry with title and hint and sets its checked state; callers pass the
	 * matching check icon themselves.
	 */
	public static ListEntry createToggleEntry(int type, boolean isChecked, Drawable icon, String title, String hint) {
		ListEntry a = new ListEntry(type, icon, title, hint);
		a.setChecked(isChecked);
		return a;
	}

	/**
	 * A null result keeps the chooser open so another folder can be tried; only success dismisses
	 * it.
	 */
	public static void onExportDone(FileEntry7 result, ChoiceDialog d) {
		if (result != null) {
			ToastUtils.show(R.string.done);
			d.dismiss();
		} else {
			ToastUtils.show(R.string.failed);
		}
	}

	/**
	 * Builds the version text as label, version name, build prefix with the formatted version
	 * code, and an ABI tag, for example Version: 1.2 B345 arm64. Under a Persian locale the build
	 * prefix is a Persian letter instead of B. Only the first reported ABI is checked, any error
	 * reading it is ignored, and an unknown ABI leaves the tag empty after a trailing space.
	 */
	public static String buildVersionLine(PackageInfo pi, int labelRes) {
		String label = LocaleHelper.getString(labelRes);
		String version = LocaleHelper.localizeDigits(pi.versionName);
		String buildPrefix = LocaleHelper.persian ? "\u0634" : "B";
		String buildNumber = LocaleHelper.formatNumber(PackageHelper.getVersionCode(pi), false);
		String abiTag = "";
		try {
			String[] abis = DeviceUtils.getAbis();
			// The order of tests matters: arm64-v8a is tested before armeabi, and x86_64 before
			// x86 because x86_64 also contains x86, so an x86_64 device gets x64 rather than x86.
			if (!StringUtils2.isEmpty(abis[0])) {
				if (abis[0].contains("arm64-v8a")) {
					abiTag = "arm64";
				} else if (abis[0].contains("armeabi")) {
					abiTag = "arm";
				} else if (abis[0].contains("x86_64")) {
					abiTag = "x64";
				} else if (abis[0].contains("x86")) {
					abiTag = "x86";
				}
			}
		} catch (Throwable th) {
		}
		return label + ": " + version + " " + buildPrefix + buildNumber + " " + abiTag;
	}

	/**
	 * Builds a preview image for a skin from 25 colors. Each color is looked up by key in
	 * skinColors, or taken from the current theme when skinColors is null or the value is empty or
	 * invalid. Some tints are added two or four times so they fill several collage cells. Returns
	 * null if building the collage throws.
	 */
	public static BitmapDrawable buildSkinPreview(ArrayList skinColors) {
		List<Integer> c = new ArrayList<Integer>();
		c.add(getSkinColor("BG_PAGE", skinColors));
		c.add(getSkinColor("BG_BAR_MAIN", skinColors));
		c.add(getSkinColor("BG_BAR_TAB", skinColors));
		c.add(getSkinColor("BG_BAR_TOOLS", skinColors));
		c.add(getSkinColor("TEXT_GRID_PRIMARY", skinColors));
		c.add(getSkinColor("TEXT_GRID_SECONDARY", skinColors));
		c.add(getSkinColor("TEXT_GRID_TERTIARY", skinColors));
		int tint = getSkinColor("TINT_BAR_MAIN_ICONS", skinColors);
		c.add(tint);
		c.add(tint);
		tint = getSkinColor("TINT_BAR_TOOLS_ICONS", skinColors);
		c.add(tint);
		c.add(tint);
		c.add(getSkinColor("TINT_FOLDER", skinColors));
		c.add(getSkinColor("TINT_FILE", skinColors));
		// Under noBarTint the status and navigation bar cells get 0 instead of the skin's colors.
		c.add(DeviceInfo.noBarTint() ? 0 : getSkinColor("TINT_STATUS_BAR", skinColors));
		c.add(DeviceInfo.noBarTint() ? 0 : getSkinColor("TINT_NAVIGATION_BAR", skinColors));
		c.add(getSkinColor("TINT_POPUP_BG", skinColors));
		c.add(getSkinColor("TEXT_POPUP_HEADER", skinColors));
		c.add(getSkinColor("TEXT_POPUP_PRIMARY", skinColors));
		c.add(getSkinColor("TEXT_POPUP_SECONDARY", skinColors));
		tint = getSkinColor("TINT_POPUP_CONTROLS", skinColors);
		c.add(tint);
		c.add(tint);
		c.add(tint);
		c.add(tint);
		c.add(getSkinColor("TEXT_BAR_MAIN_PRIMARY", skinColors));
		c.add(getSkinColor("TEXT_BAR_MAIN_SECONDARY", skinColors));
		// The colors are passed by position, so reordering or removing an add changes which cell
		// gets which color.
		Integer[] colors = c.toArray(new Integer[0]);
		BitmapDrawable d = null;
		try {
			d = new BitmapDrawable(ImageUtils.createThumbnailCollage(colors, DisplayUtils.size10 * 20, DisplayUtils.size5));
		} catch (Throwable th) {
		}
		return d;
	}

	/**
	 * Fills and shows the skin chooser grid. Clipboard skins are imported first, then three
	 * built-in encoded skins and all known clipboard skins are added through addSkinItem, which
	 * inserts each at the front. The grid therefore lists the clipboard skins newest-numbered
	 * first (Skin 3, Skin 2, Skin 1), then Aztec, Gray and Light. The positive button is labelled
	 * new, the negative one web, and neither cancelling nor a dismiss is left to the default
	 * close-on-cancel.
	 */
	public static void showThemeChooser(PreferenceActivity a, OptionDialog dialog) {
		a.skinPicker = new OptionDialog(a, LocaleHelper.getString(R.string.choose), null);
		ArrayList skins = new ArrayList<>();
		importClipboardSkins();
		// Built-in skin in the encoded form read by ThemeUtils.parseSkinValues; its string hash
		// becomes the entry id, and it is shown only if it parses to more than 50 values.
		String light = "#ZIcVz-BP7OT2W7LhS-wM_ETsIpX4eL_oGGRKmoK41CL03zXmo_o2rKYMEXIYqLFaGXqoinlTNycXF5JqYzSUmyYOlztz56HVJNj9eUYptKBcJfZiGZfECul1KOF71-cgM0tHQ7UYvmNy691NwvkTvqHQUiaYq0n8eX3v8cTCDq1Svy7l5zerw805aMJCxorpCLJ-5taF3C0T1b3YB1RuSJ4_Sk2Xo4pG0lUptnxT9ugZSbZRRCi7krQ6YJDS1EQSw_8ug7RgOE0Dj1s7r5HYbAUbUifgW4k3ShppdypXUEYzWWSgDN6XUrrTyWmEjehVXbH_WBA9MeKI24pr-O0kyEgbHTplxGYFs0eogbgal5WcVlqzObSND7m5DcjdvwWDnGFHwqSvx049jMOiuw1TDfZPY75OpVldwmGmG2SWUTAWOKuM4FFWqdq8ke4Op_Kykuqik_6twt_aM5XdgTkT2PxpagCYUFcFjLrwTZMtOLTdXrtkSfLzU1cwSjPjmctgkdK459_60wR85-d98hl9zrbCzBorCDGo3gNEVgFlJxTndRgFOTY3uaQtg5jUX52_LEnixLb9VSj9BMyhrLYPBYvQyOKZpUT1Z_daudJXPvbnziZ_cv-mZ2XhgXdK9Mc2z15M0-Wfqcgym2TLRspKVGjHj_F2nYTRScGzs48J4qVE8wKxCWCIOnVTJErZvJZCQmDSpZaKJ3LsoCaGs0XuN3pYDSDlxJYGRtP5Q6aMfsWwze3Wvk8uqR9mXejw6hx1diHXwZ8XwNO7IVcFrqEiQ5BKFacSxG1S70eju_0fC6B92sCdJK_mckT-5mbOsS5c";
		addSkinItem(StringUtils2.hashString(light), skins, "Light", light, "");
		String gray = "#cQK69eoVgupEskHCt57_89NgSzNFk8MBuvNgX7h-4w0FwG4VbAHcHlEGlIBsyM_9Y16DiluoMUrhmh7NMeL58sqnhOx8Ixi7XGQB222BipbnnGz10ClTJgx7DAiucD6lfcEIyvmNYZ3-aYc4moCSm2NwkOi30R7FZQD0fanEqAAPygsaqvuQncsQN7j0zkJOt88y9L7Zyf_htFqEtLY3vb6h3jsobo92mDNASBJ5RYtucCr5S8cMNMERS8JmA3bz5LTyNLO68aWu_UrAw8RTu4OZJL2lJOfY0rdb5Bf5iR50cHaAmJWM8GwO2_NRSTM6dYXH8xzvDhw8pElp-0hkci6TAk8qvI5gcRPfbDSkdEjmUImRguNcRf4KZHleNLNL_PMFGXGdnrgSvQGzN6HXP73WdaEIjgIHuz_R_deBAs6N5Vz8W-JbTg3_BA3oNAglv6rGbvhaw9jv3TTjPE5xXkUliWeH-UdrGuJP4RwfHSR1bvY3znwenJEyAqRdYQvaFcfomDsvJ15e8kefkVipMrO0OIXwnzUEq_yZxIwM-Ya0y4FOy029-OUAz-vQes6AtD-t4WVzaNvuzuy9gAu_EB4fTPMCpaBW1xTOyHWrydbpRxFZHIW9MoKpYLgVSwYHx2cX7EQsnYE-_gf2hL3ACfYVQh4NNBXp8kdOQUAjTyU5sGlp6ZbPBtwmCfOXww8ecxAg5GfJANPm8xadAgJLw2DeOp6oFCgZV448Sv8d2k3tDwa3PPbkbb9lMY7NJ23pK36wmNyIiEr58yrjq_XRj69RMYmtbQ-degyFV9hWZQ3vu5qjRVb3qgk-ZxMy0_RzMJEdPLUD5tE96dmZMAuyWGoTVQTIgzmM1KDBjE2oqpkl7Optt-MXxh6pl-zt1qO5pfQAPnsWCuEZtMGUyuxbQG8ndME8apL9ltghGRfgUsbwfBUu3qM3Q6muOP09eZMjNAVrf8nwBy-dapdQbQScZaKG1a_crXlQROe_YV4wTKM_iP2o_fy4GibYngTJNTVj";
		addSkinItem(StringUtils2.hashString(gray), skins, "Gray", gray, "");
		String aztec = "#wRqViz-zfOIN0zLF7oc_mkZDfoQV68M4w58QyJdDIGjjpW9lQuoAPQaN-eI_ITLU54x-M2TLjLKjCDQ4T9OyISGy9qZiL39jjhd1-P6LRb-BZSEYFKHL9kqyX1O8A-LVHJkRXpr6MtEP3UKcwyivhQlEYdDKmapQWLWcBmwTCrcoNDpGtusw-nE-EOuHX9VSB6Trnm0O0FOYRKB9Fs_YEaTlFSlg573pWCSBJjLCb3sNUeX2OE9a9X1PoNvoDzu4rVDls0s--d-X0B4-5QqblhbF_OeLA2g6lHnDL0atsJWDhlu1GNJjUTJ19k5rgYAlP3cGQdokJ6mbgSoST8EjX6GqDR8FJyQIr12UWf6XBTAru7fheNKtmKmGyKr54b9-f5iyacCvPd4WOXthpk8ID0uZTUTCMO1FHdtA35Lvc1hLuxizK1rJstUUYjtx0Y8lvzpeGT4ph26dbtzYYicfGFFM9vke5ctOOyQk0RX8OYWm-U8yofsV-nulrJQDb7GcNO6x3tbMhM5LmpQyYvfUDYEVkx7zO5JqVcgkpr6YecRky3K0p3H5h0djH_6GKcV-YEjH0PofpIKbOaQyy9hW3fHM9y5IWHShpEe9RbDXVeXZfcBq0idoRhdnrsYdJbXCxICx56w0r1fEJU1kFgd0nNjSvESSq-RBlOTRpKo72L-GqCDGJB6ronbU4-6A8eLqSRsfcxwrNWq1olNswZmPYfpR0IOQMFbrAaaK1NJYWr-5dWMhGO_UbEXRlBwneW9LXWKWHLCOYNEKjCq5Uj8RCG_Sj4Ud0ZGUZqkKNvPU8Pdk_wN15k2EFzX-RlLAsXWThV9SwqH9pqOuS8-P0EwS8eJhFeOD-DxL9Sy1YPs-4voOvMFdKBFKw4UmBzeJ-_i3Stbdh8I035YH2Hh1PnzjMUkpbWPM7t7civvrmDY-9AS3mZcba1xx2yleSA-1jNT4drirWCqAs5fZ72wkKpzZO0qFQAEtM4Pmw4oGNVPqPxmpoP0Ka9EEQg0MDLBe6L2AayGQHosfRWipiEQ75mhol5og0FBd-6B0HBqqR04TIyk34nzxKVR57UpAvL4Ls3ZZx58_aiHCHrrt35lH611tfA";
		addSkinItem(StringUtils2.hashString(aztec), skins, "Aztec", aztec, "");
		addSkinEntries(skins);
		OptionDialog picker = a.skinPicker;
		// Picks go to SkinSelectListener with the calling dialog and this skins list; entries are
		// shown as thumbnails of ThemeUtils.thumbSize.
		picker.setGridItems(skins, new SkinSelectListener(a, dialog, skins), 0, false, ThemeUtils.thumbSize);
		picker.setCompact(false);
		picker = a.skinPicker;
		picker.negativeListener = new PrefClickListener(a, (byte) 1);
		picker.positiveListener = new ActionClickListener4(a, dialog, (byte) 2);
		picker.setOnDismissListener(new PreferenceDismissListener(a, (byte) 1));
		picker.setPositiveVisible(true);
		picker.setPositiveButton(R.string.new1);
		picker.setNegativeVisible(true);
		picker.setNegativeButton(R.string.web);
		picker.dismissOnCancel = false;
		picker.showDialog(false);
	}

	/**
	 * Queues downloads for every apk entry in children. Each apk (extension compared
	 * case-insensitively) gets a URL from buildHashUrl, and collecting them in a HashSet drops
	 * duplicates. An empty set returns before anything is built; any error is logged and shown as
	 * a toast.
	 */
	public static void startApkCheck(LinkedHashSet children) {
		if (children.size() <= 0) {
			return;
		}
		try {
			Set hashes = new HashSet();
			for (FileEntry7 item : (LinkedHashSet<FileEntry7>) children) {
				if (!"apk".equalsIgnoreCase(item.extension))
					continue;
				hashes.add(AppUtils3.toUrl(buildHashUrl(item), false));
			}
			// All URLs go to one download call with mode name 5, saving into the download
			// directory.
			AbstractBase.startDownload(1, hashes, VolumeRegistry.getDownloadDir(), 0L, ActionNames.modeName(5), 0,
					null, null, null);
		} catch (Throwable e) {
			String s = StringUtils2.describe(e);
			AppLogger.error("PrefAct", "UPDATE", s);
			ToastUtils.showText(s);
		}
	}

	/**
	 * Opens this package's LocalizeActivity for one locale. The locale file is passed as a
	 * FileProvider URI, with the locale code and internal=true as extras; a failed start is logged
	 * and shown as a failure toast.
	 */
	public static void openLocalizeActivity(Activity a, String lang) {
		Intent i = new Intent(a, LocalizeActivity.class);
		i.setPackage(AppUtils4.packageName());
		FileEntry7 f = SdFileSystem.fromFile(LocaleHelper.getLocaleFile(lang));
		i.putExtra("locale", lang);
		i.putExtra("internal", true);
		i.setData(FileProvider.buildUri(f));
		try {
			ViewUtils.startActivity(a, i, null);
		} catch (Throwable th) {
			AppLogger.error("PrefAct", StringUtils2.describe(th));
			ToastUtils.show(R.string.failed);
		}
	}

	/**
	 * Starts a background skin load from the selected media files. The triggering view is disabled
	 * and the dialog shows progress first; a previous loader that was not yet interrupted is
	 * interrupted before the field is replaced.
	 */
	public static void startSkinLoad(View view, PreferenceActivity a, ArrayList mediaFiles, OptionDialog dialog) {
		view.setEnabled(false);
		dialog.showProgress();
		if (a.updateThread != null && !a.updateThread.isInterrupted()) {
			a.updateThread.interrupt();
		}
		a.updateThread = new InterruptibleThread(new SkinLoadTask(a, mediaFiles, dialog));
		a.updateThread.start();
	}

	/**
	 * Makes defaultL the app locale. An empty value, which extractLocales returns when nothing or
	 * nothing valid was copied, changes nothing. Otherwise the value is written with commit, which
	 * blocks until it is stored, then mirrored into the in-memory store and applied through
	 * LocaleHelper.setLocale.
	 */
	public static void saveDefaultLocale(String defaultL) {
		if (!StringUtils2.isEmpty(defaultL)) {
			SettingsStore store = AppImpl.storage;
			SharedPreferences.Editor editor = store.editor;
			editor.putString("default_locale", defaultL);
			editor.commit();
			store.defaultLocale = defaultL;
			LocaleHelper.setLocale(defaultL);
		}
	}

	/**
	 * Appends subUrl to the fixed site base and opens it with openInViewer, so premium users see
	 * it inside the app.
	 */
	public static boolean openFenbemexUrl(Activity a, String subUrl) {
		return openInViewer(a, "https://app-site.example".concat(subUrl));
	}

	/**
	 * Copies each selected locale folder into the app's locales directory and returns the last
	 * copied code. Every item counts toward progress even when skipped; data 0 says whether to
	 * copy and data 2 holds the folder. The interrupt check runs only before a selected item is
	 * copied, and an interrupt returns null. Items fa (selected), de (not) and ru (selected)
	 * report 1/3, 2/3, 3/3 and return ru; a failed copy yields an empty code that replaces the
	 * previous one.
	 */
	public static String extractLocales(Activity a, ArrayList mediaFiles, InterruptibleThread th) {
		String defaultL = "";
		int i = 0;
		File localeDir = AppUtils2.getFilesFile("locales");
		int total = mediaFiles.size();
		for (Object o : mediaFiles) {
			ListEntry item = (ListEntry) o;
			TaskRunner.updateProgress(a, ++i, total);
			boolean copy = (Boolean) item.getDataAt(0);
			if (!copy)
				continue;
			if (ThreadUtils.isInterrupted(th)) {
				return null;
			}
			FileEntry7 it = (FileEntry7) item.getDataAt(2);
			defaultL = copyLocaleFiles(it, localeDir.getPath());
		}
		return defaultL;
	}

	/**
	 * Short version text such as v1.2  B345, with two spaces and a Persian letter instead of B
	 * under a Persian locale; unlike buildVersionLine it has no label or ABI.
	 */
	public static String buildVersionText(PackageInfo pi) {
		return "v" + LocaleHelper.localizeDigits(pi.versionName) + "  " + (LocaleHelper.persian ? "\u0634" : "B")
				+ LocaleHelper.formatNumber(PackageHelper.getVersionCode(pi), false);
	}

	/**
	 * Runs a manual update check from a dialog. Offline shows a toast and returns; otherwise the
	 * item is disabled and progress shown before the UpdateClickListener thread starts, so
	 * repeated taps cannot start a second check.
	 */
	public static void checkUpdatesNow(PreferenceActivity a, OptionDialog dialog, View item) {
		if (!AddressParser.isOnline(AppUtils4.appContext)) {
			ToastUtils.showFor(a, R.string.check_connection, 0, false);
			return;
		}
		item.setEnabled(false);
		dialog.showProgress();
		new InterruptibleThread(new UpdateClickListener(a, dialog, (byte) 0)).start();
	}

	/**
	 * Scans the clipboard for skins and adds new ones to ThemeUtils.clipboardSkins. Devices with
	 * ClipData read every clip item as text; others fall back to the older text-only clipboard.
	 * Each text is split into lines, and a non-empty line is kept only if it parses to more than
	 * 50 values and is not already known. This method never removes entries from the shared list.
	 */
	public static void importClipboardSkins() {
		ArrayList skins = new ArrayList<>();
		Context c = AppUtils4.appContext;
		if (DeviceInfo.hasClipData()) {
			ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cm != null && cm.hasPrimaryClip()) {
				ClipData cd = cm.getPrimaryClip();
				if (cd != null && cd.getItemCount() > 0) {
					for (int i = 0; i < cd.getItemCount(); i++) {
						skins.add(cd.getItemAt(i).coerceToText(c));
					}
				}
			}
		} else {
			android.text.ClipboardManager cm = (android.text.ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cm != null && cm.hasText()) {
				skins.add(cm.getText());
			}
		}
		for (Object data : skins) {
			ArrayList lines = StringUtils2.splitToList('\n', 0, 0, String.valueOf((CharSequence) data));
			for (Object o : lines) {
				String line = (String) o;
				if (StringUtils2.isEmpty(line))
					continue;
				List values = ThemeUtils.parseSkinValues(line);
				// More than 50 values is the same threshold addSkinItem uses, so every line stored
				// here can later become a chooser entry.
				if (values != null && values.size() > 50) {
					List known = ThemeUtils.clipboardSkins;
					if (!known.contains(line)) {
						known.add(line);
					}
				}
			}
		}
	}

	/**
	 * Same outcome handling as onExportDone for a boolean result: success toasts and dismisses,
	 * failure toasts and leaves the chooser open.
	 */
	public static void showResultDialog(boolean result, ChoiceDialog d) {
		if (result) {
			ToastUtils.show(R.string.done);
			d.dismiss();
		} else {
			ToastUtils.show(R.string.failed);
		}
	}

	/**
	 * Opens a package's store page. With the store app installed the market scheme is used;
	 * without it the web address opens inside the viewer for premium users, or through openUrl
	 * otherwise. A failure from openUrl cancels any current toast and shows a failure toast; the
	 * premium viewer path shows none.
	 */
	public static void openPlayStore(Activity a, String packageName) {
		boolean foundInstalledStore = PackageHelper.isInstalled("com.android.vending");
		if (!foundInstalledStore && AppImpl.premium) {
			String url = "https://play.google.com/store/apps/details?id=" + packageName;
			openInViewer(a, url);
			return;
		}
		String url;
		if (foundInstalledStore) {
			url = "market://details?id=" + packageName;
		} else {
			url = "https://play.google.com/store/apps/details?id=" + packageName;
		}
		if (!openUrl(a, url)) {
			ToastUtils.cancel();
			ToastUtils.show(R.string.failed);
		}
	}

	/**
	 * Adds every known clipboard skin to list, named Skin 1, Skin 2 and so on by position in
	 * ThemeUtils.clipboardSkins, with a hash of the text as id. addSkinItem skips entries that
	 * list.contains reports present, which lets refreshSkinsIfNeeded call this again on a list
	 * that already holds earlier ones.
	 */
	public static void addSkinEntries(List list) {
		ArrayList known = ThemeUtils.clipboardSkins;
		int index = 1;
		for (Object o : known) {
			CharSequence skin = (CharSequence) o;
			addSkinItem(StringUtils2.hashString(skin.toString()), list, "Skin " + index, skin, "");
			index++;
		}
	}

	/**
	 * Returns the ARGB color for key. The value is read from colors at the key's index in
	 * ThemeUtils.keys, so key must be a known skin key when colors is non-null. An empty or
	 * unparsable value, or a null list, falls back to the current theme's property for the key
	 * (default #000000), parsed by ColorMath with 1001 as its fallback.
	 */
	public static int getSkinColor(String key, List colors) {
		if (colors != null) {
			String color = (String) colors.get(ThemeUtils.keys.indexOf(key));
			if (!StringUtils2.isEmpty(color)) {
				try {
					return Color.parseColor(color);
				} catch (Throwable th) {
				}
			}
		}
		return ColorMath.parseColor(1001, ThemeUtils.getProperty(key, "#000000"));
	}

	/**
	 * Uninstalls the add-on of the tapped row, whose tag is its index and whose data 1 is the
	 * package name. When no Addon is known for the package or its apk is absent, the uninstall
	 * starts at once and the list dialog is dismissed; otherwise a yes/no confirmation naming the
	 * add-on comes first and ClickHandler2 handles yes.
	 */
	public static void uninstallAddon(View v, PreferenceActivity a, ArrayList items, OptionDialog dialog) {
		int position = AppUtils4.parseInt(-1, v.getTag().toString());
		String addonPackage = (String) ((ListEntry) items.get(position)).getDataAt(1);

		Addon addon = Addon.from(addonPackage);
		if (addon == null || !addon.apkPresent) {
			PackageHelper.uninstall(addonPackage);
			dialog.dismiss();
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(LocaleHelper.getString(R.string.uninstall)).append(" ");
		builder.append(addon.displayName);
		String title = builder.toString();
		String are_you_sure = LocaleHelper.getString(R.string.are_you_sure);
		BaseDialog md = new MessageDialog(a, title, are_you_sure, 0);
		md.positiveListener = new ClickHandler2(addon, dialog, (byte) 3);
		md.setPositiveButton(R.string.yes);
		md.setNegativeButton(R.string.no);
		md.setNegativeVisible(true);
		md.show();
	}

	/**
	 * Stores a skin and selects it. The saved custom name is set even when skinName is null or
	 * empty; only a non-empty name is written to the Skins preferences with the encoded values,
	 * after which the in-memory values are replaced, with defaults when skinColors is null.
	 * onSaved runs in every case when given.
	 */
	public static void saveSkin(String skinName, List skinColors, VarargsPredicate onSaved) {
		AppImpl.storage.setSavedCustomized(skinName);
		if (!StringUtils2.isEmpty(skinName)) {
			SettingsStore store = AppImpl.storage;
			String encoded = ThemeUtils.encodeSkinValues(skinColors);
			SharedPreferences.Editor editor = SettingsStore.openPreferences("Skins").edit();
			editor.putString(skinName, encoded);
			editor.commit();
			store.skinValues = skinColors == null ? SettingsStore.defaultValues() : skinColors;
		}
		if (onSaved != null) {
			onSaved.test();
		}
	}

	/**
	 * Runs an export on a new thread with the view disabled meanwhile. Mode 3 exports the skin
	 * named k with values v; any other mode exports a backup of that mode; both write into the
	 * chooser's current folder. The result is posted to the UI thread, and finally posts the view
	 * re-enabling even if the export throws.
	 */
	public static void runInBackground(int mode, String k, String v, ChoiceDialog d, Activity a, View view) {
		view.setEnabled(false);
		Thread t = new Thread(() -> {
			try {
				boolean success = mode == 3 ? AppImpl.storage.exportSkin(k, v, d.getCurrentPath())
						: AppImpl.storage.exportBackup(mode, d.getCurrentPath());
				a.runOnUiThread(new ResultRunnable(success, d, (byte) 5));
			} finally {
				a.runOnUiThread(new ViewEnabler(view, (byte) 0));
			}
		});
		t.start();
	}

	public static void savePicker(HsvColorPicker cp) {
		cp.savePalette();
	}

	/**
	 * Saves the order and visibility of a button set from the dialog's items. Each item becomes
	 * its id (data 1), prefixed with 0 when hidden (data 2), so a hidden id 12 is stored as 012
	 * and a visible id 7 as 7. Set 3 adds result flag 0x80 and returns; set 13 also rebuilds the
	 * settings rows; other sets only save.
	 */
	public static void saveMenuOrder(PreferenceActivity a, OptionDialog dialog, int ba) {
		List items = dialog.getItems();
		String[] ids = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ListEntry item = (ListEntry) items.get(i);
			int itemId = (Integer) item.getDataAt(1);
			boolean hidden = (Boolean) item.getDataAt(2);
			ids[i] = (hidden ? "0" : "") + itemId;
		}
		AppImpl.storage.setMenuOrder(AbstractBase.getButtonKey(ba), ids);
		if (ba == 3) {
			a.setResult(a.resultFlags |= 0x80);
			return;
		}
		if (ba == 13) {
			a.populateSettings();
		}
	}

	/**
	 * Zips a locale folder into the chooser's current folder as its display name plus .mil and
	 * posts the result, null on failure, to the UI. The view is re-enabled from finally, so it
	 * comes back even if zipping throws.
	 */
	public static void downloadLocale(ChoiceDialog d, FileEntry7 file, Activity a, View view) {
		try {
			String outFile = StringUtils2.joinPath(d.getCurrentPath(), file.getDisplayName() + ".mil");
			FileEntry7 f = zipFolder(file, outFile);
			a.runOnUiThread(new DispatchTask(f, d, (byte) 19));
		} finally {
			a.runOnUiThread(new ViewEnabler(view, (byte) 1));
		}
	}

	/**
	 * Folder chooser whose save button hands the chooser, the file and the activity to
	 * DispatchClickListener.
	 */
	public static void showSaveFileDialog(Activity a, FileEntry7 file) {
		BaseDialog fc = new ChoiceDialog(a, LocaleHelper.getString(R.string.export), VolumeRegistry.getExternalPath(),
				true, false, null);
		fc.positiveListener = new DispatchClickListener(fc, file, a, (byte) 5);
		fc.setPositiveButton(R.string.save);
		fc.showDialog(false);
	}

	/**
	 * Offers add-ons that can still be added. Only the first seven entries of Addon.getAll are
	 * checked; one is listed when it is available, its minAppVersion is no higher than the device
	 * SDK level, its compatible flag is false and addedAddons holds no equal entry. With none left
	 * a no-item toast appears and the current dialog stays open; otherwise it closes and a new
	 * list shows the first ABI in its footer.
	 */
	public static void showAddonInstaller(PreferenceActivity a, ArrayList addedAddons, OptionDialog dialog) {
		Drawable icon = ThemeUtils.getDrawable(IconRes.file_icon_apk, false, false);
		List entries = new ArrayList<>();
		Addon[] addons = Addon.getAll();
		for (int i = 0; i < 7; i++) {
			Addon addon = addons[i];
			if (addon.available && addon.minAppVersion <= DeviceInfo.sdkInt() && !addon.compatible) {
				ListEntry entry = new ListEntry(addon.type, icon, addon.displayName, addon.description,
						new Object[]{addon.packageName});
				if (!addedAddons.contains(entry))
					entries.add(entry);
			}
		}
		if (entries.isEmpty()) {
			ToastUtils.showFor(a, R.string.no_item, 0, false);
			return;
		}
		ListEntry[] data = (ListEntry[]) entries.toArray(new ListEntry[0]);
		String add = LocaleHelper.getString(R.string.add);
		String footer = "CPU ABI: " + DeviceUtils.getAbis()[0];
		OptionDialog dialog2 = new OptionDialog(a, add, footer);
		dialog2.setArrayItems(data, new PreferenceItemListener(a, data, (byte) 2), null, -1, -1);
		dialog2.setPositiveVisible(false);
		dialog.dismiss();
		dialog2.setCompact(false);
		dialog2.show();
	}

	/**
	 * Opens the page for an add-on. Bronze and beta builds use the site's add-on page with the
	 * package and first ABI as query, inside the viewer when premium and externally otherwise,
	 * toasting on failure; all other builds go to the store page.
	 */
	public static void openAddonPage(Activity a, String packageName) {
		if (Addons.isBronze() || Addons.isBeta()) {
			String url;
			if (AppImpl.premium) {
				url = "/addons/" + packageName + "?p=false&a=" + DeviceUtils.getAbis()[0];
				if (!openFenbemexUrl(a, url)) {
					ToastUtils.cancel();
					ToastUtils.show(R.string.failed);
				}
			} else {
				url = "https://app-site.example/addons/" + packageName + "?p=false&a=" + DeviceUtils.getAbis()[0];
				if (!openUrl(a, url)) {
					ToastUtils.cancel();
					ToastUtils.show(R.string.failed);
				}
			}
		} else {
			openPlayStore(a, packageName);
		}
	}

	/**
	 * Thread body for installing selected locales; it casts the current thread, so it must run on
	 * an InterruptibleThread. The default locale is saved only when the thread was not
	 * interrupted, but the result, null after an interrupt, is posted to the UI either way. An
	 * exception is only logged, and then nothing is posted.
	 */
	public static void loadLocales(PreferenceActivity a, ArrayList mediaFiles, OptionDialog d) {
		InterruptibleThread th = (InterruptibleThread) Thread.currentThread();
		try {
			String dl = extractLocales(a, mediaFiles, th);
			if (!th.isInterrupted()) {
				saveDefaultLocale(dl);
			}
			a.runOnUiThread(new DispatchTask3(a, dl, th, d, (byte) 12));
		} catch (Throwable e) {
			AppLogger.error("PrefAct", StringUtils2.describe(e));
		}
	}

	/**
	 * Adds one skin as a chooser entry at the front of list. Data that is empty or parses to 50 or
	 * fewer values is ignored. The hint is value 99 plus a state line: the selected label when
	 * themeName equals selectedSkin, with + and the night-mode label when it is also the night
	 * skin, or the night-mode label alone. Data 0 and 1 hold the name and raw data; a null list or
	 * a contained entry gets nothing added.
	 */
	public static void addSkinItem(int id, List list, String themeName, CharSequence skinData, String selectedSkin) {
		if (!StringUtils2.isEmpty(skinData)) {
			ArrayList skinColors = ThemeUtils.parseSkinValues(skinData);
			if (skinColors != null && skinColors.size() > 50) {
				BitmapDrawable logo = buildSkinPreview(skinColors);
				boolean skinActive = themeName.equals(AppImpl.storage.getNightSkin());
				boolean skinSelected = themeName.equals(selectedSkin);
				// The selected label comes from the x_selected format with an empty argument,
				// trimmed and upper-cased, so only the word itself remains.
				String checked = LocaleHelper.getStringFor(R.string.x_selected, LocaleHelper.locale, new Object[]{""}).trim()
						.toUpperCase(Locale.getDefault());
				String night = LocaleHelper.getString(R.string.night_mode).toUpperCase(Locale.getDefault());
				String hint = skinColors.get(99) + "\n";
				String state = "";
				if (skinSelected) {
					state = checked + (skinActive ? " + " + night : "");
				} else if (skinActive) {
					state = night;
				}
				hint += state;
				ListEntry entry = new ListEntry(id, logo, themeName, hint, new Object[]{themeName, skinData});
				if (list != null && !list.contains(entry)) {
					list.add(0, entry);
				}
			}
		}
	}

	/**
	 * Reads all saved skins from the Skins preferences into a map keyed by name, in sorted key
	 * order, which LinkedHashMap keeps for callers. Values are stored in their string form.
	 */
	public static LinkedHashMap loadSkinNames() {
		LinkedHashMap skins = new LinkedHashMap();
		Map all = SettingsStore.openPreferences("Skins").getAll();
		if (all != null) {
			String[] keys = (String[]) all.keySet().toArray(new String[0]);
			// Keys are sorted with a comparator built from ErrorThrower's key extractor rather
			// than natural string order.
			Arrays.sort(keys, ComparatorWrapper.fromKeyExtractor(new ErrorThrower((byte) 25)));
			for (String k : keys) {
				skins.put(k, "" + all.get(k));
			}
		}
		return skins;
	}

	/**
	 * Appends a release's notes to text. Two blank lines come first; each changelog line that ends
	 * with a colon or is empty becomes a colored heading, any other becomes a bullet line. Unless
	 * alternative is set, a download link for downloadUrl follows, and a checksums object adds MD5
	 * and SHA-1 blocks whose values get ChecksumClickListener. A missing changelog array adds no
	 * lines; a JSONException from getString passes to the caller.
	 */
	public static void appendChangelog(JSONObject versionObj, String downloadUrl, Editable text, int blackColor,
			int redColor, boolean alternative) throws JSONException {
		text.append("\n");
		text.append("\n");
		JSONArray changelog = versionObj.optJSONArray("changelog");
		if (changelog != null) {
			for (int i = 0; i < changelog.length(); i++) {
				String logLine = changelog.getString(i);
				if (!logLine.endsWith(":") && !StringUtils2.isEmpty(logLine)) {
					text.append(AppUtils2.buildTitledText("", redColor, "\u2022 ".concat(logLine)));
				} else {
					text.append(AppUtils2.buildSpannedTitle(logLine, " ", redColor, DisplayUtils.secondaryTextSize,
							DisplayUtils.secondaryTextSize, null));
				}
				text.append("\n");
			}
		}
		if (!alternative) {
			text.append("").append("   ").append(AppUtils2.buildSpannedTitle("",
					LocaleHelper.getString(R.string.download), blackColor, 0, DisplayUtils.mediumTextSize,
					new ChecksumClickListener((byte) 0, downloadUrl)));
			text.append("\n");
		}
		// With alternative set the checksum section is skipped, matching the missing download
		// link.
		JSONObject checksumsObj = alternative ? null : versionObj.optJSONObject("checksums");
		if (checksumsObj != null) {
			text.append("\n");
			String md5 = checksumsObj.optString("md5");
			if (!StringUtils2.isEmpty(md5)) {
				text.append(AppUtils2.buildSpannedTitle("MD5:", " ", redColor, DisplayUtils.secondaryTextSize, 0, null));
				text.append("\n");
				text.append("").append(AppUtils2.buildSpannedTitle("", md5, blackColor, 0,
						DisplayUtils.secondaryTextSize, new ChecksumClickListener((byte) 1, md5)));
				text.append("\n");
			}
			String sha1 = checksumsObj.optString("sha-1");
			if (!StringUtils2.isEmpty(sha1)) {
				text.append(AppUtils2.buildSpannedTitle("SHA-1:", " ", redColor, DisplayUtils.secondaryTextSize, 0,
						null));
				text.append("\n");
				text.append("").append(AppUtils2.buildSpannedTitle("", sha1, blackColor, 0,
						DisplayUtils.secondaryTextSize, new ChecksumClickListener((byte) 2, sha1)));
				text.append("\n");
			}
			text.append("\n");
		}
		text.append("\n");
	}

	/**
	 * Shows an HSV color picker with hex and alpha fields. colorPicked is reset first, the picker
	 * starts at initialColor and its changes go through CallbackAdapter. The hex field takes up to
	 * 6 upper-case characters, the alpha field up to 3 digits starting at the initial alpha, for
	 * example 128 for 0x80FF0000. dismissOnOk is off so ColorPickConfirm decides when to close;
	 * the negative button runs dismissCallback through OkClickListener.
	 */
	public static void showColorPicker(Activity a, String title, int initialColor, int positiveButton,
			int cancelButton, VarargsPredicate successCallback, VarargsPredicate dismissCallback,
			boolean cancelOnDecline) {
		PreferenceActivity.colorPicked = false;
		MessageDialog dialog = new MessageDialog(a, title, "", 0);

		HsvColorPicker p = new HsvColorPicker(AppUtils4.appContext);
		p.setOnColorChangedListener(new CallbackAdapter(p, (byte) 4));
		p.setColor(initialColor);

		dialog.setOnDismissListener(new DialogDismissHandler(p, (byte) 2));

		int iw = DisplayUtils.getDimen(Dimens2.color_picker_width);
		int ih = DisplayUtils.getDimen(Dimens2.color_picker_height);
		int margin = DisplayUtils.size5;
		// Fixed picker size from the two dimensions, weight 17, and size5 margins on every side.
		LinearLayout.LayoutParams pickLp = new LinearLayout.LayoutParams(iw, ih, 17.0F);
		pickLp.leftMargin = margin;
		pickLp.topMargin = margin;
		pickLp.rightMargin = margin;
		pickLp.bottomMargin = margin;

		dialog.addToContainer(p, pickLp);
		dialog.addSeparator();

		dialog.addInputWithKey(R.string.color, true, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
				ColorMath.toHex(initialColor, false, false),
				new InputFilter[]{new InputFilter.LengthFilter(6)}, null, -1, -1, true, false,
				new ColorInputListener(p, a));
		dialog.addInputWithKey(R.string.alpha, true, InputType.TYPE_CLASS_NUMBER, "" + Color.alpha(initialColor),
				new InputFilter[]{new InputFilter.LengthFilter(3)}, "0123456789", -1, -1, false, false, null);

		dialog.secondaryRow = null;
		dialog.dismissOnOk = false;
		dialog.positiveListener = new ColorPickConfirm(p, cancelOnDecline, successCallback, dialog, a);
		dialog.negativeListener = new OkClickListener(dismissCallback, (byte) 1);
		dialog.setPositiveButton(positiveButton);
		dialog.setNegativeButton(cancelButton);
		dialog.setNegativeVisible(true);
		dialog.showDialog(false);
	}

	/**
	 * Appends a CRC-32 hash of the entry name plus a fixed suffix as the h query parameter;
	 * getBytes uses the platform default charset, so non-ASCII names hash according to that
	 * charset.
	 */
	public static String buildHashUrl(FileEntry7 item) {
		return item.path + "?h=" + HashUtils.hashBytes("CRC-32", (item.getName() + ".FenbeMex").getBytes());
	}

	/**
	 * Opens url in whatever app handles ACTION_VIEW, logging the parsed address first. Returns
	 * false when starting the activity throws, for example when no app can handle it.
	 */
	public static boolean openUrl(Activity a, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri uri = IoUtils.parseUri(url, false);
		ViewUtils.setData(i, uri);
		AppLogger.debug("URL", uri.toString());
		try {
			ViewUtils.startActivity(a, i, null);
			return true;
		} catch (Throwable e) {
			AppLogger.error("START_ACTIVITY", StringUtils2.describe(e));
			return false;
		}
	}

	/**
	 * Asks for confirmation before a reset; yes goes to ActionClickListener4 together with the
	 * dialog that opened this one.
	 */
	public static void confirmReset(PreferenceActivity a, OptionDialog dialog) {
		String title = LocaleHelper.getStringFor(R.string.reset, LocaleHelper.locale, new Object[]{""});
		String are_you_sure = LocaleHelper.getString(R.string.are_you_sure);
		BaseDialog md = new MessageDialog(a, title, are_you_sure, 0);
		md.positiveListener = new ActionClickListener4(a, dialog, (byte) 1);
		md.setPositiveButton(R.string.yes);
		md.setNegativeButton(R.string.no);
		md.setNegativeVisible(true);
		md.show();
	}

	/**
	 * Shows edit, export and delete for one locale row. Row 0 only gets a failure toast, and an
	 * index past the end of items does nothing. The title is data 1 with -r turned into - and
	 * upper-cased, so pt-rBR becomes PT-BR.
	 */
	public static void showSkinOptions(View v, PreferenceActivity a, ArrayList items, OptionDialog d) {
		int index = AppUtils4.parseInt(-1, v.getTag().toString());
		if (index == 0) {
			ToastUtils.show(R.string.failed);
			return;
		}
		if (index >= items.size()) {
			return;
		}
		String skinName = (String) ((ListEntry) items.get(index)).getDataAt(1);
		String title = skinName.replace("-r", "-").toUpperCase(Locale.ROOT);
		OptionDialog dialog = new OptionDialog(a, title, null);
		dialog.setCompact(true);
		dialog.setStringItems(new String[]{LocaleHelper.getString(R.string.edit),
				LocaleHelper.getString(R.string.export), LocaleHelper.getString(R.string.delete)},
				new ActionDialogListener(a, skinName, d, index));
		dialog.setPositiveVisible(false);
		dialog.setNegativeVisible(false);
		dialog.showDialog(false);
	}

	/**
	 * Formats the current time with pattern using English names; an invalid pattern makes
	 * SimpleDateFormat throw, which is logged and returns null.
	 */
	public static String formatDate(String format) {
		try {
			return new SimpleDateFormat(format, Locale.ENGLISH).format(Long.valueOf(System.currentTimeMillis()));
		} catch (Throwable e) {
			AppLogger.error("PrefAct", StringUtils2.describe(e));
			return null;
		}
	}

	/**
	 * Dialog for a custom date pattern. It starts from the stored pattern, or the locale's
	 * date-time pattern when none is stored, with a monospace preview of the current time. The
	 * input allows at most 30 characters from the filter set below and starts fully selected;
	 * PatternTextWatcher updates the preview as it changes, and dismissOnOk is off so
	 * DispatchClickListener decides whether to close.
	 */
	public final void showCustomDateDialog() {
		MessageDialog eb = new MessageDialog(this, LocaleHelper.getString(R.string.settings_custom_datetime), null, 0);
		String pattern = !StringUtils2.isEmpty(AppImpl.storage.getDatePattern()) ? AppImpl.storage.getDatePattern()
				: LocaleHelper.getDateTimeFormat().toPattern();
		String preview = formatDate(pattern);

		MiTextView pte = eb.addLabelView(R.string.preview, preview, true, -1, 0);
		pte.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.titleTextSize);
		Typeface font = ThemeUtils.monoTypeface;
		pte.setTypeface(font);

		// Characters accepted in a date pattern
		HashSet filters = new HashSet();
		filters.add((int) 'm');
		filters.add((int) 'M');
		filters.add((int) 'd');
		filters.add((int) 'D');
		filters.add((int) 'y');
		filters.add((int) 'Y');
		filters.add((int) 'h');
		filters.add((int) 'H');
		filters.add((int) 's');
		filters.add((int) 'S');
		filters.add((int) 'a');
		filters.add((int) 'G');
		filters.add((int) 'k');
		filters.add((int) 'K');
		filters.add((int) 'E');
		filters.add((int) 'F');
		filters.add((int) 'w');
		filters.add((int) 'W');
		filters.add((int) 'z');
		filters.add((int) '/');
		filters.add((int) ':');
		filters.add((int) ' ');
		filters.add((int) ',');
		filters.add((int) '|');
		filters.add((int) '@');
		filters.add((int) '.');
		filters.add((int) '-');

		int hint = R.string.pattern;
		MiEditText pat;
		pat = eb.addInput(hint, LocaleHelper.getString(hint), true,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, pattern,
				new InputFilter[]{new InputFilter.LengthFilter(30), BaseDialog.customCharFilter(filters)}, null,
				0, pattern.length(), true, -1, null, false, false);
		pat.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dateTextSize);
		pat.setTypeface(font);

		AccessibilityUtils.setDirection(pat, 0);
		pat.addTextChangedListener(new PatternTextWatcher(this, pte, pat));
		eb.positiveListener = new DispatchClickListener(this, pat, eb, (byte) 4);
		eb.dismissOnOk = false;
		eb.setCanceledOnTouchOutside(false);
		eb.setPositiveButton(R.string.save);
		eb.setNegativeButton(R.string.cancel);
		eb.show();
	}

	/**
	 * Lists the parts that can be reset, all, theme, remembered choices, servers and password, and
	 * leaves the chosen action to PrefItemClickHandler.
	 */
	public final void showAuthMenu() {
		OptionDialog dialog = new OptionDialog(this,
				LocaleHelper.getStringFor(R.string.reset, LocaleHelper.locale, new Object[]{""}), null);
		ArrayList list = new ArrayList<>();
		list.add(new ListEntry(R.string.all));
		list.add(new ListEntry(R.string.theme));
		list.add(new ListEntry(R.string.remember));
		list.add(new ListEntry(R.string.servers));
		list.add(new ListEntry(R.string.password));
		dialog.setItems(list, new PrefItemClickHandler(this, list, dialog, (byte) 1), false);
		dialog.setCompact(false);
		dialog.setPositiveVisible(false);
		dialog.setNegativeVisible(false);
		dialog.showDialog(false);
	}

	/**
	 * Builds a row for a manifest component. The row carries the class as data 0 and its simple
	 * name as hint, and its check state and side icon both follow whether PackageHelper reports
	 * the component enabled.
	 */
	public final ListEntry createComponentEntry(int itemId, int icon, Class cls) {
		ListEntry c = new ListEntry(itemId, ViewUtils.getIcon(icon), LocaleHelper.getString(itemId),
				cls.getSimpleName(), new Object[]{cls});
		boolean enabled = PackageHelper.isComponentEnabled(cls);
		c.hidden = true;
		c.sideIcon = enabled ? checkedIcon : uncheckedIcon;
		c.setChecked(enabled);
		return c;
	}

	/**
	 * Re-reads the clipboard once the skins menu has been shown and, if the chooser is open, adds
	 * newly found clipboard skins to its adapter and refreshes the grid.
	 */
	public final void refreshSkinsIfNeeded() {
		if (skinDialogShown) {
			importClipboardSkins();
			OptionDialog picker = skinPicker;
			if (picker != null && picker.isShowing()) {
				MenuItemAdapter adapter = picker.getAdapter();
				if (adapter != null) {
					addSkinEntries(adapter.getItems());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Copies non-empty text and toasts text_copied, returning true; empty or null text toasts
	 * failed and returns false. Each toast cancels the previous one first.
	 */
	public final boolean copyToClipboard(CharSequence text) {
		if (StringUtils2.isEmpty(text)) {
			ToastUtils.cancel();
			ToastUtils.showFor(this, R.string.failed, 0, false);
			return false;
		}
		ViewUtils.copyText(text, null);
		ToastUtils.cancel();
		ToastUtils.showFor(this, R.string.text_copied, 0, false);
		return true;
	}

	/**
	 * Rebuilds the page with the same arguments onCreate uses, then adds result flag 2.
	 */
	public final void finishWithFlag() {
		updateView(11, false);
		setResult(resultFlags |= 2);
	}

	/**
	 * Asks for a name and author before saving an edited skin. Value 99 of skinColors is shown as
	 * the author unless it looks like a color: a text starting with # and 7 or 9 long, such as
	 * #FF336699, becomes an empty author. Saved skins are loaded first and passed with the values
	 * to NameDisplayListener; dismissOnOk is off so that listener decides when to close.
	 */
	public final void showNameDialog(String themeName, List skinColors) {
		String extra = (String) skinColors.get(99);
		if (!StringUtils2.isEmpty(extra) && extra.startsWith("#") && (extra.length() == 9 || extra.length() == 7)) {
			extra = "";
		}
		LinkedHashMap skins = loadSkinNames();
		BaseDialog d = new MessageDialog(this, LocaleHelper.getString(R.string.name_display), null, 0);
		d.addPasswordField(R.string.enter_name, true, themeName, true);
		d.addPasswordField(R.string.author, StringUtils2.isEmpty(extra), extra, false);
		d.positiveListener = new NameDisplayListener(this, skins, skinColors, d, (byte) 3);
		d.dismissOnOk = false;
		d.setCanceledOnTouchOutside(false);
		d.setNegativeButton(R.string.cancel);
		d.show();
	}

	/**
	 * Replaces dialog with the localization list. Save goes to PreferenceClickListener2 and, with
	 * dismissOnOk off, the dialog stays until that listener closes it; cancel goes to
	 * PrefClickListener code 5, and tapping outside does not close it.
	 */
	public final void showLocalizationDialog(OptionDialog dialog, ArrayList items) {
		dialog.dismiss();
		String title = LocaleHelper.getString(R.string.settings_localization);
		OptionDialog dialog2 = new OptionDialog(this, title, null);
		dialog2.setItems(items, new PreferenceClickListener(this, items, (byte) 0), false);
		dialog2.setCompact(false);
		dialog2.positiveListener = new PreferenceClickListener2(this, dialog2, items);
		dialog2.negativeListener = new PrefClickListener(this, (byte) 5);
		dialog2.setPositiveButton(R.string.save);
		dialog2.dismissOnOk = false;
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setNegativeButton(R.string.cancel);
		dialog2.showDialog(false);
	}

	/**
	 * Opens the editor on default values with no name and then closes the chooser, so skinPicker
	 * must be non-null here.
	 */
	public final void resetSkin(OptionDialog dialog) {
		dialog.dismiss();
		showSkinDialog(null, SettingsStore.defaultValues());
		skinPicker.dismiss();
	}

	/**
	 * Builds the skin editor for predefinedSkinItems, which becomes skinValues. It adds an author
	 * line, checkboxes for the boolean keys, seek bars for corner rounding and background dim, a
	 * swatch row for each color key and text inputs for six font keys, then saves through
	 * DispatchClickListener with the theme name and the shown author. Row order numbers follow on
	 * from each other, as traced below.
	 */
	public final void showSkinDialog(String themeName, List predefinedSkinItems) {
		if (skinDialog != null && skinDialog.isShowing()) {
			skinDialog.dismiss();
		}
		skinValues = predefinedSkinItems;
		String cleanAuthor = "";
		String dialogTitle = LocaleHelper.getString(R.string.settings_skins)
				+ (!StringUtils2.isEmpty(themeName) ? "\n" + themeName : "");
		skinDialog = new MessageDialog(this, dialogTitle, null, 0);
		// Value 99 holds the author text, unless it is a color string.
		String author = (String) skinValues.get(99);
		if (!StringUtils2.isEmpty(author)) {
			// A value starting with # and 7 or 9 long is taken as a color, not an author, and
			// shows as empty. Longer authors are cut to 40 characters plus an ellipsis, so a
			// 45-character name shows its first 40 characters and the ellipsis.
			if (!author.startsWith("#") || author.length() != 9 && author.length() != 7) {
				cleanAuthor = author;
			}
			author = cleanAuthor.length() > 40 ? cleanAuthor.substring(0, 40).concat("\u2026") : cleanAuthor;
			skinDialog.addTextLabel(R.string.author, LocaleHelper.getString(R.string.author) + ": " + author);
		}
		List keyList = ThemeUtils.keys;
		skinDialog.addCheckBoxText(11, "MENU_OVERLAP_ANCHOR",
				AppUtils4.parseBoolean((String) skinValues.get(keyList.indexOf("MENU_OVERLAP_ANCHOR"))),
				new OptionToggleListener(this, (byte) 0), 0);
		skinDialog.addCheckBoxText(12, "BOLD_GRID_PRIMARY_TEXT",
				AppUtils4.parseBoolean((String) skinValues.get(keyList.indexOf("BOLD_GRID_PRIMARY_TEXT"))),
				new OptionToggleListener(this, (byte) 1), 0);
		skinDialog.addCheckBoxText(13, "LIGHT_STATUS_BAR",
				AppUtils4.parseBoolean((String) skinValues.get(keyList.indexOf("LIGHT_STATUS_BAR"))),
				new OptionToggleListener(this, (byte) 2), 0);
		// Checkbox orders are 11 to 13, plus 14 when the device supports a light navigation bar;
		// order becomes the next free number, 15 or 14.
		int order;
		if (DeviceInfo.hasLightNavigationBar()) {
			skinDialog.addCheckBoxText(14, "LIGHT_NAVIGATION_BAR",
					AppUtils4.parseBoolean((String) skinValues.get(keyList.indexOf("LIGHT_NAVIGATION_BAR"))),
					new OptionToggleListener(this, (byte) 3), 0);
			order = 15;
		} else {
			order = 14;
		}
		// Corner rounding defaults to 35 and dim to 100 when the stored text is not a number; both
		// seek bars range up to 100 with ids order+1000 and order+1001.
		int progress = AppUtils4.parseInt(35, (String) skinValues.get(keyList.indexOf("THUMB_ROUNDED_CORNER")));
		// Worked example with light navigation bar support: order 15 labels corner rounding,
		// dimOrder 16 labels dim, and fontOrder starts at 17 and grows once per key for all 99
		// keys, skipped ones included, ending at 116, so the six font inputs get 116 to 121.
		int dimOrder = order + 1;
		skinDialog.addTextLabel(order, "THUMB_ROUNDED_CORNER ".concat(progress + "%"));
		skinDialog.addSeekBar(order + 1000, 100, progress, new OptionSeekBarListener(this, order, (byte) 0));
		int brightColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#666666");
		int progress2 = AppUtils4.parseInt(100, (String) skinValues.get(keyList.indexOf("BACKGROUND_DIM")));
		skinDialog.addTextLabel(dimOrder, "BACKGROUND_DIM ".concat(progress2 + "%"));
		View skinSeekBar = skinDialog.addSeekBar(order + 1001, 100, progress2,
				new OptionSeekBarListener(this, dimOrder, (byte) 1));
		// Keys are sorted so swatch rows appear alphabetically; the loop visits the first 99 of
		// them.
		String[] varArray = ThemeUtils.getSkinKeys();
		Arrays.sort(varArray);
		int fontOrder = order + 2;
		for (int k = 0; k < 99; k++) {
			String item = varArray[k];
			fontOrder++;
			// Only color entries get a swatch row
			switch (item) {
				case "LIGHT_NAVIGATION_BAR":
				case "FONT_SECONDARY":
				case "DIALOG_FOOTER_RIGHT":
				case "RESERVED10":
				case "RESERVED11":
				case "RESERVED12":
				case "FONT_PRIMARY":
				case "BACKGROUND_DIM":
				case "BOLD_GRID_PRIMARY_TEXT":
				case "MENU_OVERLAP_ANCHOR":
				case "DATE_MODIFIED":
				case "DYNAMIC_COLORS":
				case "RESERVED3":
				case "RESERVED8":
				case "RESERVED9":
				case "FULLSCREEN":
				case "BURGER_CHECK_ANIMATION":
				case "FONT_POPUP":
				case "FONT_TITLE":
				case "LIGHT_STATUS_BAR":
				case "FONT_HEX":
				case "THUMB_ROUNDED_CORNER":
				case "UPPERCASE_BUTTONS":
				case "DIALOG_CLOSE_IN_HEADER":
				case "FONT_EDITOR":
					continue;
				default:
					break;
			}
			// The value is read at the key's index in ThemeUtils.keys, not at the loop position,
			// because the sorted array order differs from the stored order.
			String value = (String) skinValues.get(ThemeUtils.keys.indexOf(item));
			String color = value;
			// TINT_ICON_BOOKMARK takes its color from value 99 when that holds a color string that
			// parses; an unparsable one falls back to the stored value.
			if ("TINT_ICON_BOOKMARK".equals(item)) {
				String gi = (String) skinValues.get(99);
				if (!StringUtils2.isEmpty(gi) && gi.startsWith("#") && (gi.length() == 9 || gi.length() == 7)) {
					color = gi;
					try {
						Color.parseColor(gi);
					} catch (Throwable th) {
						color = value;
					}
				}
			}
			// Empty values use the current theme's property; any parse failure gives 1001, which
			// createSwatch draws as a transparent fill.
			int key;
			try {
				if (color != null && color.length() > 0) {
					key = Color.parseColor(color);
				} else {
					key = ColorMath.parseColor(1001, ThemeUtils.getProperty(item, null));
				}
			} catch (Throwable th) {
				key = 1001;
			}
			// When color codes are enabled, the hex code is added under the key name in the
			// secondary color and size.
			boolean isColor = DeviceInfo.showColorCodes();
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(new SpannableString(item.concat("\n")));
			if (isColor) {
				SpannableString ss = new SpannableString(ColorMath.toHex(key, true, true));
				ss.setSpan(new ForegroundColorSpan(brightColor), 0, ss.length(), 0);
				ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.secondaryTextSize), 0, ss.length(), 0);
				ssb.append(ss);
			}
			// The row id is the key's index in ThemeUtils.keys, the same index used to read
			// skinValues for this row.
			int requestCode = ThemeUtils.keys.indexOf(item);
			GradientDrawable icon = createSwatch(key, brightColor);
			skinDialog.createTextView(requestCode, ssb, 1001, colorClickListener, icon, key, 0, DisplayUtils.size10, 0,
					16, -1).setCompoundDrawablePadding(DisplayUtils.size5);
		}

		// Each font input is read by key index and gets a FontPickerListener with that index and
		// its own code from 0 to 5.
		int pref = keyList.indexOf("FONT_PRIMARY");
		skinDialog.addInputWithWatcher(fontOrder, "FONT_PRIMARY", true, -1, (CharSequence) skinValues.get(pref), null,
				null, -1, -1, false, true, new FontPickerListener(this, pref, (byte) 0));
		pref = keyList.indexOf("FONT_SECONDARY");
		skinDialog.addInputWithWatcher(fontOrder + 1, "FONT_SECONDARY", true, -1, (CharSequence) skinValues.get(pref),
				null, null, -1, -1, false, true, new FontPickerListener(this, pref, (byte) 1));
		pref = keyList.indexOf("FONT_EDITOR");
		skinDialog.addInputWithWatcher(fontOrder + 2, "FONT_EDITOR", true, -1, (CharSequence) skinValues.get(pref),
				null, null, -1, -1, false, true, new FontPickerListener(this, pref, (byte) 2));
		pref = keyList.indexOf("FONT_HEX");
		skinDialog.addInputWithWatcher(fontOrder + 3, "FONT_HEX", true, -1, (CharSequence) skinValues.get(pref), null,
				null, -1, -1, false, true, new FontPickerListener(this, pref, (byte) 3));
		pref = keyList.indexOf("FONT_POPUP");
		skinDialog.addInputWithWatcher(fontOrder + 4, "FONT_POPUP", true, -1, (CharSequence) skinValues.get(pref),
				null, null, -1, -1, false, true, new FontPickerListener(this, pref, (byte) 4));
		pref = keyList.indexOf("FONT_TITLE");
		skinDialog.addInputWithWatcher(fontOrder + 5, "FONT_TITLE", true, -1, (CharSequence) skinValues.get(pref),
				null, null, -1, -1, false, true, new FontPickerListener(this, pref, (byte) 5));
		skinDialog.addHeaderButton(R.string.export, new PrefClickListener(this, (byte) 3));
		// Focus highlight removal on the seek bars' parent is applied only on devices with the
		// light navigation bar option.
		if (DeviceInfo.hasLightNavigationBar()) {
			UiHelper.disableFocusHighlight((ViewGroup) skinSeekBar.getParent());
		}
		skinDialog.setPositiveButton(R.string.save);
		skinDialog.setNegativeVisible(true);
		skinDialog.positiveListener = new DispatchClickListener(this, themeName, author, (byte) 6);
		skinDialog.setCanceledOnTouchOutside(false);
		skinDialog.show();
	}

	/**
	 * Lists saved skins with the current default skin. Saved skins are added in sorted name order
	 * with ids from 0, but each goes to the front, so they show reversed; the default entry is
	 * then put first with the next id. For saved A, B, C the list reads Default (id 3), C (2), B
	 * (1), A (0). Export appears only when at least one saved skin exists, and skinDialogShown is
	 * set after showing.
	 */
	public final void showSkinsMenu() {
		ArrayList list = new ArrayList<>();
		Map skinNames = loadSkinNames();
		int index = 0;
		if (skinNames.size() > 0) {
			String activeSkinName = AppImpl.storage.getSavedCustomized();
			for (String k : (Set<String>) skinNames.keySet()) {
				addSkinItem(index, list, k, "" + skinNames.get(k), activeSkinName);
				index++;
			}
		}
		BitmapDrawable icon = buildSkinPreview(null);
		String defName = LocaleHelper.getString(R.string.def);
		if (!StringUtils2.isEmpty(ThemeUtils.skinName)) {
			defName = ThemeUtils.skinName;
		}
		// The default hint is the theme header line plus the theme author when known.
		String defAuthor = header;
		if (!StringUtils2.isEmpty(ThemeUtils.skinAuthor)) {
			defAuthor += ThemeUtils.skinAuthor;
		}
		// Default values fill a fixed-size list of 100 slots: each of the first 99 sorted keys
		// goes to its own index, and slot 99 gets the AUTHOR property. Arrays.asList allows set
		// but not add.
		List defColors = Arrays.asList(new String[100]);
		String author = ThemeUtils.getProperty("AUTHOR", "MiX");
		String[] varArray = ThemeUtils.getSkinKeys();
		Arrays.sort(varArray);
		for (int i = 0; i < 99; i++) {
			String varItem = varArray[i];
			defColors.set(ThemeUtils.keys.indexOf(varItem), ThemeUtils.getProperty(varItem, ""));
		}
		defColors.set(99, author);
		// Data 0 is Default and data 1 the encoded default values, the same layout addSkinItem
		// gives saved skins.
		list.add(0, new ListEntry(index, icon, defName, defAuthor,
				new Object[]{"Default", ThemeUtils.encodeSkinValues(defColors)}));
		String footer = null;
		String title = LocaleHelper.getString(R.string.settings_skins);
		if (list.size() <= 0) {
			footer = LocaleHelper.getStringFor(R.string.no_item, LocaleHelper.locale, new Object[]{Boolean.FALSE});
		}
		OptionDialog dialog = new OptionDialog(this, title, footer);
		dialog.setItemsWithAction(list, new SkinSelectListener(this, list, dialog), 0,
				new PreferenceClickListener2(this, list, dialog, (byte) 4), IconRes.icon_edit, R.string.edit, false,
				ThemeUtils.thumbSize, false);
		dialog.setPositiveButton(R.string.add);
		dialog.positiveListener = new ActionClickListener4(this, dialog, (byte) 5);
		dialog.dismissOnOk = false;
		if (list.size() > 1) {
			dialog.setNegativeButton(R.string.export);
			dialog.negativeListener = new PrefClickListener(this, (byte) 0);
		} else {
			dialog.setNegativeVisible(false);
		}
		dialog.setOnDismissListener(new PreferenceDismissListener(this, (byte) 0));
		dialog.setCompact(false);
		dialog.show();
		skinDialogShown = true;
	}

	/**
	 * Drops the chooser reference; resetSkin needs it set, so call this only after the chooser is
	 * gone.
	 */
	public final void clearPicker() {
		skinPicker = null;
	}

	/**
	 * Rebuilds the settings rows. Old rows are removed, installed add-ons are listed, and the
	 * items of the settings_list layout are inflated. Each item becomes a clickable text row whose
	 * view id is the item id, so onClick can tell rows apart, with the upper-cased caption in
	 * primary style, an info line in secondary style, and a divider after it. The divider after
	 * the last row is removed at the end.
	 */
	public final void populateSettings() {
		Drawable arrow = ThemeUtils.getDrawable(IconRes.icon_arrow_down, false, false);
		Drawable divider = ThemeUtils.getDrawable(IconRes.page_section_divider, true, false);
		ViewGroup holder = (ViewGroup) findViewById(R.id.settings_list);
		holder.removeAllViews();
		Addons.listInstalled(false);
		ArrayList items = AppUtils3.inflateItems(this, R.layout.settings_list);
		for (Object obj : items) {
			ListEntry item = (ListEntry) obj;
			int id = item.itemId;
			CharSequence caption = item.getTitle();
			String info;
			// Language row: shows the saved default locale's display name, or English for en or
			// when none is saved; if reading the name throws, the raw code stays.
			if (item.itemId == R.id.settings_langs) {
				info = AppImpl.storage.getDefaultLocale();
				if (!StringUtils2.isEmpty(info)) {
					try {
						String localeName;
						String extra;
						if (!"en".equals(info)) {
							localeName = LocaleHelper.getLocaleNames(LocaleHelper.parseLocale(info))[0];
							extra = "";
						} else {
							localeName = null;
							extra = null;
						}
						if (!StringUtils2.isEmpty(localeName)) {
							// MiSkin is removed from the locale name before it is shown.
							info = localeName.replace("MiSkin", "").trim()
									+ (!StringUtils2.isEmpty(extra) ? "\n" + extra : "");
						} else {
							info = "English";
						}
					} catch (Throwable th) {
					}
				} else {
					info = "English";
				}
			} else if (item.itemId == R.id.settings_add_on
					|| item.itemId == R.id.settings_more
					|| item.itemId == R.id.settings_buttons
					|| item.itemId == R.id.settings_tasks
					|| item.itemId == R.id.settings_components) {
				info = LocaleHelper.getString(R.string.click_to_see_options_dialog);
			} else if (item.itemId == R.id.settings_about) {
				// About row: the version line, with its edition suffixes localized under a Persian
				// locale, then the author line.
				info = buildVersionLine(PackageHelper.getOwnPackageInfo(), R.string.version) + "\n";
				if (LocaleHelper.persian) {
					info = info.replace("-BETA", "-\u0622\u0632\u0645\u0627\u06CC\u0634\u06CC")
							.replace("-TEST", "-\u0622\u0632\u0645\u0627\u06CC\u0634\u06CC")
							.replace("-Silver", "-\u0633\u06CC\u0645\u06CC\u0646")
							.replace("-Gold", "-\u0632\u0631\u06CC\u0646")
							.replace("-Platinum", "-\u067E\u0644\u0627\u062A\u06CC\u0646")
							.replace("-Diamond", "-\u0627\u0644\u0645\u0627\u0633");
				}
				info += LocaleHelper.getString(R.string.author) + ": Alex Sample";
			} else {
				// Any other row gets the skin summary: current skin name and author, then the
				// label and description of the package stored as the saved custom skin, then the
				// night skin.
				String skinAuthor = AppImpl.storage.getSavedCustomized();
				String skinTitle;
				if (!StringUtils2.isEmpty(ThemeUtils.skinName)) {
					skinTitle = "" + ThemeUtils.skinName;
					if (!StringUtils2.isEmpty(ThemeUtils.skinAuthor)) {
						skinTitle = skinTitle + " - " + ThemeUtils.skinAuthor;
					}
				} else {
					skinTitle = "" + LocaleHelper.getString(R.string.def);
				}
				try {
					// The saved value is treated as a package name; empty or this app's own
					// package adds no extra text. Flag 128 is PackageManager.GET_META_DATA.
					if (StringUtils2.isEmpty(skinAuthor) || AppUtils4.packageName().equals(skinAuthor)) {
						skinAuthor = "";
					} else {
						PackageInfo pi = PackageHelper.getPackageInfo(128, skinAuthor);
						if (pi != null) {
							PackageItemInfo labelInfo = pi.applicationInfo;
							skinAuthor = labelInfo != null
									? (String) labelInfo.loadLabel(AppUtils4.appContext.getPackageManager())
									: "";
						}
						try {
							String amThemeHeader = null;
							if (pi != null) {
								ApplicationInfo applicationInfo = pi.applicationInfo;
								if (applicationInfo != null) {
									amThemeHeader = (String) applicationInfo
											.loadDescription(AppUtils4.appContext.getPackageManager());
								}
							}
							// The package label, cleaned of MiSkin, is shown after the capitalized
							// selected label, with the package description on another line when
							// present.
							if (!StringUtils2.isEmpty(skinAuthor)) {
								skinAuthor = "\n"
										+ StringUtils2.capitalizeWords(LocaleHelper.getStringFor(R.string.x_selected,
												LocaleHelper.locale, new Object[]{""}).trim())
										+ ": " + skinAuthor.replace("MiSkin", "").trim()
										+ (!StringUtils2.isEmpty(amThemeHeader) ? "\n" + amThemeHeader : "");
							}
						} catch (Throwable th) {
						}
					}
				} catch (Throwable th) {
					skinAuthor = "";
				}
				String n;
				// The night skin line is added only when a night skin is set and differs from the
				// text built above.
				if (!StringUtils2.isEmpty(AppImpl.storage.getNightSkin())
						&& !AppImpl.storage.getNightSkin().equals(skinAuthor)) {
					n = "\n" + LocaleHelper.getString(R.string.night_mode) + ": " + AppImpl.storage.getNightSkin();
				} else {
					n = "";
				}
				info = skinTitle + skinAuthor + n;
			}
			MiTextView v = new MiTextView(this);
			v.setId(id);
			v.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			v.setGravity((LocaleHelper.rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
			v.setCompoundDrawablePadding(DisplayUtils.size5);
			v.setClickable(true);
			v.setOnClickListener(this);
			String text1 = caption.toString().toUpperCase(Locale.getDefault());
			String text2 = StringUtils2.isEmpty(info) ? "" : info;
			// Span example: caption SKINS and info Default give SKINS, newline, Default; the first
			// span covers 0 to 5 and the second 5 to 13, which is the newline plus the info.
			String text = text1 + (text2.length() > 0 ? "\n" + text2 : "");
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			Typeface font = ThemeUtils.primaryTypeface;
			int size = DisplayUtils.primaryTextSize;
			ColorStateList cs = ThemeUtils.primaryTextColors;
			// Primary text colors are built once from the theme and cached in ThemeUtils for later
			// rows and later rebuilds.
			if (cs == null) {
				int normal = ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000");
				int inverse = ThemeUtils.getColor("TEXT_GRID_PRIMARY_INVERSE", "#000000");
				cs = ThemeUtils.createColorStates(normal, inverse, inverse, inverse, inverse);
				ThemeUtils.primaryTextColors = cs;
			}
			ColorStateList alternative = ThemeUtils.getLinkColors();
			FontSpan fs1 = new FontSpan(font, 1, size, cs, alternative);

			ssb.setSpan(fs1, 0, text1.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (text2.length() > 0) {
				font = ThemeUtils.secondaryTypeface;
				size = DisplayUtils.mediumTextSize;
				cs = ThemeUtils.secondaryTextColors;
				if (cs == null) {
					int normal = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");
					int inverse = ThemeUtils.getColor("TEXT_GRID_SECONDARY_INVERSE", "#000000");
					cs = ThemeUtils.createColorStates(normal, inverse, inverse, inverse, inverse);
					ThemeUtils.secondaryTextColors = cs;
				}
				alternative = ThemeUtils.getLinkColors();
				FontSpan fs2 = new FontSpan(font, 0, size, cs, alternative);
				ssb.setSpan(fs2, text1.length(), text2.length() + text1.length() + 1,
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			v.setText(ssb);
			v.initRipple();
			ViewUtils.setBackground(v, ThemeUtils.getPopupListItemBackground());
			int margin = DisplayUtils.size10 + DisplayUtils.sizeTiny;
			int padding = DisplayUtils.size10 + DisplayUtils.size10;
			v.setPadding(padding, margin, padding, margin);
			// The arrow sits at the trailing edge: left in right-to-left layouts, right otherwise.
			v.setCompoundDrawablesWithIntrinsicBounds(LocaleHelper.rtl ? arrow : null, null,
					LocaleHelper.rtl ? null : arrow, null);
			v.setFocusable(true);
			holder.addView(v);
			View spacer = new View(this);
			int spacerHeight = DisplayUtils.sizeTiny;
			spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, spacerHeight));
			ViewUtils.setBackground(spacer, divider);
			holder.addView(spacer);
		}
		holder.findViewById(R.id.settings_about).setOnLongClickListener(new LongClickHandler(this, (byte) 1));
		// Each item added two views, so the last divider sits at index 2n-1; with 9 items it is
		// 17. At least one item is needed for this index to exist.
		holder.removeViewAt(items.size() * 2 - 1);
	}

	/**
	 * Logging dialog: a path field defaulting to the app's logs folder and a max field with the
	 * stored MAX_LOG_FILES count, 4 when missing or not a number, limited to two characters;
	 * PreferenceClickListener3 applies both on save.
	 */
	public final void showLoggingDialog() {
		BaseDialog md = new MessageDialog(this, LocaleHelper.getString(R.string.settings_enable_logging), null, 0);
		MiEditText pathInput = md.addInputLine(R.string.enter_path, AppUtils2.getFilesFile("logs").getPath());
		int max = AppUtils4.parseInt(4, AppImpl.storage.getString("MAX_LOG_FILES", "4"));
		InputFilter[] filters = {new InputFilter.LengthFilter(2)};
		MiEditText maxInput = md.addInputWithFilters(R.string.max, String.valueOf(max), filters, DisplayUtils.size10 * 7);
		md.positiveListener = new PreferenceClickListener3(maxInput, max, pathInput);
		md.setPositiveButton(R.string.save);
		md.setNegativeVisible(true);
		md.show();
	}

	/**
	 * Opens a draggable list of the buttons for set ba, each with a drag handle and check icons
	 * for visibility; save passes the dialog and ba to PreferenceClickListener3.
	 */
	public final void showReorderDialog(int ba) {
		Drawable handle = ThemeUtils.getDrawable(IconRes.icon_drag_handle, false, false);
		ArrayList items = AppUtils3.buildButtonItems(this, AbstractBase.getButtonKey(ba), true, handle, checkedIcon,
				uncheckedIcon);
		OptionDialog dialog = new OptionDialog(this, AbstractBase.getButtonTitle(ba), null);
		dialog.setItems(items, new PreferenceClickListener(this, items, (byte) 3), false);
		dialog.setCompact(false);
		dialog.enableDrag();
		dialog.positiveListener = new PreferenceClickListener3(this, dialog, ba);
		dialog.setPositiveButton(R.string.save);
		dialog.setNegativeVisible(true);
		dialog.showDialog(false);
	}

	public final void clearThemeCache() {
		ThemeUtils.load();
		UsbStorageHelper.getInstance().removeFromCache("bgmusic.large");
		// updateView rebuilds the whole page so its rows use the reloaded theme.
		updateView(11, false);
		// Reads the theme again (which clears its caches) and drops the "bgmusic.large" entry
		// before reloading, then reports flag 4.
		setResult(resultFlags |= 4);
	}

	/**
	 * Rebuilds the page: content view, title, shadowed scroll view, toolbar with exitListener,
	 * window flags and the settings rows. Any exception is logged and leaves the page as far as it
	 * got.
	 */
	@Override
	public final void updateView(int flags, boolean isNewIntent, String... args) {
		try {
			setContentView(ResourceIds.page_settings);
			setTitle(LocaleHelper.getString(R.string.settings));
			((MiScrollView) findViewById(R.id.main_page)).setDrawShadow(true);
			initToolbar(false, exitListener, R.string.exit);
			applyWindowFlags();
			populateSettings();
		} catch (Throwable e) {
			AppLogger.error("PrefAct", StringUtils2.describe(e));
		}
	}

	/**
	 * Opens the dialog for the tapped settings row; row view ids are the item ids that
	 * populateSettings set.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.settings_skins) {
			showSkinsMenu();
		} else if (v.getId() == R.id.settings_add_on) {
			// Add-ons: installed add-ons with an uninstall action per row and an add button;
			// dismissOnOk is off so PreferenceClickListener2 decides when to close.
			String title = LocaleHelper.getString(R.string.settings_add_on);
			OptionDialog dialog = new OptionDialog(this, title, null);
			ArrayList items = Addons.listInstalled(true);
			dialog.setItemsWithAction(items, new PreferenceItemListener(this, items, (byte) 1), 0,
					new PreferenceClickListener2(this, items, dialog, (byte) 0), IconRes.icon_delete,
					R.string.uninstall, false, DisplayUtils.size10 * 5, false);
			dialog.setPositiveButton(R.string.add);
			dialog.positiveListener = new PreferenceClickListener2(this, items, dialog, (byte) 1);
			dialog.setCompact(false);
			dialog.dismissOnOk = false;
			dialog.show();
		} else if (v.getId() == R.id.settings_langs) {
			// Languages: English is always row 0, followed by one row per folder in the app's
			// locales directory; read errors are only logged, which can leave English alone.
			ArrayList items = new ArrayList<>();
			String[] list = LocaleHelper.getLocaleNames(LocaleHelper.defaultLocale);
			String name = LocaleHelper.persian ? "\u0627\u0646\u06AF\u0644\u06CC\u0633\u06CC" : list[0];
			String key = list[1] + " (" + "en".replace("-r", "-") + ")";
			items.add(new ListEntry(0, null, name, key, new Object[]{null, "en"}));
			try {
				File[] flist = AppUtils2.getFilesFile("locales").listFiles();
				if (flist != null) {
					for (File file : flist) {
						ListEntry item = LocaleHelper.createLocaleItem(SdFileSystem.fromFile(file), null, false);
						if (item != null) {
							items.add(item);
						}
					}
				}
			} catch (Throwable th) {
				AppLogger.error("ResHelper", StringUtils2.describe(th));
			}
			name = LocaleHelper.getString(R.string.settings_localization);
			OptionDialog dialog = new OptionDialog(this, name, null);
			((ListEntry) items.get(0)).itemId = 13657;
			dialog.setItemsWithAction(items, new PreferenceItemListener(this, items, (byte) 0), 0,
					new PreferenceClickListener2(this, items, dialog, (byte) 3), IconRes.icon_edit, R.string.menu, false, 0, false);
			dialog.negativeListener = new ActionClickListener4(this, dialog, (byte) 3);
			dialog.setNegativeButton(R.string.remove_all);
			// With installed locales the positive button reads update and remove all is visible;
			// with only English it reads add and remove all is hidden.
			dialog.setPositiveButton(items.size() > 1 ? R.string.update : R.string.add);
			dialog.positiveListener = new ActionClickListener4(this, dialog, (byte) 4);
			dialog.setNegativeVisible(items.size() > 1);
			dialog.dismissOnOk = false;
			dialog.show();
		} else if (v.getId() == R.id.settings_more) {
			ArrayList items = new ArrayList<>();
			// More: one toggle per setting. The updates toggle appears only on bronze, the Shizuku
			// toggle only when DeviceInfo.hasShizuku is true, and the OTG toggle only when the
			// volume watcher holds a USB manager; the last three rows are plain actions.
			if (Addons.isBronze()) {
				items.add(createToggleEntry(R.string.settings_updates, AppImpl.storage.isAutoUpdate(),
						AppImpl.storage.isAutoUpdate() ? checkedIcon : uncheckedIcon,
						LocaleHelper.getString(R.string.settings_updates),
						LocaleHelper.getString(R.string.summary_updates)));
			}
			items.add(createToggleEntry(R.string.settings_allow_root, AppImpl.storage.isAllowRoot(),
					AppImpl.storage.isAllowRoot() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_allow_root),
					LocaleHelper.getString(R.string.summary_allow_root)));
			items.add(createToggleEntry(R.string.settings_auto_remount, AppImpl.storage.isAutoRemount(),
					AppImpl.storage.isAutoRemount() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_auto_remount),
					LocaleHelper.getString(R.string.summary_auto_remount)));
			if (DeviceInfo.hasShizuku()) {
				items.add(createToggleEntry(R.string.settings_allow_shizuku, AppImpl.storage.isShizuku(),
						AppImpl.storage.isShizuku() ? checkedIcon : uncheckedIcon,
						LocaleHelper.getString(R.string.settings_allow_shizuku),
						LocaleHelper.getString(R.string.summary_allow_shizuku)));
			}
			items.add(createToggleEntry(R.string.settings_swipe_new_tab, AppImpl.storage.isSwipeNewTab(),
					AppImpl.storage.isSwipeNewTab() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_swipe_new_tab),
					LocaleHelper.getString(R.string.summary_swipe_new_tab)));
			items.add(createToggleEntry(R.string.settings_swipe_loop, AppImpl.storage.isSwipeLoop(),
					AppImpl.storage.isSwipeLoop() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_swipe_loop),
					LocaleHelper.getString(R.string.summary_swipe_loop)));
			items.add(createToggleEntry(R.string.settings_update_media_store, AppImpl.storage.isUpdateMediaStore(),
					AppImpl.storage.isUpdateMediaStore() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_update_media_store),
					LocaleHelper.getString(R.string.summary_update_media_store)));
			items.add(createToggleEntry(R.string.settings_merge_tasks, AppImpl.storage.isMergeTasks(),
					AppImpl.storage.isMergeTasks() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_merge_tasks),
					LocaleHelper.getString(R.string.summary_merge_tasks)));
			items.add(createToggleEntry(R.string.settings_tap_execute, AppImpl.storage.isTapToExecute(),
					AppImpl.storage.isTapToExecute() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_tap_execute),
					LocaleHelper.getString(R.string.summary_tap_execute)));
			items.add(createToggleEntry(R.string.settings_startup_lock, AppImpl.storage.isStartupPassword(),
					AppImpl.storage.isStartupPassword() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_startup_lock),
					LocaleHelper.getString(R.string.summary_startup_lock)));
			items.add(createToggleEntry(R.string.settings_split_action_bar, AppImpl.storage.isSplitActionBar(),
					AppImpl.storage.isSplitActionBar() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_split_action_bar),
					LocaleHelper.getString(R.string.summary_split_action_bar)));
			items.add(createToggleEntry(R.string.settings_bottom_bar, AppImpl.storage.isBottomBar(),
					AppImpl.storage.isBottomBar() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_bottom_bar),
					LocaleHelper.getString(R.string.summary_bottom_bar)));
			items.add(createToggleEntry(R.string.settings_show_tab_bar, AppImpl.storage.isShowTabBar(),
					AppImpl.storage.isShowTabBar() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_show_tab_bar),
					LocaleHelper.getString(R.string.summary_show_tab_bar)));
			items.add(createToggleEntry(R.string.settings_show_tool_bar, AppImpl.storage.isShowToolBar(),
					AppImpl.storage.isShowToolBar() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_show_tool_bar),
					LocaleHelper.getString(R.string.summary_show_tool_bar)));
			items.add(createToggleEntry(R.string.settings_show_breadcrumb, AppImpl.storage.isBreadcrumb(),
					AppImpl.storage.isBreadcrumb() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_show_breadcrumb),
					LocaleHelper.getString(R.string.summary_show_breadcrumb)));
			if ((UsbManager) AppImpl.volumeRegistry.watcher.holder != null)
				items.add(createToggleEntry(R.string.settings_custom_otg, AppImpl.storage.isCustomUsbOtg(),
						AppImpl.storage.isCustomUsbOtg() ? checkedIcon : uncheckedIcon,
						LocaleHelper.getString(R.string.settings_custom_otg),
						LocaleHelper.getString(R.string.summary_custom_otg)));
			items.add(createToggleEntry(R.string.settings_select_by_icon, AppImpl.storage.isSelectByIcon(),
					AppImpl.storage.isSelectByIcon() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_select_by_icon),
					LocaleHelper.getString(R.string.summary_select_by_icon)));
			items.add(createToggleEntry(R.string.settings_keep_last_modified, AppImpl.storage.isKeepLastModified(),
					AppImpl.storage.isKeepLastModified() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_keep_last_modified),
					LocaleHelper.getString(R.string.summary_keep_last_modified)));
			items.add(createToggleEntry(R.string.settings_animations, AppImpl.storage.isAnimations(),
					AppImpl.storage.isAnimations() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_animations),
					LocaleHelper.getString(R.string.summary_animations)));
			items.add(createToggleEntry(R.string.settings_can_undo, AppImpl.storage.isCanUndo(),
					AppImpl.storage.isCanUndo() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_can_undo),
					LocaleHelper.getString(R.string.summary_can_undo)));
			items.add(createToggleEntry(R.string.settings_trash, AppImpl.storage.isCanTrash(),
					AppImpl.storage.isCanTrash() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_trash),
					LocaleHelper.getString(R.string.summary_trash)));
			items.add(createToggleEntry(R.string.settings_remember_del_option,
					AppImpl.storage.isRememberDeleteOption(),
					AppImpl.storage.isRememberDeleteOption() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_remember_del_option),
					LocaleHelper.getString(R.string.summary_remember_del_option)));
			items.add(createToggleEntry(R.string.settings_static_enc_key, AppImpl.storage.isFixedEncKey(),
					AppImpl.storage.isFixedEncKey() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_static_enc_key),
					LocaleHelper.getString(R.string.summary_static_enc_key)));
			items.add(createToggleEntry(R.string.settings_play_background, AppImpl.storage.isPlayBackground(),
					AppImpl.storage.isPlayBackground() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_play_background),
					LocaleHelper.getString(R.string.summary_play_background)));
			items.add(createToggleEntry(R.string.settings_back_to_visited_folder,
					AppImpl.storage.isBackToVisitedFolder(),
					AppImpl.storage.isBackToVisitedFolder() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_back_to_visited_folder),
					LocaleHelper.getString(R.string.summary_back_to_visited_folder)));
			items.add(createToggleEntry(R.string.settings_open_archive, AppImpl.storage.isOpenArchive(),
					AppImpl.storage.isOpenArchive() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_open_archive),
					LocaleHelper.getString(R.string.summary_open_archive)));
			items.add(createToggleEntry(R.string.settings_show_toast, AppImpl.storage.isShowToasts(),
					AppImpl.storage.isShowToasts() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_show_toast),
					LocaleHelper.getString(R.string.summary_show_toast)));
			items.add(createToggleEntry(R.string.settings_full_wake_lock, AppImpl.storage.isFullWakeLock(),
					AppImpl.storage.isFullWakeLock() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_full_wake_lock),
					LocaleHelper.getString(R.string.summary_full_wake_lock)));
			items.add(createToggleEntry(R.string.settings_draw_tab_close, AppImpl.storage.isDrawTabClose(),
					AppImpl.storage.isDrawTabClose() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_draw_tab_close),
					LocaleHelper.getString(R.string.summary_draw_tab_close)));
			items.add(createToggleEntry(R.string.settings_enable_logging, AppImpl.storage.isEnableLogging(),
					AppImpl.storage.isEnableLogging() ? checkedIcon : uncheckedIcon,
					LocaleHelper.getString(R.string.settings_enable_logging),
					LocaleHelper.getString(R.string.summary_enable_logging)));
			items.add(new ListEntry(R.string.settings_custom_datetime));
			String title = LocaleHelper.getStringFor(R.string.reset, LocaleHelper.locale, new Object[]{""});
			items.add(new ListEntry(R.string.reset, null, title, ""));
			items.add(new ListEntry(R.string.export));
			title = LocaleHelper.getString(R.string.settings_more);
			OptionDialog options = new OptionDialog(this, title, null);
			options.setItems(items, new PrefItemClickHandler(this, items, options, (byte) 0), false);
			options.setCompact(false);
			options.setPositiveVisible(false);
			options.show();
		} else if (v.getId() == R.id.settings_buttons) {
			// Buttons: the identity order fills titles by button id for all 23 sets, so row i is
			// set i; a neutral reset button is added and dismissOnCancel is off.
			int[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
			String[] ids = new String[23];
			for (int i = 0; i < 23; i++) {
				int id = order[i];
				ids[id] = AbstractBase.getButtonTitle(id);
			}
			String title = LocaleHelper.getString(R.string.settings_buttons);
			OptionDialog od = new OptionDialog(this, title, null);
			od.setStringItems(ids, new ButtonSetListener(this));
			od.setCompact(false);
			od.negativeListener = new ActionClickListener4(this, od, (byte) 0);
			od.setPositiveVisible(true);
			od.setNegativeVisible(true);
			od.dismissOnCancel = false;
			String reset = LocaleHelper.getStringFor(R.string.reset, LocaleHelper.locale, new Object[]{""}).trim();
			od.setNeutralButton(reset);
			od.show();
		} else if (v.getId() == R.id.settings_tasks) {
			TaskScheduler.startTaskLoad(this, false);
		} else if (v.getId() == R.id.settings_components) {
			// Components: one row per activity that can be switched on or off, plus the document
			// provider when DeviceInfo.hasDocProvider is true.
			String title = LocaleHelper.getString(R.string.components);
			OptionDialog od = new OptionDialog(this, title, null);
			ArrayList items = new ArrayList<>();
			items.add(createComponentEntry(R.string.archive_to, IconResources.icon_copy_to, ArchiveActivity.class));
			items.add(createComponentEntry(R.string.clipboard, IconResources.icon_clipboard, ClipboardActivity.class));
			items.add(createComponentEntry(R.string.editor_code, IconResources.icon_editor_code,
					CodeEditorActivity.class));
			items.add(createComponentEntry(R.string.download, IconResources.icon_copy_to, DownloadActivity.class));
			items.add(createComponentEntry(R.string.copy_to, IconResources.icon_copy_to, CopyActivity.class));
			items.add(createComponentEntry(R.string.ebook_reader, IconResources.icon_ebook_reader,
					EBookReaderActivity.class));
			items.add(createComponentEntry(R.string.explore, IconResources.icon_explore, ExploreActivity.class));
			items.add(createComponentEntry(R.string.extract_to, IconResources.icon_copy_to, ExtractActivity.class));
			items.add(createComponentEntry(R.string.font_viewer, IconResources.icon_font_viewer,
					FontViewerActivity.class));
			items.add(createComponentEntry(R.string.hex_viewer, IconResources.icon_hex_viewer,
					HexViewerActivity.class));
			items.add(createComponentEntry(R.string.html_viewer, IconResources.icon_html_viewer,
					ContentViewerActivity.class));
			items.add(createComponentEntry(R.string.image_viewer, IconResources.icon_image_viewer,
					ImageViewerActivity.class));
			items.add(createComponentEntry(R.string.media_player, IconResources.icon_player, PlayerActivity.class));
			items.add(createComponentEntry(R.string.sqlite_editor, IconResources.icon_sqlite_editor,
					SQLiteEditorActivity.class));
			items.add(createComponentEntry(R.string.localizer, IconResources.icon_localizer, LocalizeActivity.class));
			items.add(createComponentEntry(R.string.editor_text, IconResources.icon_editor_text,
					TextEditorActivity.class));
			if (DeviceInfo.hasDocProvider()) {
				items.add(createComponentEntry(R.string.doc_provider, IconResources.icon_doc_provider,
						DocProvider.class));
			}
			od.setItems(items, new PreferenceClickListener(this, items, (byte) 1), false);
			od.setCompact(false);
			od.setPositiveVisible(false);
			od.setNegativeVisible(true);
			od.show();
		} else if (v.getId() == R.id.settings_about) {
			// About: item ids are not in display order, privacy policy 1, free libraries 3, FAQ 2
			// and changelog 4, with update as id 5 only on bronze.
			String title = LocaleHelper.getString(R.string.settings_about);
			OptionDialog od = new OptionDialog(this, title, null);
			ArrayList items = new ArrayList<>();
			title = LocaleHelper.getString(R.string.privacy_policy);
			items.add(new ListEntry(1, title));
			title = LocaleHelper.getString(R.string.free_libs);
			items.add(new ListEntry(3, title));
			title = LocaleHelper.getString(R.string.faq);
			items.add(new ListEntry(2, title));
			title = LocaleHelper.getString(R.string.changelog);
			items.add(new ListEntry(4, title));
			if (Addons.isBronze()) {
				title = LocaleHelper.getString(R.string.update);
				items.add(new ListEntry(5, title));
			}
			od.setItems(items, new PreferenceClickListener(this, items, (byte) 2), false);
			od.setCompact(true);
			od.setPositiveVisible(false);
			od.setNegativeVisible(false);
			od.show();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check icons must be loaded before updateView, because rows and dialogs built from
		// it use them.
		checkedIcon = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
		uncheckedIcon = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
		updateView(11, false);
	}

	/**
	 * Each resume posts ActionRunnable2 code 14 to the main handler to run 250 ms later rather
	 * than at once.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		AppUtils4.mainHandler().postDelayed(new ActionRunnable2(this, (byte) 14), 250L);
	}

}
