package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;

import com.fenbemex.beta.R;
import com.fenbemex.services.DuplicatesService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import libs.ActionBarController;
import libs.BrowseGridView;
import libs.DuplicateSearchRunnable;
import libs.FileEntry7;
import libs.FileStateTracker;
import libs.ListEntry;
import libs.MenuItemAdapter;
import libs.SdFileSystem;
import libs.SearchFlags;
import libs.ShowMessageCallback;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Searches on the browse screen: the search intents, the search bar's match modes and its result listing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class SearchJobsTest {
	private BrowseActivity activity;

	/** The paths the current tab lists. */
	private ArrayList<String> paths() {
		while (true) {
			ArrayList<String> paths = new ArrayList<>();
			try {
				for (FileEntry7 entry : activity.getCurrentGrid().getIAdapter().getItems()) {
					paths.add(entry.path);
				}
				return paths;
			} catch (java.util.ConcurrentModificationException e) {
				// The listing thread changed the items meanwhile: read them again.
			}
		}
	}

	/** Waits up to 5 s until done, and checks it. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		FileJobs.until(100, done);
		assertTrue(done.getAsBoolean());
	}

	/** Opens the search bar on the folder (the screen's current tab); gives the bar. */
	private ActionBarController searchBar(File dir) throws InterruptedException {
		FileJobs.installFromStore();
		activity = FileJobs.openFolder(dir);
		ActionBarController bar = activity.drawer.getNavigator();
		bar.onSearchClicked(activity.getCurrentGrid());
		await(() -> bar.findBox != null);
		return bar;
	}

	/**
	 * SEARCH and SEARCH_LONG_PRESS with a query: the browse screen lists, once each, the files below the storage
	 * whose names hold it, sub folders included (the storage's folder links are not followed).
	 */
	@Test
	public void searchIntentsListMatchingFiles() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "SearchIntent");
		File deep = FileJobs.write(new File(dir, "a/b/report-qz7.txt"), "x");
		FileJobs.write(new File(dir, "a/other.txt"), "y");
		new File(dir, "a/qz7-folder").mkdirs();
		for (String action : new String[] {Intent.ACTION_SEARCH, "android.intent.action.SEARCH_LONG_PRESS"}) {
			Intent intent = new Intent(action).putExtra(SearchManager.QUERY, "qz7").setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
			activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
			await(() -> paths().equals(Collections.singletonList(deep.getPath())));
		}
	}

	/** Search bar at the storage root, search recursively: a found folder is listed once, and tapped, it lists its own entries. */
	@Test
	public void tappedFolderResultListsIt() throws Exception {
		File found = new File(VolumeRegistry.getExternalPath(), "SearchTap/a/qz8-photos");
		File inside = FileJobs.write(new File(found, "cat.jpg"), "cat");
		ActionBarController bar = searchBar(new File(VolumeRegistry.getExternalPath()));
		bar.findBox.setText("qz8");
		bar.performClick(R.id.search_recursively);
		await(() -> paths().equals(Collections.singletonList(found.getPath())));
		FileEntry7 item = activity.getCurrentGrid().getIAdapter().getItems().get(0);
		activity.drawer.openItem(activity.getCurrentGrid(), item, 0);
		await(() -> paths().equals(Collections.singletonList(inside.getPath())));
		assertEquals(found.getPath(), activity.getCurrentGrid().getIAdapter().path);
	}

	/** Search recursively matches names whatever their case, as the typed filter does. */
	@Test
	public void recursiveSearchIgnoresCase() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SearchCase");
		String notes = FileJobs.write(new File(dir, "Budget-notes.txt"), "1").getPath();
		String deep = FileJobs.write(new File(dir, "sub/deep/budget-old.txt"), "2").getPath();
		ActionBarController bar = searchBar(dir);
		bar.findBox.setText("budget");
		bar.performClick(R.id.search_recursively);
		await(() -> new HashSet<>(paths()).equals(new HashSet<>(Arrays.asList(notes, deep))));
	}

	/** Go to location in a found file's item menu leaves the results for the folder that holds the file. */
	@Test
	public void goToLocationListsFoundFilesFolder() throws Exception {
		File found = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "SearchGoTo/a/qz10-report.txt"), "x");
		ActionBarController bar = searchBar(new File(VolumeRegistry.getExternalPath()));
		bar.findBox.setText("qz10");
		bar.performClick(R.id.search_recursively);
		await(() -> paths().equals(Collections.singletonList(found.getPath())));
		FileJobs.longPress(activity, found.getName());
		activity.findViewById(R.id.overflow).performClick();
		java.util.List<?> items = ((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items;
		int row = 0;
		while (row < items.size() && ((ListEntry) items.get(row)).itemId != R.id.menu_go_to_location) {
			row++;
		}
		assertTrue("no Go to location", row < items.size());
		activity.popup.popup.listView.performItemClick(null, row, row);
		await(() -> found.getParent().equals(activity.getCurrentGrid().getIAdapter().path) && paths().equals(Collections.singletonList(found.getPath())));
	}

	/** Picks the match mode at index mode in the search bar's match menu, as the user does. */
	private void pickMatchMode(int mode) {
		activity.findViewById(R.id.find_match).performClick();
		assertTrue(activity.popup.isShowing());
		activity.popup.popup.listView.performItemClick(null, mode, mode);
	}

	/** The search bar's match menu: prefix, then regex, picked there filter the listing as typed by that rule; regex also rules the recursive search. */
	@Test
	public void matchModeRulesFilterAndSearch() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SearchModes");
		String notes = FileJobs.write(new File(dir, "notes.txt"), "1").getPath();
		FileJobs.write(new File(dir, "piano-notes.md"), "2");
		String deep = FileJobs.write(new File(dir, "sub/nine.txt"), "3").getPath();
		ActionBarController bar = searchBar(dir);
		try {
			pickMatchMode(1);
			bar.findBox.setText("note");
			FileJobs.idle(200);
			await(() -> paths().equals(Collections.singletonList(notes)));
			pickMatchMode(4);
			bar.findBox.setText("^n.*t$");
			FileJobs.idle(200);
			await(() -> paths().equals(Collections.singletonList(notes)));
			bar.performClick(R.id.search_recursively);
			await(() -> new HashSet<>(paths()).equals(new HashSet<>(Arrays.asList(notes, deep))));
		} finally {
			SearchFlags.setMatchMode(0);
		}
	}

	/** Cancel in the search bar, with a filter typed, closes the bar and lists every entry of the folder again on the same tab. */
	@Test
	public void cancelListsEveryEntryAgain() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SearchCancel");
		String budget = FileJobs.write(new File(dir, "budget-2024.xlsx"), "1").getPath();
		File sub = new File(dir, "sub");
		sub.mkdirs();
		HashSet<String> all = new HashSet<>(Arrays.asList(budget, FileJobs.write(new File(dir, "notes.txt"), "2").getPath(),
				FileJobs.write(new File(dir, "photo.jpg"), "3").getPath(), sub.getPath()));
		ActionBarController bar = searchBar(dir);
		BrowseGridView grid = activity.getCurrentGrid();
		bar.findBox.setText("budget");
		FileJobs.step(100, () -> paths().equals(Collections.singletonList(budget)));
		activity.findViewById(R.id.find_cancel).performClick();
		FileJobs.step(100, () -> !bar.searching && new HashSet<>(paths()).equals(all));
		assertTrue(!bar.searching && !bar.findBox.isShown());
		assertEquals(all, new HashSet<>(paths()));
		assertEquals(grid, activity.getCurrentGrid());
	}

	/** A finished duplicate search lists its duplicates; the folder menu there offers Move kept, which moves the kept file of each group. */
	@Test
	public void moveKeptAfterDuplicateSearch() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "SearchKept/a");
		File kept = FileJobs.write(new File(dir, "newer.txt"), "kept"), other = FileJobs.write(new File(dir, "older.txt"), "kept");
		other.setLastModified(kept.lastModified() - 60000L);
		File target = new File(dir.getParentFile(), "target");
		target.mkdirs();
		activity = FileJobs.openFolder(dir);
		String list = FileStateTracker.categoryUriString(68719476738L);
		Application app = RuntimeEnvironment.getApplication();
		DuplicatesService service = Robolectric.buildService(DuplicatesService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DuplicatesService.class), service.onBind(null));
		new DuplicateSearchRunnable(dir.getPath(), new ArrayList<>(Arrays.asList(SdFileSystem.fromFile(kept), SdFileSystem.fromFile(other))), false, 8192L, "MD5", 0L,
				Long.MAX_VALUE, "", false, false, false, new ShowMessageCallback(activity.drawer, list), false).run();
		// The finished search opens its list in the current tab, as Duplicates in the folder menu asks (ActionTask3).
		FileJobs.until(200, () -> paths().equals(Collections.singletonList(other.getPath())));
		assertTrue(activity.getCurrentGrid().getIAdapter().path.startsWith(list));
		activity.tabBar.menuButton.performClick();
		java.util.List<?> items = ((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items;
		int row = 0;
		while (row < items.size() && ((ListEntry) items.get(row)).itemId != R.id.menu_move_kept) {
			row++;
		}
		assertTrue("no Move kept", row < items.size());
		activity.popup.popup.listView.performItemClick(null, row, row);
		FileJobs.until(100, () -> FileJobs.findTask(kept.getPath()) != null);
		FileJobs.paste(FileJobs.findTask(kept.getPath()), target);
		FileJobs.idle(100);
		await(() -> new File(target, "newer.txt").exists() && !kept.exists());
		assertTrue(other.exists());
	}
}
