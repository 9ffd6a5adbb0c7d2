package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;

import libs.BaseDialog;
import libs.FileEntry9;
import libs.HistorySaveTask;
import libs.ItemUtils;
import libs.ListEntry;
import libs.MessageDialog;
import libs.NamedFlag;
import libs.OptionDialog;
import libs.TaskDispatcher;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The browse screen's drawer: a bookmark added shows in its list and one removed is forgotten; its clicks fold a section or open a file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class DrawerBookmarksTest {
	/**
	 * A bookmarked folder joins the drawer's list; removing it there, confirmed, drops the bookmark,
	 * and the start folder that was that bookmark goes back to the storage root.
	 */
	@Test
	public void removedBookmarkLeavesDrawerAndStartFolder() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerMarks");
		File trips = new File(dir, "trips");
		trips.mkdirs();
		BrowseActivity activity = FileJobs.openFolder(dir);
		String path = trips.getPath();
		FileJobs.drawerListed(activity);
		activity.drawer.addStorageBookmark(path, 0, null);
		assertNotNull(AppImpl.zipHelper.getEntry(14, path));
		ListAdapter list = activity.drawer.drawerList.getInputAdapter();
		ListEntry mark = null;
		for (int i = 0; i < list.getCount(); i++) {
			ListEntry entry = (ListEntry) list.getItem(i);
			if (path.equals(entry.getDataAt(1) != null ? entry.getDataAt(1) : entry.getDataAt(0))) {
				mark = entry;
			}
		}
		assertNotNull(mark);
		assertEquals("trips", mark.title);

		// The app starts in the bookmark, as "save default folder" leaves it.
		String before = AppImpl.storage.getDefaultFolder();
		AppImpl.storage.editor.putString("default_folder", path).commit();
		AppImpl.storage.defaultFolder = path;
		try {
			activity.drawer.onDrawerAction(mark, 0);
			((BaseDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
			assertNull(AppImpl.zipHelper.getEntry(14, path));
			assertEquals(ItemUtils.getStoragePath(), AppImpl.storage.getDefaultFolder());
			assertEquals(ItemUtils.getStoragePath(), AppImpl.storage.prefs.getString("default_folder", null));
		} finally {
			AppImpl.storage.editor.putString("default_folder", before).commit();
			AppImpl.storage.defaultFolder = before;
		}
	}

	/** A bookmark's drawer row dragged by its icon onto the bookmark above it moves it up, in the list and in the stored order. */
	@Test
	public void draggedBookmarkMovesUp() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerDrag");
		String one = new File(dir, "one").getPath(), two = new File(dir, "two").getPath();
		new File(one).mkdirs();
		new File(two).mkdirs();
		BrowseActivity activity = FileJobs.openFolder(dir);
		FileJobs.drawerListed(activity);
		activity.drawer.addStorageBookmark(one, 0, null);
		activity.drawer.addStorageBookmark(two, 0, null);
		FileJobs.until(100, () -> mark(activity, two) >= 0);
		int from = mark(activity, two);
		assertEquals(from - 1, mark(activity, one));
		// The user scrolls the drawer's list to the bookmarks.
		activity.drawer.drawerList.setSelection(from);
		FileJobs.drag(activity.drawer.drawerList, from, from - 1);
		assertEquals(from - 1, mark(activity, two));
		assertTrue(AppImpl.zipHelper.getEntry(14, two).extra < AppImpl.zipHelper.getEntry(14, one).extra);
	}

	/** A bookmarks backup opened from the browse screen adds its bookmark, though the backup also holds an old "content://external/" root. */
	@Test
	public void importedBackupKeepsBookmarkBesideOldExternalRoot() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerImport");
		String kept = new File(dir, "kept").getPath();
		new File(kept).mkdirs();
		File backup = FileJobs.write(new File(dir, "marks.micfg"), "{\"type\":1,\"db\":{\"uris\":["
				+ "{\"pid\":14,\"uri\":\"" + kept + "\",\"title\":\"Kept\"},"
				+ "{\"pid\":14,\"uri\":\"content://external/audio\",\"title\":\"Audio\"}]}}");
		FileJobs.view(BrowseActivity.class, backup, "application/octet-stream");
		FileJobs.until(200, () -> AppImpl.zipHelper.getEntry(14, kept) != null);
		assertNotNull(AppImpl.zipHelper.getEntry(14, kept));
	}

	/** The row of the drawer's list that is the bookmark of path, or -1. */
	private static int mark(BrowseActivity activity, String path) {
		ListAdapter list = activity.drawer.drawerList.getInputAdapter();
		for (int i = 0; list != null && i < list.getCount(); i++) {
			ListEntry entry = (ListEntry) list.getItem(i);
			if (path.equals(entry.getDataAt(1) != null ? entry.getDataAt(1) : entry.getDataAt(0))) {
				return i;
			}
		}
		return -1;
	}

	/** The row of the drawer's list whose path (or section key) is key, or -1. */
	private static int row(BrowseActivity activity, String key) {
		ListAdapter list = activity.drawer.drawerList.getInputAdapter();
		for (int i = 0; list != null && i < list.getCount(); i++) {
			if (key.equals(((ListEntry) list.getItem(i)).getDataAt(0))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A click in the drawer: on a section header of the bookmarks it folds the section; on a file in
	 * the history it opens the file in its app, not as a folder.
	 */
	@Test
	public void drawerClickFoldsSectionAndOpensHistoryFile() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerClicks");
		File note = FileJobs.write(new File(dir, "note.txt"), "hi");
		String key = "/*1700000000001";
		AppImpl.zipHelper.insertEntry(14, key, "Trips", "*fldr*", "0", "");
		BrowseActivity activity = FileJobs.openFolder(dir);
		FileJobs.until(100, () -> row(activity, key) >= 0);
		activity.drawer.drawerList.performItemClick(null, row(activity, key), 0);
		FileJobs.until(100, () -> AppImpl.zipHelper.getEntry(14, key).isShared());
		assertTrue(AppImpl.zipHelper.getEntry(14, key).isShared());

		activity.drawer.bookmarkEntries.add(new NamedFlag(note.getPath(), false));
		new HistorySaveTask(activity.drawer, true).run();
		activity.drawer.setupSimpleDrawer(activity.findViewById(R.id.drawer_left));
		// Drops what the screen started so far (its permission request).
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		activity.drawer.drawerList.performItemClick(null, row(activity, note.getPath()), 0);
		FileJobs.until(100, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals(dir.getPath(), activity.getCurrentGrid().getIAdapter().path);
	}

	/** A bookmark tapped in the drawer opens in the current tab, and Back returns to the folder it was tapped in, not to the bookmark's parent. */
	@Test
	public void backFromBookmarkReturnsToFolderLeft() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerBack");
		File home = new File(dir, "home");
		File trips = new File(dir, "far/backmark");
		home.mkdirs();
		trips.mkdirs();
		BrowseActivity activity = FileJobs.openFolder(home);
		FileJobs.drawerListed(activity);
		activity.drawer.addStorageBookmark(trips.getPath(), 0, null);
		FileJobs.until(100, () -> row(activity, trips.getPath()) >= 0);
		activity.drawer.drawerList.performItemClick(null, row(activity, trips.getPath()), 0);
		FileJobs.until(100, () -> trips.getPath().equals(activity.getCurrentGrid().getIAdapter().path));
		assertEquals(trips.getPath(), activity.getCurrentGrid().getIAdapter().path);
		// The tap slid the drawer shut; Robolectric draws no frames, so the frames' computeScroll ends the slide (Back would only close it).
		FileJobs.idle(200);
		FileJobs.until(10, () -> {
			activity.drawer.drawer.computeScroll();
			return activity.drawer.drawer.isClosed();
		});
		activity.drawer.handleBack(false);
		FileJobs.until(100, () -> home.getPath().equals(activity.getCurrentGrid().getIAdapter().path));
		assertEquals(home.getPath(), activity.getCurrentGrid().getIAdapter().path);
	}

	/**
	 * The drawer's history outlives two screens: a file and a folder saved by one screen are loaded
	 * by the next as a file and a folder, and that screen saves them so again.
	 */
	@Test
	public void historyKeepsFilesApartFromFolders() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerHistory");
		File note = FileJobs.write(new File(dir, "note.txt"), "hi");
		BrowseActivity first = FileJobs.openFolder(dir);
		first.drawer.bookmarkEntries.add(new NamedFlag(note.getPath(), false));
		first.drawer.bookmarkEntries.add(new NamedFlag(dir.getPath(), true));
		new HistorySaveTask(first.drawer, true).run();
		BrowseActivity next = FileJobs.openFolder(dir);
		assertTrue(next.drawer.bookmarkEntries.contains(new NamedFlag(note.getPath(), false)));
		assertTrue(next.drawer.bookmarkEntries.contains(new NamedFlag(dir.getPath(), true)));
		new HistorySaveTask(next.drawer, true).run();
		assertTrue(AppImpl.zipHelper.getEntry(8, note.getPath()).getBoolean("file"));
		assertFalse(AppImpl.zipHelper.getEntry(8, dir.getPath()).getBoolean("file"));
	}

	/** The history header's clear button empties the history for good: the next screen loads none of it. */
	@Test
	public void clearedHistoryStaysCleared() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerHistoryClear");
		File note = FileJobs.write(new File(dir, "note.txt"), "hi");
		BrowseActivity first = FileJobs.openFolder(dir);
		first.drawer.bookmarkEntries.add(new NamedFlag(note.getPath(), false));
		new HistorySaveTask(first.drawer, true).run();
		View drawer = first.findViewById(R.id.drawer_left);
		first.drawer.setupSimpleDrawer(drawer);
		drawer.findViewById(R.id.drawer_add).performClick();
		assertTrue(first.drawer.bookmarkEntries.isEmpty());
		// As the screen saves its history when it pauses.
		new HistorySaveTask(first.drawer, true).run();
		BrowseActivity next = FileJobs.openFolder(dir);
		assertFalse(next.drawer.bookmarkEntries.contains(new NamedFlag(note.getPath(), false)));
	}

	/** Modify on the drawer's Trash row asks for the row's name, as for a folder, and OK renames the row. */
	@Test
	public void modifyRenamesCategoryRow() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerModify");
		dir.mkdirs();
		String trash = "content://mix/trash";
		String before = AppImpl.zipHelper.getEntry(14, trash).getLabel();
		BrowseActivity activity = FileJobs.openFolder(dir);
		FileJobs.until(100, () -> row(activity, trash) >= 0);
		ListEntry entry = (ListEntry) activity.drawer.drawerList.getInputAdapter().getItem(row(activity, trash));
		try {
			// What the row's Modify runs once the drawer has closed (onDrawerAction posts it 150 ms later,
			// past the signature check that closes this build's screen).
			new TaskDispatcher(activity.drawer, entry, (byte) 22).run();
			BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof MessageDialog);
			((EditText) dialog.findViewById(R.string.name_display)).setText("Bin");
			dialog.okButton.performClick();
			assertEquals("Bin", AppImpl.zipHelper.getEntry(14, trash).getLabel());
			assertEquals("Bin", String.valueOf(entry.title));
		} finally {
			FileEntry9 mark = AppImpl.zipHelper.getEntry(14, trash);
			mark.label = before;
			AppImpl.zipHelper.syncEntry(mark, false);
		}
	}

	/** The drawer menu's Options lists the drawer's toggles; a tap on Reverse list turns that option on and keeps it. */
	@Test
	public void optionsToggleDrawerSetting() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DrawerOptions");
		dir.mkdirs();
		Boolean[] before = AppImpl.storage.getDrawerOptions().clone();
		BrowseActivity activity = FileJobs.openFolder(dir);
		try {
			activity.drawer.showBookmarkMenu(null);
			ListAdapter menu = activity.popup.popup.listView.getAdapter();
			for (int i = 0; i < menu.getCount(); i++) {
				if (((ListEntry) menu.getItem(i)).itemId == R.id.menu_options) {
					activity.popup.popup.listView.performItemClick(null, i, i);
				}
			}
			OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			int reverse = -1;
			for (int i = 0; i < dialog.getItems().size(); i++) {
				if (((ListEntry) dialog.getItems().get(i)).itemId == R.string.reverse_list) {
					reverse = i;
				}
			}
			assertEquals(before[4], ((ListEntry) dialog.getItems().get(reverse)).checked);
			dialog.listView.performItemClick(null, reverse, reverse);
			assertEquals(!before[4], AppImpl.storage.getDrawerOptions()[4]);
			assertTrue(AppImpl.storage.prefs.getString("drawer_options", "").length() > 0);
		} finally {
			AppImpl.storage.setDrawerOptions(before);
		}
	}
}
