package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.util.ArrayList;

import libs.AppUtils2;
import libs.ChoiceDialog;
import libs.FileItemViewHolder;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.MessageDialog;
import libs.RootAccess;
import libs.RootFileProvider;
import libs.RootShell;
import libs.SdFileSystem;
import libs.OptionDialog;
import libs.SettingsStore;
import libs.TaskKey;
import libs.TaskScheduler;
import libs.ThemeUtils;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class PreferenceActivityTest {
	/** The settings screen lists its sections; a switch under "More" is saved to the preferences when tapped. */
	@Test
	public void moreSettingsSwitchIsSaved() throws Exception {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		ViewGroup sections = activity.findViewById(R.id.settings_list);
		// Eight sections, each but the last followed by a divider.
		assertEquals(15, sections.getChildCount());
		boolean before = AppImpl.storage.prefs.getBoolean("swipe_loop", false);

		activity.onClick(sections.findViewById(R.id.settings_more));
		OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
		assertTrue(more.isShowing());
		int row = -1;
		for (int i = 0; i < more.listView.getAdapter().getCount(); i++) {
			if (((ListEntry) more.listView.getAdapter().getItem(i)).itemId == R.string.settings_swipe_loop) {
				row = i;
			}
		}
		more.listView.performItemClick(null, row, 0);
		assertEquals(!before, AppImpl.storage.prefs.getBoolean("swipe_loop", false));
		assertEquals(!before, AppImpl.storage.isSwipeLoop());
	}

	/** "More", then "Reset", opens the list of what can be reset; its "Password" row clears the main password. */
	@Test
	public void resetRowClearsPassword() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		AppImpl.storage.setMainPassword("0cc175b9c0f1b6a831c399e269772661");
		activity.onClick(activity.findViewById(R.id.settings_more));
		OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
		more.listView.performItemClick(null, row(more, R.string.reset), 0);
		OptionDialog reset = (OptionDialog) ShadowDialog.getLatestDialog();
		assertTrue(reset != more && reset.isShowing());
		reset.listView.performItemClick(null, row(reset, R.string.password), 0);
		assertNull(AppImpl.storage.getMainPassword());
		assertNull(AppImpl.storage.prefs.getString("main_password", null));
	}

	/** "More", then "Export": Save writes the settings as a .mic file into the folder shown; that file, opened from the browse screen, puts them back. */
	@Test
	public void exportedSettingsComeBackFromMicFile() throws Exception {
		AppImpl.storage.setSwipeLoop(true);
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_more));
		OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
		more.listView.performItemClick(null, row(more, R.string.export), 0);
		ChoiceDialog folder = (ChoiceDialog) ShadowDialog.getLatestDialog();
		FileJobs.until(100, () -> folder.ready);
		folder.okButton.performClick();
		FileJobs.until(100, () -> !folder.isShowing());
		File[] saved = new File(folder.currentPath).listFiles((dir, name) -> name.startsWith("FenbeMex_") && name.endsWith(".mic"));
		assertEquals(1, saved.length);

		AppImpl.storage.setSwipeLoop(false);
		FileJobs.installFromStore();
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(saved[0])).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
		Robolectric.buildActivity(BrowseActivity.class, open).setup();
		FileJobs.until(100, () -> AppImpl.storage.isSwipeLoop());
		assertTrue(AppImpl.storage.isSwipeLoop());
	}

	/** "More", then "Custom datetime": the preview shows the typed pattern, and Save makes it the format of the dates the app shows. */
	@Test
	public void customDatePatternIsSaved() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_more));
		OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
		more.listView.performItemClick(null, row(more, R.string.settings_custom_datetime), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.string.pattern)).setText("yyyy|MM");
		String preview = ((TextView) dialog.findViewById(R.string.preview)).getText().toString();
		assertTrue(preview, preview.matches("\\d{4}\\|\\d{2}"));
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("yyyy|MM", AppImpl.storage.getDatePattern());
		// 12 March 2020, midday UTC.
		assertEquals("2020|03", LocaleHelper.formatSmartDate(1584014400000L, false, true));
	}

	/** Under "Skins", tapping a saved skin makes it the current one and the app takes its colours; Remove in its row's menu deletes it, and the built-in skin is current again. */
	@Test
	public void savedSkinIsChosenAndRemoved() {
		java.util.List<String> colours = new ArrayList<>(SettingsStore.defaultValues());
		colours.set(ThemeUtils.keys.indexOf("BG_PAGE"), "#FF123456");
		SettingsStore.openPreferences("Skins").edit().putString("Ember", ThemeUtils.encodeSkinValues(colours)).commit();
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_skins));
		OptionDialog skins = (OptionDialog) ShadowDialog.getLatestDialog();
		skins.listView.performItemClick(null, skinRow(skins, "Ember"), 0);
		assertEquals("Ember", AppImpl.storage.getSavedCustomized());
		assertEquals(0xFF123456, ThemeUtils.getColor("BG_PAGE", "#000000"));

		activity.onClick(activity.findViewById(R.id.settings_skins));
		skins = (OptionDialog) ShadowDialog.getLatestDialog();
		int count = skins.adapter.getCount();
		View row = skins.adapter.getView(skinRow(skins, "Ember"), null, skins.listView);
		((FileItemViewHolder) row.getTag()).getEditView().performClick();
		OptionDialog menu = (OptionDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu != skins && menu.isShowing());
		// Item 4 of a saved skin's menu is Remove.
		menu.listView.performItemClick(null, row(menu, 4), 0);
		assertNull(SettingsStore.openPreferences("Skins").getString("Ember", null));
		assertEquals("", AppImpl.storage.getSavedCustomized());
		assertTrue(ThemeUtils.getColor("BG_PAGE", "#000000") != 0xFF123456);
		OptionDialog after = (OptionDialog) ShadowDialog.getLatestDialog();
		assertEquals(count - 1, after.adapter.getCount());
		assertEquals(-1, skinRow(after, "Ember"));
	}

	/** The position of the skin list's row titled name, or -1. */
	private static int skinRow(OptionDialog dialog, String name) {
		for (int i = 0; i < dialog.adapter.getCount(); i++) {
			if (name.equals(String.valueOf(((ListEntry) dialog.adapter.getItem(i)).getTitle()))) {
				return i;
			}
		}
		return -1;
	}

	/** "More", "Reset", then "Theme" removes the theme package installed before (as an opened .mit unpacks it), and the app drops its look at once ("All" runs the same step, but its other resets outlive the test). */
	@Test
	public void resetRemovesInstalledTheme() throws Exception {
		try {
			FileJobs.write(new File(ThemeUtils.getThemeDir(), "properties.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM "
					+ "\"http://java.sun.com/dtd/properties.dtd\"><properties><entry key=\"title\">Dawn</entry></properties>");
			ThemeUtils.load();
			assertEquals("Dawn", ThemeUtils.skinName);

			PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
			activity.onClick(activity.findViewById(R.id.settings_more));
			OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
			more.listView.performItemClick(null, row(more, R.string.reset), 0);
			OptionDialog what = (OptionDialog) ShadowDialog.getLatestDialog();
			what.listView.performItemClick(null, row(what, R.string.theme), 0);
			assertFalse(ThemeUtils.getThemeDir().exists());
			assertNull(ThemeUtils.skinName);
			assertNull(ThemeUtils.options);
		} finally {
			SdFileSystem.delete(ThemeUtils.getThemeDir(), false);
			ThemeUtils.load();
		}
	}

	/**
	 * "More", "Reset", then "All" gives animations and breadcrumbs their defaults again (as a fresh install reads them), not
	 * the values the user chose; every setting the reset wrote is put back afterwards for the later tests.
	 */
	@Test
	public void resetAllRestoresDefaultAnimationsAndBreadcrumbs() throws Exception {
		SettingsStore store = AppImpl.storage;
		java.util.Map<String, ?> saved = new java.util.HashMap<>(store.prefs.getAll());
		java.util.Map<String, ?> servers = new java.util.HashMap<>(SettingsStore.openPreferences("ServersConfig").getAll());
		try {
			store.editor.remove("animations").remove("breadcrumb").commit();
			store.clearCache();
			boolean animations = store.isAnimations();
			boolean breadcrumb = store.isBreadcrumb();
			store.editor.putBoolean("animations", !animations).putBoolean("breadcrumb", !breadcrumb).commit();
			store.clearCache();

			PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
			activity.onClick(activity.findViewById(R.id.settings_more));
			OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
			more.listView.performItemClick(null, row(more, R.string.reset), 0);
			OptionDialog what = (OptionDialog) ShadowDialog.getLatestDialog();
			what.listView.performItemClick(null, row(what, R.string.all), 0);
			store.clearCache();
			assertEquals(animations, store.isAnimations());
			assertEquals(breadcrumb, store.isBreadcrumb());
		} finally {
			restore(store.prefs, saved);
			restore(SettingsStore.openPreferences("ServersConfig"), servers);
			store.clearCache();
			ThemeUtils.load();
		}
	}

	/** Writes the preferences back to the saved entries. */
	private static void restore(android.content.SharedPreferences prefs, java.util.Map<String, ?> saved) {
		android.content.SharedPreferences.Editor editor = prefs.edit().clear();
		for (java.util.Map.Entry<String, ?> entry : saved.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(entry.getKey(), (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(entry.getKey(), (Float) value);
			} else if (value instanceof java.util.Set) {
				editor.putStringSet(entry.getKey(), (java.util.Set<String>) value);
			} else {
				editor.putString(entry.getKey(), (String) value);
			}
		}
		editor.commit();
	}

	/** A new skin saved from the skin editor asks for its name and author, then is stored under that name and selected. */
	@Test
	public void newSkinIsSavedUnderTypedName() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_skins));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The chooser's "New" opens the editor with the default colours and no name.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		activity.skinDialog.findViewById(R.id.ok).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		assertTrue(name != activity.skinDialog && name.isShowing());
		((TextView) name.findViewById(R.string.enter_name)).setText("Dusk");
		((TextView) name.findViewById(R.string.author)).setText("Tester");
		name.findViewById(R.id.ok).performClick();
		String saved = SettingsStore.openPreferences("Skins").getString("Dusk", null);
		assertEquals("Tester", ThemeUtils.parseSkinValues(saved).get(99));
		assertEquals("Dusk", AppImpl.storage.getSavedCustomized());
	}

	/** Opens the settings screen's "Buttons", then "Main bar": the dialog listing the main bar's buttons. */
	private static OptionDialog openMainBar() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_buttons));
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
		return (OptionDialog) ShadowDialog.getLatestDialog();
	}

	/** The check mark beside the name of the Buttons dialog's first row. */
	private static Object checkMark(OptionDialog bar) {
		return ((FileItemViewHolder) bar.adapter.getView(0, null, bar.listView).getTag()).getNameView().getCompoundDrawables()[2];
	}

	/** Under "Buttons", "Main bar": tapping a button's row hides it and turns its check mark, and Save stores the bar with that button hidden. */
	@Test
	public void hiddenMainBarButtonIsSaved() {
		String[] before = AppImpl.storage.getMenuOrders().get(R.menu.main_menu);
		try {
			OptionDialog bar = openMainBar();
			Object shown = checkMark(bar);
			bar.listView.performItemClick(null, 0, 0);
			assertTrue(shown != null && checkMark(bar) != null && checkMark(bar) != shown);
			bar.okButton.performClick();
			// The first button of the bar (index 0) is now stored with the hidden mark.
			assertEquals("00", AppImpl.storage.getMenuOrders().get(R.menu.main_menu)[0]);
		} finally {
			AppImpl.storage.setMenuOrder(R.menu.main_menu, before);
		}
	}

	/** Under "Buttons", "Main bar": the first button's row dragged by its handle onto the third stores the bar in that order; a tap then hides the row now first. */
	@Test
	public void draggedMainBarButtonIsSaved() {
		String[] before = AppImpl.storage.getMenuOrders().get(R.menu.main_menu);
		try {
			OptionDialog bar = openMainBar();
			Object[] ids = new Object[3];
			for (int i = 0; i < 3; i++) {
				ids[i] = ((ListEntry) bar.listView.getAdapter().getItem(i)).getDataAt(1);
			}
			FileJobs.drag(bar.listView, 0, 2);
			bar.listView.performItemClick(null, 0, 0);
			bar.okButton.performClick();
			String[] saved = AppImpl.storage.getMenuOrders().get(R.menu.main_menu);
			assertEquals("0" + ids[1] + "," + ids[2] + "," + ids[0], saved[0] + "," + saved[1] + "," + saved[2]);
		} finally {
			AppImpl.storage.setMenuOrder(R.menu.main_menu, before);
		}
	}

	/** "Buttons", then its Reset and Yes, drop the saved button orders: a main bar button hidden before is back in the default order. */
	@Test
	public void resetButtonsRestoresDefaultOrders() {
		String[] defaults = AppImpl.storage.getMenuOrders().get(R.menu.main_menu).clone();
		String[] hidden = defaults.clone();
		hidden[0] = "0" + hidden[0];
		AppImpl.storage.setMenuOrder(R.menu.main_menu, hidden);
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_buttons));
		OptionDialog buttons = (OptionDialog) ShadowDialog.getLatestDialog();
		buttons.cancelButton.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof MessageDialog && confirm.isShowing());
		confirm.findViewById(R.id.ok).performClick();
		assertEquals(String.join(",", defaults), String.join(",", AppImpl.storage.getMenuOrders().get(R.menu.main_menu)));
		assertFalse(buttons.isShowing());
	}

	/** The "About" row of the settings page's buttons can't be hidden: tapping it changes nothing, and Save keeps the row on the settings screen. */
	@Test
	public void aboutRowStaysOnSettingsPage() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_buttons));
		// Button set 13 is the settings page.
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 13, 0);
		OptionDialog page = (OptionDialog) ShadowDialog.getLatestDialog();
		int about = row(page, R.id.settings_about);
		page.listView.performItemClick(null, about, 0);
		assertEquals(Boolean.FALSE, ((ListEntry) page.listView.getAdapter().getItem(about)).getDataAt(2));
		page.okButton.performClick();
		ViewGroup sections = activity.findViewById(R.id.settings_list);
		assertTrue(sections.findViewById(R.id.settings_about) != null);
		assertEquals(15, sections.getChildCount());
	}

	/** Under "Language", tapping a downloaded translation makes the app's texts, plurals and lists that language at once. */
	@Test
	public void chosenLanguageTakesEffect() throws Exception {
		File german = FileJobs.write(new File(AppUtils2.getFilesFile("locales"), "values-de/strings.xml"),
				"<resources><string name=\"settings\">Einstellungen</string></resources>");
		File plurals = FileJobs.write(new File(german.getParentFile(), "plurals.xml"),
				"<resources><plurals name=\"num_files\"><item quantity=\"one\">%d Datei</item><item quantity=\"other\">%d Dateien</item></plurals></resources>");
		File arrays = FileJobs.write(new File(german.getParentFile(), "arrays.xml"),
				"<resources><string-array name=\"units\"><item>Byte</item></string-array></resources>");
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		try {
			activity.onClick(activity.findViewById(R.id.settings_langs));
			OptionDialog languages = (OptionDialog) ShadowDialog.getLatestDialog();
			assertEquals(2, languages.listView.getAdapter().getCount());
			languages.listView.performItemClick(null, 1, 0);
			assertEquals("de", AppImpl.storage.getDefaultLocale());
			assertEquals("Einstellungen", LocaleHelper.getString(R.string.settings));
			assertEquals("3 Dateien", LocaleHelper.getPluralOrString(R.plurals.num_files, 3));
			assertEquals("Byte", LocaleHelper.getStringArray(R.array.units)[0]);
		} finally {
			PreferenceActivity.saveDefaultLocale("en");
			plurals.delete();
			arrays.delete();
			german.delete();
			german.getParentFile().delete();
		}
		assertEquals("Settings", LocaleHelper.getString(R.string.settings));
	}

	/** A downloaded language's menu button offers Delete, which removes its folder and its row. */
	@Test
	public void languageMenuDeletesTranslation() throws Exception {
		File french = FileJobs.write(new File(AppUtils2.getFilesFile("locales"), "values-fr/strings.xml"),
				"<resources><string name=\"settings\">Param\u00e8tres</string></resources>");
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_langs));
		OptionDialog languages = (OptionDialog) ShadowDialog.getLatestDialog();
		View button = new View(activity);
		button.setTag(1);
		languages.addListener.onClick(button);
		OptionDialog options = (OptionDialog) ShadowDialog.getLatestDialog();
		options.listView.performItemClick(null, 2, 0);
		assertFalse(french.getParentFile().exists());
		assertEquals(1, languages.listView.getAdapter().getCount());
	}

	/** The position of the dialog's row with the item id. */
	private static int row(OptionDialog dialog, int itemId) {
		for (int i = 0; i < dialog.listView.getAdapter().getCount(); i++) {
			if (((ListEntry) dialog.listView.getAdapter().getItem(i)).itemId == itemId) {
				return i;
			}
		}
		return -1;
	}

	/** Under "Components", tapping "Archive to" turns that share target off in the package manager. */
	@Test
	public void componentSwitchDisablesShareTarget() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_components));
		OptionDialog components = (OptionDialog) ShadowDialog.getLatestDialog();
		assertEquals(R.string.archive_to, ((ListEntry) components.listView.getAdapter().getItem(0)).itemId);
		components.listView.performItemClick(null, 0, 0);

		ComponentName archive = new ComponentName(activity, ArchiveActivity.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager().getComponentEnabledSetting(archive));
	}

	/** Turning "Allow root" off in the settings opened from the browse screen makes that screen drop the root access it had chosen. */
	@Test
	public void allowRootOffReachesBrowseScreen() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "RootResult");
		dir.mkdirs();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);
		BrowseActivity browse = FileJobs.openFolder(dir);
		// The access chosen while root was allowed.
		AppImpl.storage.setAllowRoot(true);
		RootAccess.instance = new RootShell();

		browse.drawer.navigator.onClickAction(R.id.menu_settings, null, false);
		ShadowActivity.IntentForResult started = shadowOf(browse).getNextStartedActivityForResult();
		assertEquals(111, started.requestCode);
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, started.intent).setup().get();
		settings.onClick(settings.findViewById(R.id.settings_more));
		OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
		more.listView.performItemClick(null, row(more, R.string.settings_allow_root), 0);
		assertFalse(AppImpl.storage.isAllowRoot());

		shadowOf(browse).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		FileJobs.until(100, () -> RootAccess.instance instanceof RootFileProvider);
		assertTrue(RootAccess.instance instanceof RootFileProvider);
	}

	/** Under "Auto tasks", "New task" opens the task editor; Save stores the task and lists it, and tapping its row opens it for edit. */
	@Test
	public void newAutoTaskIsSavedAndOpensForEdit() throws Exception {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_tasks));
		FileJobs.until(100, () -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		OptionDialog list = (OptionDialog) ShadowDialog.getLatestDialog();
		Dialog editor = addTask(list, "NightlyCopyG");
		TaskKey saved = TaskScheduler.findTask("NightlyCopyG");
		try {
			assertTrue(saved != null && TaskScheduler.loadTasks().contains(saved) && list.isShowing());
			int row = list.items.size() - 1;
			assertEquals(TaskScheduler.describeTask(saved, TaskScheduler.loadTasks(), TaskScheduler.getIntervalNames()), list.items.get(row));
			list.listView.performItemClick(null, row, 0);
			Dialog edit = ShadowDialog.getLatestDialog();
			assertTrue(edit != editor && edit.isShowing());
			assertEquals("NightlyCopyG", ((TextView) edit.findViewById(R.string.meta_title)).getText().toString());
		} finally {
			if (saved != null) {
				TaskScheduler.update(saved, true);
			}
		}
	}

	/** Remove on the first of two auto tasks drops its row and its stored task; the second stays. */
	@Test
	public void removedAutoTaskLeavesList() throws Exception {
		TaskScheduler.saveTasks(new ArrayList<TaskKey>());
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_tasks));
		FileJobs.until(100, () -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		OptionDialog list = (OptionDialog) ShadowDialog.getLatestDialog();
		try {
			addTask(list, "RemoveFirstI");
			addTask(list, "KeepSecondI");
			TaskKey first = TaskScheduler.findTask("RemoveFirstI"), second = TaskScheduler.findTask("KeepSecondI");
			String[] intervals = TaskScheduler.getIntervalNames();
			assertEquals(2, list.adapter.getCount());
			assertEquals(TaskScheduler.describeTask(first, TaskScheduler.loadTasks(), intervals), list.adapter.getItem(0));
			View row = list.adapter.getView(0, null, list.listView);
			((FileItemViewHolder) row.getTag()).getEditView().performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertTrue(confirm instanceof MessageDialog && confirm.isShowing());
			confirm.findViewById(R.id.ok).performClick();
			assertTrue(list.isShowing());
			assertEquals(1, list.adapter.getCount());
			assertEquals(TaskScheduler.describeTask(second, TaskScheduler.loadTasks(), intervals), list.adapter.getItem(0));
			assertEquals(1, TaskScheduler.loadTasks().size());
			assertEquals(second.hash, TaskScheduler.loadTasks().get(0).hash);
		} finally {
			TaskScheduler.saveTasks(new ArrayList<TaskKey>());
		}
	}

	/** A saved copy task that skips existing files opens for edit with its mode shown; Save unchanged keeps its name and keeps it skipping. */
	@Test
	public void editedAutoTaskKeepsItsNameAndMode() throws Exception {
		TaskScheduler.saveTasks(new ArrayList<TaskKey>());
		ArrayList<String> sources = new ArrayList<>();
		sources.add(VolumeRegistry.getExternalPath());
		TaskScheduler.update(new TaskKey(System.currentTimeMillis() + 3600000L, 0L, 0L, "COPY", VolumeRegistry.getExternalPath(), sources,
				VolumeRegistry.getExternalPath() + "/SkipCopyK", "SKIP", false, false, false, null, null, "", "SkipCopyK", 0), false);
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_tasks));
		FileJobs.until(100, () -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		try {
			((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			assertEquals(1, TaskScheduler.loadTasks().size());
			assertEquals("SkipCopyK", TaskScheduler.loadTasks().get(0).title);
			assertEquals("SKIP", TaskScheduler.loadTasks().get(0).target);
		} finally {
			TaskScheduler.saveTasks(new ArrayList<TaskKey>());
		}
	}

	/** New task in the open Auto tasks list: checks the editor shows, names the task, copies the storage into a folder of that name, saves, and returns the editor. */
	private static Dialog addTask(OptionDialog list, String name) {
		list.okButton.performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		assertTrue(editor instanceof MessageDialog && editor.isShowing());
		((TextView) editor.findViewById(R.string.meta_title)).setText(name);
		((TextView) editor.findViewById(2)).setText(VolumeRegistry.getExternalPath());
		((TextView) editor.findViewById(4)).setText(VolumeRegistry.getExternalPath() + "/" + name);
		editor.findViewById(R.id.ok).performClick();
		return editor;
	}
}
