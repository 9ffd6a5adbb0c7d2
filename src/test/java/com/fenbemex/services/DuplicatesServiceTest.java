package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import libs.BaseFileModel;
import libs.BrowseGridView;
import libs.BufCallback;
import libs.ContentInfo2;
import libs.DuplicateFile;
import libs.DuplicateGroup;
import libs.DuplicateSearchRunnable;
import libs.FileEntry7;
import libs.FileStateTracker;
import libs.FileUrlCheck;
import libs.ListEntry;
import libs.OptionDialog;
import libs.QueryRequest;
import libs.SdFileSystem;
import libs.ShowMessageCallback;
import libs.StringUtils2;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class DuplicatesServiceTest {
	/** A duplicate search over selected files, run as the browse screen's dialog starts it, groups the two files of equal content in the duplicates service. */
	@Test
	public void findsFilesOfEqualContent() throws Exception {
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "Duplicates");
		dir.mkdirs();
		ArrayList items = new ArrayList();
		String[][] files = { { "a.txt", "same content" }, { "b.txt", "same content" }, { "c.txt", "other conten" } };
		for (String[] file : files) {
			FileJobs.write(new File(dir, file[0]), file[1]);
			items.add(SdFileSystem.fromFile(new File(dir, file[0])));
		}
		Intent open = new Intent("com.fenbemex.ACTION_OPEN_FOLDER", Uri.fromFile(dir)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, open).setup().get();
		// The system binds the app to its duplicates service.
		DuplicatesService service = Robolectric.buildService(DuplicatesService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DuplicatesService.class), service.onBind(null));

		new DuplicateSearchRunnable(dir.getPath(), items, false, 8192L, "MD5", 0L, Long.MAX_VALUE, "", false, false, false,
				new ShowMessageCallback(activity.drawer, "Duplicates"), false).run();
		DuplicateGroup search = null;
		for (int i = 0; i < 200 && (search == null || search.isAlive() || search.working); i++) {
			FileJobs.frame();
			Thread.sleep(50);
			synchronized (DuplicatesService.threads) {
				// Searches of other tests stay in the service's static map: take this folder's.
				for (Object group : DuplicatesService.threads.values()) {
					if (dir.getPath().equals(((DuplicateGroup) group).basePath)) {
						search = (DuplicateGroup) group;
					}
				}
			}
		}
		assertNotNull("no search in the service", search);
		assertEquals(1, search.duplicateCount);
		assertEquals(1, search.hashGroups.size());
		StringBuilder names = new StringBuilder();
		for (Object file : (Set) search.hashGroups.values().iterator().next()) {
			names.append(new File(((DuplicateFile) file).path).getName()).append(' ');
		}
		assertEquals("a.txt b.txt ", names.toString());
	}

	/** Keeping the older of two equal files (the keep dialog's choice) lists the newer one as its duplicate, and a tap on that row finds the kept file. */
	@Test
	public void keptFileStaysOriginal() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DuplicatesKept");
		File[] pair = equalPair(dir, "kept content");
		File newer = pair[0], older = pair[1];
		Object[] run = searchInService(dir, newer, older);
		BrowseActivity activity = (BrowseActivity) run[0];
		int key = (Integer) run[1];
		DuplicateGroup search = (DuplicateGroup) run[2];
		for (Object file : (Set) search.hashGroups.values().iterator().next()) {
			if (((DuplicateFile) file).path.equals(older.getPath())) {
				search.registerEntry((DuplicateFile) file);
			}
		}

		BaseFileModel[] model = { listDuplicates(activity, search, 1).getIAdapter() };
		assertEquals(1, model[0].getItems().size());
		FileEntry7 listed = (FileEntry7) model[0].getItems().get(0);
		assertEquals(newer.getPath(), listed.path);
		assertEquals("older.txt", ((ContentInfo2) listed.meta).subtitle);
		// A tap on the row's left side finds the search and the kept file of its group.
		int[] ids = FileUrlCheck.getDimensions(listed);
		assertNotNull(ids);
		assertEquals(key, ids[0]);
		assertEquals(StringUtils2.hashString(older.getPath()), DuplicatesService.findTaskId(ids[0], ids[1]));
	}

	/** With "sections" picked in the sort menu, the duplicates list (sorted by size) starts a section at each group, labelled by its files' hash. */
	@Test
	public void sectionsGroupDuplicatesByHash() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DuplicatesSections");
		ArrayList items = new ArrayList();
		String[][] files = { { "a1.txt", "short" }, { "a2.txt", "short" }, { "a3.txt", "short" }, { "b1.txt", "longer text" }, { "b2.txt", "longer text" } };
		for (String[] file : files) {
			items.add(SdFileSystem.fromFile(FileJobs.write(new File(dir, file[0]), file[1])));
		}
		Object[] run = searchInService(dir, items);
		BrowseActivity activity = (BrowseActivity) run[0];
		DuplicateGroup search = (DuplicateGroup) run[2];
		Set<String> hashes = new HashSet<>();
		for (Object group : search.hashGroups.values()) {
			hashes.add(((DuplicateFile) ((Set) group).iterator().next()).hashText);
		}
		assertEquals(2, hashes.size());

		BrowseGridView grid = listDuplicates(activity, search, 3);
		BaseFileModel model = grid.getIAdapter();
		QueryRequest query = model.getQuery();
		activity.drawer.applySort(grid, query, query.foldersFirst, query.filesFirst, query.dotFilesFirst, true, query.groupParents, query.groupAlbums, query.recursive, query.alphanumeric);
		FileJobs.until(100, () -> grid.getIAdapter().hasSections() && !grid.getIAdapter().loading);
		BaseFileModel sorted = grid.getIAdapter();
		assertEquals(3, sorted.getItems().size());
		assertNotNull("no sections", sorted.groupLabels);
		assertEquals(hashes, new HashSet<>(Arrays.asList(sorted.groupLabels)));
		// Largest first: the first section holds the one listed copy of the longer files, the next the two listed copies of the group of three.
		assertEquals(1, sorted.sectionStarts.keyAt(1) - sorted.sectionStarts.keyAt(0));
	}

	/** The duplicates list keeps the newest file of a group as its original, and a tap on a listed row finds it for the keep dialog (which refuses a group without one). */
	@Test
	public void listedGroupOpensKeepDialog() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DuplicatesListed");
		File[] pair = equalPair(dir, "listed content");
		File newer = pair[0], older = pair[1];
		Object[] run = searchInService(dir, older, newer);
		BrowseActivity activity = (BrowseActivity) run[0];
		DuplicateGroup search = (DuplicateGroup) run[2];

		BaseFileModel[] model = { listDuplicates(activity, search, 1).getIAdapter() };
		FileEntry7 listed = (FileEntry7) model[0].getItems().get(0);
		assertEquals(older.getPath(), listed.path);
		assertEquals("newer.txt", ((ContentInfo2) listed.meta).subtitle);
		int[] ids = FileUrlCheck.getDimensions(listed);
		int kept = DuplicatesService.findTaskId(ids[0], ids[1]);
		assertEquals(StringUtils2.hashString(newer.getPath()), kept);
		search.showDuplicatesDialog(activity, kept, null, null);
	}

	/** Keeping the other file of a listed group in the keep dialog makes it the group's original: the reopened list shows the file kept before as the duplicate. */
	@Test
	public void keepDialogSwapsOriginal() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DuplicatesSwap");
		File[] pair = equalPair(dir, "swap content");
		File newer = pair[0], older = pair[1];
		Object[] run = searchInService(dir, newer, older);
		BrowseActivity activity = (BrowseActivity) run[0];
		DuplicateGroup search = (DuplicateGroup) run[2];
		BrowseGridView grid = listDuplicates(activity, search, 1);
		FileEntry7 listed = (FileEntry7) grid.getIAdapter().getItems().get(0);
		assertEquals(older.getPath(), listed.path);
		int[] ids = FileUrlCheck.getDimensions(listed);

		// The screen's signature check closes a screen 350 ms after it opens: once those checks
		// have run, a fresh screen shows the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BrowseActivity fresh = Robolectric.buildActivity(BrowseActivity.class, new Intent("com.fenbemex.ACTION_OPEN_FOLDER", Uri.fromFile(dir))).setup().get();
		search.showDuplicatesDialog(fresh, DuplicatesService.findTaskId(ids[0], ids[1]), null, new BufCallback(activity.touchListener, grid));
		OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
		int row = 0;
		while (!older.getPath().equals(((DuplicateFile) ((ListEntry) dialog.getItems().get(row)).data[0]).path)) {
			row++;
		}
		dialog.listView.performItemClick(null, row, 0L);
		FileJobs.until(100, () -> !grid.getIAdapter().loading && grid.getIAdapter().getItems().size() > 0 && newer.getPath().equals(((FileEntry7) grid.getIAdapter().getItems().get(0)).path));
		listed = (FileEntry7) grid.getIAdapter().getItems().get(0);
		assertEquals(newer.getPath(), listed.path);
		assertEquals("older.txt", ((ContentInfo2) listed.meta).subtitle);
	}

	/** The finished search's notification opens the browse screen on the search's duplicates list, which lists the copy of the kept file. */
	@Test
	public void resultNotificationOpensDuplicatesList() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "DuplicatesNotified");
		File[] pair = equalPair(dir, "notified content");
		File newer = pair[0], older = pair[1];
		Object[] run = searchInService(dir, newer, older);
		DuplicateGroup search = (DuplicateGroup) run[2];
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Intent result = null;
		for (Notification shown : shadowOf(manager).getAllNotifications()) {
			Intent content = shown.contentIntent == null ? null : shadowOf(shown.contentIntent).getSavedIntent();
			if (content != null && search.threadId.equals(content.getStringExtra("thread_id"))) {
				result = content;
			}
		}
		assertNotNull("no result notification", result);

		BrowseActivity opened = Robolectric.buildActivity(BrowseActivity.class, result).setup().get();
		// The list opens 200 ms after the intent, before the screen's signature check at 350 ms.
		BaseFileModel[] model = new BaseFileModel[1];
		for (int i = 0; i < 60 && (model[0] == null || model[0].loading || model[0].getItems().isEmpty()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 5 ? 50 : 0));
			model[0] = opened.getCurrentGrid().getIAdapter();
		}
		assertEquals(FileStateTracker.categoryUriString(68719476738L) + "/" + search.threadId, model[0].path);
		assertEquals(1, model[0].getItems().size());
		assertEquals(older.getPath(), ((FileEntry7) model[0].getItems().get(0)).path);
	}

	/** Writes newer.txt and older.txt of equal content into dir, older.txt a minute older; gives {newer, older}. */
	private static File[] equalPair(File dir, String content) throws Exception {
		File newer = FileJobs.write(new File(dir, "newer.txt"), content);
		File older = FileJobs.write(new File(dir, "older.txt"), content);
		older.setLastModified(newer.lastModified() - 60000L);
		return new File[] { newer, older };
	}

	/** Opens the search's duplicates list (its path names the search's thread) in the screen's current tab; gives the grid once it lists the given number of rows. */
	private static BrowseGridView listDuplicates(BrowseActivity activity, DuplicateGroup search, int rows) throws InterruptedException {
		String list = FileStateTracker.categoryUriString(68719476738L) + "/" + search.threadId;
		activity.drawer.navigatePath(list, false, null, false, false);
		BrowseGridView grid = activity.getCurrentGrid();
		FileJobs.until(100, () -> list.equals(grid.getIAdapter().path) && !grid.getIAdapter().loading && grid.getIAdapter().getItems().size() >= rows);
		return grid;
	}

	/** searchInService over the given files, in that order. */
	private static Object[] searchInService(File dir, File... files) throws Exception {
		ArrayList items = new ArrayList();
		for (File file : files) {
			items.add(SdFileSystem.fromFile(file));
		}
		return searchInService(dir, items);
	}

	/** Opens dir on the browse screen and runs the duplicate search over items through the bound DuplicatesService; gives the screen, the search's key in the service and the finished search. */
	private static Object[] searchInService(File dir, ArrayList items) throws Exception {
		BrowseActivity activity = FileJobs.openFolder(dir);
		DuplicatesService service = Robolectric.buildService(DuplicatesService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DuplicatesService.class), service.onBind(null));
		new DuplicateSearchRunnable(dir.getPath(), items, false, 8192L, "MD5", 0L, Long.MAX_VALUE, "", false, false, false,
				new ShowMessageCallback(activity.drawer, "Duplicates"), false).run();
		Object[] run = { activity, 0, null };
		FileJobs.until(200, () -> {
			synchronized (DuplicatesService.threads) {
				for (Object entry : DuplicatesService.threads.entrySet()) {
					DuplicateGroup group = (DuplicateGroup) ((Map.Entry) entry).getValue();
					if (dir.getPath().equals(group.basePath)) {
						run[1] = ((Map.Entry) entry).getKey();
						run[2] = group;
					}
				}
			}
			return run[2] != null && !((DuplicateGroup) run[2]).isAlive() && !((DuplicateGroup) run[2]).working;
		});
		assertNotNull("no search in the service", run[2]);
		return run;
	}
}
