/*
 * Lists the fonts named by an incoming intent, each row holding a Typeface plus a display name, an
 * upper-cased family and a bracketed count taken from the font's name table. loadIntent resets the
 * shared entries list, shows the spinner and starts a background task for the intent. loadFont
 * builds one FontInfo per file and appends it while holding the lock on entries, because that list
 * is shared with the UI side. The overflow button and the Menu key open a popup menu, and setFile
 * hands a font to an external app through a chooser. Any running loader is interrupted on a new
 * intent and on destroy.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import libs.ActivityHost;
import libs.ListEntry;
import libs.AppLogger;
import libs.AppUtils3;
import libs.AppUtils4;
import libs.DeviceInfo;
import libs.Dimens2;
import libs.DisplayUtils;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.ResourceIds;
import libs.FileEntry7;
import libs.FontFile;
import libs.FontInfo;
import libs.FontListTouchListener;
import libs.FontViewerClickListener;
import libs.Init;
import libs.InterruptibleThread;
import libs.MimeTypes;
import libs.ToastUtils;
import libs.IoUtils;
import libs.LocaleHelper;
import libs.MenuItemAdapter;
import libs.StringUtils;
import libs.SdFileSystem;
import libs.StringUtils2;
import libs.TaskDispatcher;
import libs.ThemeUtils;
import libs.ViewClickListener2;
import libs.ViewUtils;

public class FontViewerActivity extends ActivityHost {
	public static final int defaultIndex = 0;
	/**
	 * Shared by the load thread and the UI; every access shown here synchronizes on the list
	 * itself.
	 */
	public final ArrayList<FontInfo> entries = new ArrayList<FontInfo>();
	public int counter;
	public int fontIndex;
	public InterruptibleThread loadThread;
	public int loadIndex;
	public MiListView listView;
	public MiCircleView loadingView;
	public TextView emptyView;
	public final Handler mainHandler = AppUtils4.getMainHandler();
	public String previewText;
	public final ViewClickListener2 clickListener = new ViewClickListener2(this, (byte) 1);
	public final FontViewerClickListener itemClickListener = new FontViewerClickListener(this, (byte) 1);
	public int itemSize = DisplayUtils.primaryTextSize;
	public final Init initializer = new Init(this, (byte) 20);

	/**
	 * Asks a still-running loader to stop before the list is cleared, so a new intent starts from
	 * an empty list and index 0.
	 */
	public final void loadIntent(Intent intent) {
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
		}

		loadIndex = 0;
		synchronized (entries) {
			entries.clear();
		}
		// The spinner is shown before the thread starts so it is visible for the whole load.
		setLoading(true);
		loadThread = new InterruptibleThread(new TaskDispatcher(this, intent, (byte) 11));
		loadThread.start();
	}

	/**
	 * Always appends exactly one entry, even when the file can't be read: the outer catch swallows
	 * every Throwable, and the finally block fills in any missing name, family or count.
	 */
	public final void loadFont(FileEntry7 file) {
		final FontInfo fontInfo = new FontInfo();
		fontInfo.file = file;

		File tmpFont = null;
		String[] fileInfo = null;

		try {
			String path = file.path;

			// Fonts that can't be read in place are loaded from a temporary copy
			if (!file.isLocal || !new File(fontInfo.file.path).canRead()) {
				// This copy is deleted in the finally block, including when parsing fails.
				tmpFont = fontInfo.file.toLocalFile(null, null);

				path = tmpFont.getPath();
			}

			// If this throws, typeface stays null and only the fallback strings are set.
			fontInfo.typeface = Typeface.createFromFile(path);

			FontFile k = null;
			// Failures in this inner block are only logged, so a usable typeface is kept even when
			// its name table can't be read.
			try {
				k = new FontFile(AppUtils3.openStream(path));

				// With no current locale the plain full name is used. If the locale matches the
				// font's own name locale and a localized name exists, the assignment inside the
				// condition picks that name. Otherwise ID 4 is looked up for the locale's language
				// and falls back to fullName.
				final Locale locale = LocaleHelper.currentLocale;
				String name;
				if (locale == null) {
					name = k.fullName;
				} else if (!locale.equals(k.nameLocale) || (name = k.localizedFullName) == null) {
					name = k.getName(4, FontFile.languageId(locale));
					if (name == null) {
						name = k.fullName;
					}
				}

				// Same selection as for the name, but with ID 1 and the family fields.
				final Locale familyLocale = LocaleHelper.currentLocale;
				String family;
				if (familyLocale == null) {
					family = k.familyName;
				} else if (!familyLocale.equals(k.nameLocale) || (family = k.localizedFamilyName) == null) {
					family = k.getName(1, FontFile.languageId(familyLocale));
					if (family == null) {
						family = k.familyName;
					}
				}

				// Slots are name, family and count; for example, a count of 3 becomes "(3)".
				// Family is upper-cased with the current locale, or the default locale if none is
				// set.
				fileInfo = new String[]{//
				name, //
						String.valueOf(family).toUpperCase(familyLocale != null ? familyLocale : Locale.getDefault()), //
						"(" + k.count + ")"//
				};
			} catch (Throwable th) {
				AppLogger.info("FontViewerAct", StringUtils2.describe(th));
			} finally {
				IoUtils.closeQuietly(k);
			}

			// fileInfo stays null when the inner block failed, which leaves the fields empty for
			// the fallbacks below.
			if (fileInfo != null) {
				fontInfo.count = fileInfo[2];
				fontInfo.family = fileInfo[1];
				fontInfo.name = fileInfo[0];
			}

		} catch (Throwable th) {
			AppLogger.error("FontViewerAct", "READ", StringUtils2.describe(th));

		} finally {
			if (StringUtils2.isEmpty(fontInfo.name)) {
				// Uses the file name with its words capitalized when the font gives no name.
				fontInfo.name = StringUtils2.capitalizeWords(fontInfo.file.getName());
			}

			if (StringUtils2.isEmpty(fontInfo.family)) {
				fontInfo.family = LocaleHelper.getString(R.string.unknown);
			}

			if (StringUtils2.isEmpty(fontInfo.count)) {
				fontInfo.count = "(0)";
			}

			// Removes the temporary copy, if one was made.
			SdFileSystem.delete(tmpFont, false);
		}

		synchronized (entries) {
			entries.add(fontInfo);
		}
	}

	/**
	 * Builds the overflow popup from the font menu. The enter-text item is kept as it is, print is
	 * dropped when the device can't print, and every other title gets an ellipsis. Items are
	 * removed through the iterator to avoid a ConcurrentModificationException.
	 */
	public final void showMenu() {
		final ArrayList<ListEntry> menus = AppUtils3.inflateMenu(this, R.menu.font_menu);

		for (Iterator<ListEntry> i = menus.iterator(); i.hasNext();) {
			final ListEntry en = i.next();

			if (en.itemId == R.id.menu_enter_text) {
				continue;
			}

			if (en.itemId == R.id.menu_print) {
				if (!DeviceInfo.isPrintingSupported()) {
					i.remove();
				}
				continue;
			}

			en.title = StringUtils.appendLabel(en.title, new StringBuilder(), "…");
		}

		final MenuItemAdapter adapter = new MenuItemAdapter(FontViewerActivity.this, menus, Dimens2.popup_item_height, 0);
		popup.setAdapter(adapter);
		popup.setItemClickListener(itemClickListener);
		popup.show(findViewById(R.id.overflow));
	}

	/** Opens the font file with an app the user picks (the font's "open" action). */
	public final void setFile(FileEntry7 file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Local files get a content URI when the device supports one; otherwise a file URI built
		// from the path is used.
		ViewUtils.setDataAndType(intent, file.isLocal && DeviceInfo.supportsContentUris() ? FileProvider.buildUri(file) : IoUtils.fileUri(file.path),
				MimeTypes.fromName(file.getName()), true);
		try {
			startActivity(Intent.createChooser(intent, LocaleHelper.getString(R.string.open)));
		} catch (Throwable e) {
			// Any failure to start the chooser ends in a toast instead of a crash.
			ToastUtils.show(R.string.not_supported);
		}
	}

	/**
	 * The empty view appears only when loading is off and an adapter exists with no rows, so
	 * before the first adapter is set neither view is shown.
	 */
	public final void setLoading(boolean b) {
		loadingView.setVisibility(b ? View.VISIBLE : View.GONE);
		if (b) {
			loadingView.show();
		}
		else {
			loadingView.hide();
		}

		emptyView.setVisibility(!b && listView.getAdapter() != null && listView.getAdapter().isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.page_font_viewer);
		setTitle(LocaleHelper.getString(R.string.font_viewer));

		listView = (MiListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new FontViewerClickListener(this, (byte) 0));

		loadingView = (MiCircleView) findViewById(R.id.loading_view);

		emptyView = (TextView) findViewById(R.id.dialog_empty_view);
		emptyView.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
		emptyView.setText(LocaleHelper.getString(R.string.no_item));

		initToolbar(false, clickListener, R.string.exit);

		final ImageView vOverflow = (ImageView) findViewById(R.id.overflow);
		vOverflow.setTag(LocaleHelper.getString(R.string.menu));
		ViewUtils.setBackground(vOverflow, ThemeUtils.getPopupListItemBackground());
		vOverflow.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_overflow_main, false));
		vOverflow.setScaleType(ImageView.ScaleType.CENTER);
		vOverflow.setOnClickListener(clickListener);
		vOverflow.setOnLongClickListener(longClickListener);
		vOverflow.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth - DisplayUtils.size5, LinearLayout.LayoutParams.MATCH_PARENT));

		applyWindowFlags();

		// Sample text for previews, read from storage with a pangram as the default.
		previewText = AppImpl.storage.getString("font_text", "The quick brown fox jumps over the lazy dog.");
		// Runs after the views are looked up, because setLoading and loadIntent both use them.
		setLoading(false);

		listView.setOnTouchListener(new FontListTouchListener(this));

		loadIntent(getIntent());
	}

	@Override
	public final void onDestroy() {
		loadingView.hide();

		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
		}

		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				break;
			// Menu toggles the popup and returns false; Back and all other keys go to the
			// superclass.
			case KeyEvent.KEYCODE_MENU:
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				} else {
					showMenu();
				}
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent replaces the current list rather than adding to it.
		loadIntent(intent);
	}
}
