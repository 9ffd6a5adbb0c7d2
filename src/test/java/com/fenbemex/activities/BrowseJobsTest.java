package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import libs.ActionBarController;
import libs.Addons;
import libs.BaseDialog;
import libs.BrowseGridView;
import libs.ChoiceDialog;
import libs.FileEntry7;
import libs.FileExistsDialog;
import libs.GridItemView;
import libs.InfoDialog;
import libs.ListEntry;
import libs.MenuItemAdapter;
import libs.OptionDialog;
import libs.Registry;
import libs.SdFileSystem;
import libs.ThemeUtils;
import libs.ThumbnailLoader;
import libs.ViewUtils;
import libs.VolumeRegistry;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The browse screen's own file jobs, reached from its menus and a long press on an item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class BrowseJobsTest {
	private BrowseActivity activity;

	/**
	 * The test's folder, for files written before open lists it: a screen closes 350 ms (looper time) after it starts,
	 * and a listing again takes looper time.
	 */
	private static File folder(String name) {
		return new File(VolumeRegistry.getExternalPath(), "BrowseJobs/" + name);
	}

	/** A folder with notes.txt (7 bytes) and a sub folder, opened on the browse screen. */
	private File open(String name) throws Exception {
		FileJobs.installFromStore();
		File dir = folder(name);
		FileJobs.write(new File(dir, "notes.txt"), "1234567");
		new File(dir, "photos").mkdirs();
		activity = FileJobs.openFolder(dir);
		return dir;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		FileJobs.until(100, done);
		assertTrue(done.getAsBoolean());
	}

	private static BaseDialog confirm(int inputId, String text) {
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		if (inputId != 0) {
			((EditText) dialog.findViewById(inputId)).setText(text);
		}
		dialog.okButton.performClick();
		return dialog;
	}

	/** Opens Properties of the selected item from the drawer and waits for the info dialog's page. */
	private InfoDialog properties() throws InterruptedException {
		activity.drawer.getNavigator().performClick(R.id.menu_properties);
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
		await(() -> dialog.pager.currentView != null);
		return dialog;
	}

	private ArrayList<String> names() {
		while (true) {
			ArrayList<String> names = new ArrayList<>();
			try {
				for (FileEntry7 entry : activity.getCurrentGrid().getIAdapter().getItems()) {
					names.add(entry.getName());
				}
				return names;
			} catch (java.util.ConcurrentModificationException e) {
				// The listing thread changed the items meanwhile: read them again.
			}
		}
	}

	/** Properties of a selected file: the info dialog shows its location and size. */
	@Test
	public void propertiesShowFileDetails() throws Exception {
		open("Info");
		FileJobs.longPress(activity, "notes.txt");
		InfoDialog dialog = properties();
		TextView location = (TextView) dialog.pager.currentView.findViewById(R.id.info_location);
		assertTrue(location.getText().toString(), location.getText().toString().contains("notes.txt"));
		String size = ((TextView) dialog.pager.currentView.findViewById(R.id.info_size)).getText().toString();
		assertTrue(size, size.contains("7"));
		// A local file also shows the space it takes on its volume.
		assertEquals(android.view.View.VISIBLE, dialog.pager.currentView.findViewById(R.id.info_used_row).getVisibility());
		String used = ((TextView) dialog.pager.currentView.findViewById(R.id.info_used)).getText().toString();
		assertTrue(used, used.length() > 0);
		// The listing's access time fills the accessed row.
		assertEquals(android.view.View.VISIBLE, dialog.pager.currentView.findViewById(R.id.table_accessed_time).getVisibility());
	}

	/** Properties of a file over 16 MiB, one byte past a block: the space it takes is a whole block more than its size. */
	@Test
	public void propertiesRoundBigFileUpToBlocks() throws Exception {
		try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(FileJobs.write(new File(folder("BigInfo"), "big.bin"), ""), "rw")) {
			big.setLength(16 * 1024 * 1024 + 1);
		}
		open("BigInfo");
		FileJobs.longPress(activity, "big.bin");
		InfoDialog dialog = properties();
		String used = ((TextView) dialog.pager.currentView.findViewById(R.id.info_used)).getText().toString();
		assertTrue(used, used.replace(",", "").contains("16781312 B"));
	}

	/** Properties of a selected folder: its size row shows, once counted, the bytes of the files in it (not their blocks). */
	@Test
	public void propertiesCountFolderSize() throws Exception {
		File dir = open("FolderInfo");
		FileJobs.write(new File(dir, "photos/a.txt"), "abc");
		FileJobs.write(new File(dir, "photos/b.txt"), "defg");
		FileJobs.longPress(activity, "photos");
		InfoDialog dialog = properties();
		TextView size = dialog.pager.currentView.findViewById(R.id.info_size);
		await(() -> size.getText().toString().startsWith("7 B\n"));
	}

	/** Taps the named item of the open folder while a selection is on, as the user adds it to the selection. */
	private void alsoSelect(String name) {
		int index = names().indexOf(name);
		activity.drawer.getFileForResult(activity.getCurrentGrid(), index, false, null);
		assertTrue(activity.getCurrentGrid().getIAdapter().selected.contains(activity.getCurrentGrid().getIAdapter().getItems().get(index)));
	}

	/** Rename of two selected files to one name: the second takes the dialog's number format, and neither is lost. */
	@Test
	public void batchRenameNumbersSameName() throws Exception {
		File dir = open("BatchRename");
		FileJobs.write(new File(dir, "other.txt"), "abc");
		activity.drawer.openPath(activity.getCurrentGrid(), null);
		await(() -> names().contains("other.txt"));
		FileJobs.longPress(activity, "notes.txt");
		alsoSelect("other.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_rename);
		confirm(R.string.enter_name, "pic");
		FileJobs.idle(100);
		await(() -> new File(dir, "pic (1).txt").exists() && !new File(dir, "other.txt").exists());
		assertEquals(10, new File(dir, "pic.txt").length() + new File(dir, "pic (1).txt").length());
	}

	/** Rename of two selected text files, which have no tags, to a name with the track token: the token takes its fallback 0. */
	@Test
	public void batchRenameTrackTokenFallsBackWithoutTags() throws Exception {
		File dir = open("BatchRenameTrack");
		FileJobs.write(new File(dir, "other.txt"), "abc");
		activity.drawer.openPath(activity.getCurrentGrid(), null);
		await(() -> names().contains("other.txt"));
		FileJobs.longPress(activity, "notes.txt");
		alsoSelect("other.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_rename);
		confirm(R.string.enter_name, "%N-%TN");
		FileJobs.idle(100);
		await(() -> new File(dir, "notes-0.txt").exists() && new File(dir, "other-0.txt").exists());
	}

	/** Properties of a symbolic link in a local folder show the file it points at, as the link's Link to row. */
	@Test
	public void propertiesShowSymlinkTarget() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Symlink");
		File notes = FileJobs.write(new File(dir, "notes.txt"), "1234567");
		Files.deleteIfExists(new File(dir, "latest").toPath());
		Files.createSymbolicLink(new File(dir, "latest").toPath(), notes.getAbsoluteFile().toPath());
		open("Symlink");
		await(() -> names().contains("latest"));
		FileJobs.longPress(activity, "latest");
		InfoDialog dialog = properties();
		assertEquals(android.view.View.VISIBLE, dialog.pager.currentView.findViewById(R.id.info_link_to_row).getVisibility());
		assertEquals(notes.getAbsolutePath(), ((TextView) dialog.pager.currentView.findViewById(R.id.info_link_to)).getText().toString());
	}

	/**
	 * Hide of a selected file, with hidden files not shown: the folder listed again leaves it out; with hidden
	 * files shown it is listed, and Unhide, as the menu then names the toggle, takes it off the hidden list.
	 */
	@Test
	public void hiddenFileStaysHiddenUntilUnhidden() throws Exception {
		File dir = open("Hide");
		boolean shown = AppImpl.storage.isShowHidden();
		AppImpl.storage.setShowHidden(false);
		try {
			FileJobs.longPress(activity, "notes.txt");
			activity.drawer.getNavigator().performClick(R.id.menu_toggle_hidden);
			activity.drawer.openPath(activity.getCurrentGrid(), null);
			listed(() -> names().contains("photos") && !names().contains("notes.txt"));
			AppImpl.storage.setShowHidden(true);
			activity.drawer.openPath(activity.getCurrentGrid(), null);
			listed(() -> names().contains("notes.txt"));
			FileJobs.longPress(activity, "notes.txt");
			activity.drawer.getNavigator().performClick(R.id.menu_toggle_hidden);
			assertFalse(AppImpl.storage.isHidden(libs.StringUtils2.hashString(new File(dir, "notes.txt").getPath())));
		} finally {
			AppImpl.storage.setShowHidden(shown);
		}
	}

	/** A name for a file in dir whose id (its path's hash) is the negated id of dir's file "hidden". */
	private static String negatedName(File dir) {
		int hash = libs.StringUtils2.hashString(dir.getPath() + "/"), scale = 1, ones = 0;
		for (int i = 0; i < 8; i++) {
			ones = ones * 37 + 'a';
			scale *= 37;
		}
		// The id is hash * 37 + char a char at a time: eight letters a to z are the base-37 digits (0 to 25)
		// of what it still needs, mod 2^32, below 37^8.
		long need = (-libs.StringUtils2.hashString(new File(dir, "hidden").getPath()) - hash * scale - ones) & 0xffffffffL;
		for (long d = need; d < 3512479453921L; d += 1L << 32) {
			StringBuilder name = new StringBuilder();
			for (long rest = d; name.length() < 8; rest /= 37) {
				name.insert(0, (char) ('a' + rest % 37));
			}
			if (name.toString().matches("[a-z]{8}")) {
				return name.toString();
			}
		}
		throw new AssertionError(dir);
	}

	/**
	 * Hide of a file whose id is another file's negated: "-X," holds "X,", yet the other file stays listed;
	 * hiding, then unhiding, the other leaves the first one hidden.
	 */
	@Test
	public void hideMatchesWholeIds() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/HideIds");
		String other = negatedName(dir);
		boolean negative = libs.StringUtils2.hashString(new File(dir, "hidden").getPath()) < 0;
		String hidden = negative ? "hidden" : other, kept = negative ? other : "hidden";
		FileJobs.write(new File(dir, hidden), "1");
		FileJobs.write(new File(dir, kept), "2");
		activity = FileJobs.openFolder(dir);
		boolean shown = AppImpl.storage.isShowHidden();
		AppImpl.storage.setShowHidden(false);
		try {
			listed(() -> names().contains(hidden));
			FileJobs.longPress(activity, hidden);
			activity.drawer.getNavigator().performClick(R.id.menu_toggle_hidden);
			activity.drawer.openPath(activity.getCurrentGrid(), null);
			listed(() -> names().contains(kept) && !names().contains(hidden));
			AppImpl.storage.setShowHidden(true);
			for (int i = 0; i < 2; i++) {
				FileJobs.longPress(activity, kept);
				activity.drawer.getNavigator().performClick(R.id.menu_toggle_hidden);
			}
			assertTrue(AppImpl.storage.isHidden(libs.StringUtils2.hashString(new File(dir, hidden).getPath())));
		} finally {
			AppImpl.storage.setShowHidden(shown);
		}
	}

	/** Add menu, folder: the named folder is made in the open folder, and the listing shows it. */
	@Test
	public void newFolderIsMade() throws Exception {
		File dir = open("NewFolder");
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.menu_folder));
		confirm(R.string.enter_name, "made");
		await(() -> new File(dir, "made").isDirectory());
		await(() -> names().contains("made"));
	}

	/** Add menu, empty file: the dialog offers the text template, and the named file is made in the open folder. */
	@Test
	public void newEmptyFileIsMade() throws Exception {
		File dir = open("NewFile");
		// The app unpacks its bundled templates once a process (UriDatabase); each test has a new files folder.
		File templates = libs.AppUtils2.getFilesFile("templates");
		templates.mkdirs();
		for (String name : activity.getAssets().list("templates")) {
			Files.copy(activity.getAssets().open("templates/" + name), new File(templates, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.menu_file_empty));
		await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing());
		confirm(R.string.enter_name, "made.txt");
		await(() -> new File(dir, "made.txt").isFile());
		assertEquals(0, new File(dir, "made.txt").length());
	}

	/** Add, Database: an empty SQLite database is made in the open folder under the typed name. */
	@Test
	public void newDatabaseIsMade() throws Exception {
		File dir = open("NewDatabase");
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.menu_database));
		confirm(R.string.enter_name, "shop.db");
		File db = new File(dir, "shop.db");
		await(() -> db.length() > 0);
		android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY).close();
	}

	/** Rename of a selected file: the file takes the typed name, and the listing shows the new name (the job's end reloads the folder). */
	@Test
	public void renameRenamesSelectedFile() throws Exception {
		File dir = open("Rename");
		FileJobs.longPress(activity, "notes.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_rename);
		confirm(R.string.enter_name, "renamed");
		FileJobs.idle(100);
		await(() -> new File(dir, "renamed.txt").exists());
		assertFalse(new File(dir, "notes.txt").exists());
		await(() -> names().contains("renamed.txt") && !names().contains("notes.txt"));
	}

	/** Rename onto the name of another file of the folder: the rename is refused with the "file exists" message, and both files stay as they were. */
	@Test
	public void renameOntoExistingNameKeepsOtherFile() throws Exception {
		FileJobs.write(new File(folder("RenameOnto"), "renamed.txt"), "second!");
		File dir = open("RenameOnto");
		FileJobs.longPress(activity, "notes.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_rename);
		confirm(R.string.enter_name, "renamed");
		FileJobs.idle(100);
		FileJobs.until(100, () -> ((Registry) AppImpl.cacheManager.registry).activeCount() == 0);
		assertEquals("second!", new String(Files.readAllBytes(new File(dir, "renamed.txt").toPath()), "UTF-8"));
		assertTrue(new File(dir, "notes.txt").exists());
		// What the job reports for the refusal (a toast, when the screen is still open).
		assertEquals(activity.getString(R.string.file_exists), new libs.ArchiveJob(AppImpl.cacheManager, 2).describeError(new exceptions.AlreadyExistsException()));
	}

	/** Rename of a bookmarked folder: the bookmark follows the folder to its new name. */
	@Test
	public void renamedFolderKeepsItsBookmark() throws Exception {
		File dir = open("RenameMark");
		String old = new File(dir, "photos").getPath();
		String renamed = new File(dir, "pictures").getPath();
		FileJobs.drawerListed(activity);
		activity.drawer.addStorageBookmark(old, 0, null);
		FileJobs.longPress(activity, "photos");
		activity.drawer.getNavigator().performClick(R.id.menu_rename);
		confirm(R.string.enter_name, "pictures");
		FileJobs.idle(100);
		await(() -> new File(renamed).isDirectory() && AppImpl.zipHelper.getEntry(14, renamed) != null);
		assertNull(AppImpl.zipHelper.getEntry(14, old));
	}

	/** Delete of a selected file, from the selection bar that the long press brings up, confirmed: the file is gone. */
	@Test
	public void deleteRemovesSelectedFile() throws Exception {
		File dir = open("Delete");
		FileJobs.longPress(activity, "notes.txt");
		activity.topBar.findViewById(R.id.menu_delete).performClick();
		confirm(0, null);
		await(() -> !new File(dir, "notes.txt").exists());
		assertTrue(new File(dir, "photos").exists());
	}

	/** Sort menu, name descending: the listing turns around. */
	@Test
	public void sortByNameDescending() throws Exception {
		File dir = open("Sort");
		FileJobs.write(new File(dir, "alpha.txt"), "a");
		activity.drawer.openPath(activity.getCurrentGrid(), null);
		await(() -> names().size() == 3);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.sort_name_desc));
		await(() -> names().indexOf("notes.txt") < names().indexOf("alpha.txt"));
	}

	/** "Refresh media store" in the path bar's menu hands the listed folder's files to the media scanner. */
	@Test
	public void refreshMediaStoreScansFolder() throws Exception {
		open("MediaStore");
		activity.drawer.getNavigator().onClickAction(R.id.menu_refresh_media_store, null, false);
		try {
			await(() -> AppImpl.addTask != null && AppImpl.addTask.processedCount.get() > 1);
		} finally {
			if (AppImpl.addTask != null) {
				AppImpl.addTask.interrupt();
			}
			AppImpl.addTask = null;
		}
	}

	/** Search box: a typed part of a name leaves only the matching item listed, its row showing the name with the typed part marked. */
	@Test
	public void searchFiltersListing() throws Exception {
		open("Search");
		ActionBarController bar = activity.drawer.getNavigator();
		bar.onSearchClicked(activity.getCurrentGrid());
		await(() -> bar.findBox != null);
		bar.findBox.setText("note");
		FileJobs.idle(200);
		await(() -> names().equals(Collections.singletonList("notes.txt")));
		GridItemView row = (GridItemView) activity.getCurrentGrid().getChildAt(0);
		await(() -> row.title instanceof Spanned && ((Spanned) row.title).getSpans(0, 4, ForegroundColorSpan.class).length == 1);
		assertEquals("notes.txt", row.title.toString());
	}

	/** Enter path with "add to bookmarks": the folder becomes a bookmark. */
	@Test
	public void enteredPathIsBookmarked() throws Exception {
		File dir = open("Bookmark");
		String path = new File(dir, "photos").getPath();
		FileJobs.drawerListed(activity);
		activity.drawer.getNavigator().performClick(R.id.menu_enter_path);
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		((CompoundButton) dialog.findViewById(R.string.add_to)).setChecked(true);
		confirm(R.string.enter_path, path);
		await(() -> AppImpl.zipHelper.getEntry(14, path) != null);
	}

	/** Enter path: the typed folder opens in the current tab, and Back returns to the folder it was typed in, not to the typed folder's parent. */
	@Test
	public void enteredPathOpensInCurrentTab() throws Exception {
		File dir = open("EnterPath");
		FileJobs.write(new File(dir, "photos/2020/cat.jpg"), "cat");
		activity.drawer.getNavigator().performClick(R.id.menu_enter_path);
		confirm(R.string.enter_path, new File(dir, "photos/2020").getPath());
		await(() -> names().equals(Collections.singletonList("cat.jpg")));
		activity.drawer.handleBack(false);
		listed(() -> activity.getCurrentGrid().getIAdapter().path.equals(dir.getPath()));
		assertEquals(dir.getPath(), activity.getCurrentGrid().getIAdapter().path);
	}

	/** Tab menu, add tab: a second tab opens beside the first. */
	@Test
	public void addTabOpensSecondTab() throws Exception {
		open("Tabs");
		int tabs = activity.pager.getCount();
		activity.drawer.getNavigator().performClick(R.id.menu_add_tab);
		await(() -> activity.pager.getCount() == tabs + 1);
		await(() -> activity.pager.getGrid(tabs).getIAdapter() != null && activity.pager.getGrid(tabs).getIAdapter().path != null);
	}

	/** A finger that slides along a tab and back before it lifts over the tab's close cross leaves the tab open. */
	@Test
	public void slideOnTabKeepsItOpen() throws Exception {
		open("TabSlide");
		activity.drawer.getNavigator().performClick(R.id.menu_add_tab);
		await(() -> activity.pager.getCount() == 2 && activity.tabBar.tabContainer.getChildAt(1).getWidth() > 0);
		View tab = activity.tabBar.tabContainer.getChildAt(1);
		float x = tab.getWidth() - 2, y = tab.getHeight() / 2f, slide = 4 * ViewConfiguration.get(activity).getScaledTouchSlop();
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - slide, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y, 0));
		FileJobs.idle(100);
		assertEquals(2, activity.pager.getCount());
	}

	/** Clone tab opens a second tab on the same folder, listing its entries. */
	@Test
	public void cloneTabListsSameFolder() throws Exception {
		File dir = open("CloneTab");
		await(() -> names().contains("notes.txt"));
		activity.drawer.getNavigator().onClickAction(R.id.menu_clone_tab, activity.tabBar, false);
		await(() -> activity.pager.getCount() == 2);
		BrowseGridView clone = activity.pager.getGrid(1);
		await(() -> clone.getIAdapter().getItems().size() == 2);
		assertEquals(dir.getPath(), clone.getIAdapter().path);
	}

	/** Add to > Shortcut puts a link to the selected file, named after its path, in the home folder. */
	@Test
	public void addToShortcutLinksFileInHome() throws Exception {
		File dir = open("AddTo");
		await(() -> names().contains("notes.txt"));
		FileEntry7 notes = activity.getCurrentGrid().getIAdapter().getItems().stream().filter(e -> e.getName().equals("notes.txt")).findFirst().get();
		libs.ThreadUtils.addTo(activity, dir.getPath(), new java.util.HashSet<>(java.util.Collections.singleton(notes)), activity.drawer);
		OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
		dialog.listView.performItemClick(null, 4, 4);
		File home = new File(AppImpl.storage.getHomeFolder());
		String name = libs.StringUtils2.toSafeFileName(new File(dir, "notes.txt").getPath());
		await(() -> home.list((d, n) -> n.startsWith(name) && n.endsWith(".lnk")).length == 1);
	}

	/** Add to > Share in a selected file's item menu offers the file to other apps, as Share does. */
	@Test
	public void addToShareOffersFile() throws Exception {
		open("AddToShare");
		AppImpl.storage.setCustomKey("PERM_SHARE_REM_KEY", "1");
		FileJobs.longPress(activity, "notes.txt");
		itemMenu(R.id.menu_add_to);
		OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.share), String.valueOf(((ListEntry) dialog.items.get(3)).getTitle()));
		dialog.listView.performItemClick(null, 3, 3);
		Intent[] chooser = new Intent[1];
		await(() -> {
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				chooser[0] = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : chooser[0];
			}
			return chooser[0] != null;
		});
		Uri uri = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(String.valueOf(uri), uri.getPath().endsWith("/notes.txt"));
	}

	/** Add to > Text in a folder whose name holds a percent sign: the name offered is the folder's name, a dash and the time. */
	@Test
	public void addToTextInFolderWithPercentOffersName() throws Exception {
		open("Add%sTo");
		FileJobs.longPress(activity, "notes.txt");
		itemMenu(R.id.menu_add_to);
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 2, 2);
		String name = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.string.enter_name)).getText().toString();
		assertTrue(name, name.startsWith("Add%sTo-") && name.endsWith(".txt"));
	}

	/** Links made as Add to > Shortcut makes them, listed on the browse screen and tapped: a folder link lists the folder it points at, a file link opens that file. */
	@Test
	public void tappedLinksOpenTheirTargets() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Links");
		File target = new File(dir.getParentFile(), "LinksTarget");
		File inside = FileJobs.write(new File(target, "inside.txt"), "x");
		dir.mkdirs();
		libs.EncryptionChecker.createLinkFile(dir.getPath(), "Folder", target.getPath(), true);
		libs.EncryptionChecker.createLinkFile(dir.getPath(), "Note", inside.getPath(), false);
		open("Links");
		tap("Note.lnk");
		Intent[] started = new Intent[1];
		FileJobs.until(100, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// The app's own viewer opens the target note, not the link file (no chooser: that is Open with's).
		Intent view = started[0];
		assertEquals(activity.getPackageName(), view.getPackage());
		assertEquals("text/plain", view.getType());
		assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/inside.txt"));
		tap("Folder.lnk");
		await(() -> names().contains("inside.txt"));
		assertEquals(target.getPath(), activity.getCurrentGrid().getIAdapter().path);
	}

	/** A tapped file whose extension only the app's type table knows (.db) is sent with that type, not as octet-stream. */
	@Test
	public void tappedDatabaseSentAsSqlite() throws Exception {
		FileJobs.write(new File(folder("Types"), "library.db"), "x");
		open("Types");
		tap("library.db");
		Intent[] started = new Intent[1];
		FileJobs.until(100, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("application/x-sqlite3", started[0].getType());
	}

	/** Taps the named item of the open folder, as the user opens it. */
	private void tap(String name) {
		java.util.List<FileEntry7> items = activity.getCurrentGrid().getIAdapter().getItems();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) {
				activity.drawer.openItem(activity.getCurrentGrid(), items.get(i), i);
			}
		}
	}

	/** With the tab bar hidden, a second tab makes the bar draw the page indicator over the focused page's width. */
	@Test
	public void hiddenTabBarDrawsPageIndicator() throws Exception {
		boolean shown = AppImpl.storage.prefs.getBoolean("show_tab_bar", true);
		AppImpl.storage.prefs.edit().putBoolean("show_tab_bar", false).commit();
		AppImpl.storage.clearCache();
		try {
			open("HiddenTabs");
			activity.drawer.getNavigator().performClick(R.id.menu_add_tab);
			await(() -> activity.pager.getCount() == 2);
			Drawable indicator = ThemeUtils.getTabIndicatorSelected();
			indicator.setBounds(0, 0, 0, 0);
			activity.tabBar.draw(new Canvas(Bitmap.createBitmap(activity.tabBar.getWidth(), activity.tabBar.getHeight(), Bitmap.Config.ARGB_8888)));
			int[] page = activity.pager.getTabLocation();
			assertTrue(page[1] > 0);
			assertEquals(page[0], indicator.getBounds().left);
			assertEquals(page[1], indicator.getBounds().width());
		} finally {
			AppImpl.storage.prefs.edit().putBoolean("show_tab_bar", shown).commit();
			AppImpl.storage.clearCache();
		}
	}

	/** When a grid's scroll comes to rest, a tab bar left partly hidden comes back, and one scrolled fully out of view stays hidden. */
	@Test
	public void restingScrollSettlesHalfHiddenTabBar() throws Exception {
		open("SettleBars");
		BrowseGridView grid = activity.getCurrentGrid();
		activity.scrollListener.setOffsetY(-1f);
		grid.setScrollState(1);
		grid.setScrollState(0);
		assertEquals(0f, activity.scrollListener.getOffsetY(), 0f);

		float hidden = -libs.DisplayUtils.getHeaderHeight(false);
		activity.scrollListener.setOffsetY(hidden);
		grid.setScrollState(1);
		grid.setScrollState(0);
		assertEquals(hidden, activity.scrollListener.getOffsetY(), 0f);
	}

	/** Whether the picture the thumbnail loader holds for the row is red in its middle. */
	private static boolean isRed(GridItemView row) {
		Bitmap thumb = ((ThumbnailLoader) AppImpl.secondaryReporter.loader).getFromMemory(row.getThumbTag());
		return thumb != null && thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2) == 0xFFFF0000;
	}

	/** A listed local folder's rows get their details: the sub folder its child count (not its bytes), the image its thumbnail (the picture, not its type's label). */
	@Test
	public void rowsGetCountAndThumbnail() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Thumbs");
		FileJobs.write(new File(dir, "photos/a.txt"), "abc");
		FileJobs.write(new File(dir, "photos/b.txt"), "def");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "red.png"))) {
			Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			red.eraseColor(0xFFFF0000);
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		open("Thumbs");
		BrowseGridView grid = activity.getCurrentGrid();
		await(() -> {
			int done = 0;
			for (FileEntry7 entry : grid.getIAdapter().getItems())
				for (int i = 0; i < grid.getChildCount(); i++) {
					GridItemView row = (GridItemView) grid.getChildAt(i);
					if (row.getThumbTag() == entry.thumbTag && (entry.getName().equals("photos") ? "(2)".equals(row.subtitle)
							: entry.getName().equals("red.png") && row.hasImage && isRed(row)))
						done++;
				}
			return done == 2;
		});
	}

	/** Pictures the platform can't decode (TGA, PSD, DDS) get their thumbnails from the app's own decoders: each row shows its red picture. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownDecodersMakeThumbnails() throws Exception {
		File dir = folder("OwnThumbs");
		ByteBuffer tga = ByteBuffer.allocate(18 + 16 * 3).put(2, (byte) 2).put(12, (byte) 4).put(14, (byte) 4).put(16, (byte) 24).put(17, (byte) 0x20);
		for (int i = 20; i < 18 + 16 * 3; i += 3)
			tga.put(i, (byte) 0xff);
		ByteBuffer psd = ByteBuffer.allocate(40 + 3 * 16).put("8BPS".getBytes()).putShort((short) 1).put(new byte[6]).putShort((short) 3)
				.putInt(4).putInt(4).putShort((short) 8).putShort((short) 3).put(new byte[14]);
		while (psd.position() < 56)
			psd.put((byte) 0xff);
		ByteBuffer dds = ByteBuffer.allocate(128 + 16 * 4).order(ByteOrder.LITTLE_ENDIAN).put("DDS ".getBytes()).putInt(124).putInt(0x100f).putInt(4).putInt(4);
		dds.position(76);
		dds.putInt(32).putInt(0x41).putInt(0).putInt(32).putInt(0xff0000).putInt(0xff00).putInt(0xff).putInt(0xff000000);
		while (dds.hasRemaining())
			dds.putInt(0xffff0000);
		FileJobs.write(new File(dir, "red.tga"), tga.array());
		FileJobs.write(new File(dir, "red.psd"), psd.array());
		FileJobs.write(new File(dir, "red.dds"), dds.array());
		FileJobs.installFromStore();
		activity = FileJobs.openFolder(dir);
		BrowseGridView grid = activity.getCurrentGrid();
		await(() -> {
			int red = 0;
			for (FileEntry7 entry : grid.getIAdapter().getItems())
				for (int i = 0; i < grid.getChildCount(); i++) {
					GridItemView row = (GridItemView) grid.getChildAt(i);
					if (row.getThumbTag() == entry.thumbTag && entry.getName().startsWith("red.") && isRed(row))
						red++;
				}
			return red == 3;
		});
	}

	/** A listed document's thumbnail (a vector drawable in an .xml file) is drawn at the size for its kind, larger than an image's. */
	@Test
	public void documentThumbnailTakesItsKindsSize() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/DocThumb");
		FileJobs.write(new File(dir, "square.xml"), "<vector xmlns:android=\"http://schemas.android.com/apk/res/android\" android:width=\"24dp\""
				+ " android:height=\"24dp\" android:viewportWidth=\"24\" android:viewportHeight=\"24\">"
				+ "<path android:fillColor=\"#FFFF0000\" android:pathData=\"M0,0h24v24h-24z\"/></vector>");
		open("DocThumb");
		BrowseGridView grid = activity.getCurrentGrid();
		int[] width = {0};
		await(() -> {
			for (FileEntry7 entry : grid.getIAdapter().getItems())
				for (int i = 0; i < grid.getChildCount(); i++) {
					GridItemView row = (GridItemView) grid.getChildAt(i);
					Bitmap thumb = ((ThumbnailLoader) AppImpl.secondaryReporter.loader).getFromMemory(row.getThumbTag());
					if (entry.getName().equals("square.xml") && row.getThumbTag() == entry.thumbTag && thumb != null) {
						width[0] = thumb.getWidth();
						return true;
					}
				}
			return false;
		});
		GridItemView row = (GridItemView) grid.getChildAt(0);
		assertEquals(ThumbnailLoader.getTargetSize(131072L, row)[0], width[0]);
	}

	/** Search bar, search recursively: the file below a sub folder whose name holds the typed text is listed. */
	@Test
	public void searchRecursivelyListsFileInSubFolder() throws Exception {
		File dir = open("DeepSearch");
		FileJobs.write(new File(dir, "photos/2024/cat.jpg"), "cat");
		ActionBarController bar = activity.drawer.getNavigator();
		bar.onSearchClicked(activity.getCurrentGrid());
		await(() -> bar.findBox != null);
		bar.findBox.setText("cat");
		bar.performClick(R.id.search_recursively);
		await(() -> names().equals(Collections.singletonList("cat.jpg")));
		assertEquals(new File(dir, "photos/2024/cat.jpg").getPath(), activity.getCurrentGrid().getIAdapter().getItems().get(0).path);
	}

	/** A card mounted, then unmounted, while the browse screen is open: the screen bookmarks the card and lists its folder again. */
	@Test
	public void mountBroadcastsReachBrowseScreen() throws Exception {
		File dir = open("Mount");
		File card = new File(dir, "photos");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
		await(() -> AppImpl.zipHelper.getEntry(14, card.getPath()) != null);
		FileJobs.write(new File(dir, "late.txt"), "late");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
		await(() -> names().contains("late.txt"));
	}

	/**
	 * Move up and delete, on a selected sub folder: its content joins the open folder (a name
	 * already there gets a free one), the emptied folder is gone, and the selection ends (the job's
	 * grid refresh runs on its worker thread).
	 */
	@Test
	public void moveUpEmptiesFolder() throws Exception {
		File dir = open("MoveUp");
		FileJobs.write(new File(dir, "photos/notes.txt"), "inner");
		FileJobs.write(new File(dir, "photos/cat.jpg"), "cat");
		FileJobs.longPress(activity, "photos");
		activity.drawer.getNavigator().performClick(R.id.menu_move_up_del);
		await(() -> !activity.drawer.isSelectionMode());
		await(() -> !new File(dir, "photos").exists());
		assertTrue(new File(dir, "cat.jpg").isFile());
		assertEquals(3, dir.list().length);
		assertEquals("1234567", new String(Files.readAllBytes(new File(dir, "notes.txt").toPath())));
	}

	/** Set app icon on a selected folder: the app picked in the list of apps becomes the folder's icon. */
	@Test
	public void setAppIconKeepsPickedApp() throws Exception {
		open("AppIcon");
		FileJobs.longPress(activity, "photos");
		FileEntry7 folder = activity.getCurrentGrid().getIAdapter().getItems().get(names().indexOf("photos"));
		activity.drawer.getNavigator().performClick(R.id.menu_set_app_icon);
		await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog && !((OptionDialog) ShadowDialog.getLatestDialog()).items.isEmpty());
		OptionDialog apps = (OptionDialog) ShadowDialog.getLatestDialog();
		String app = "" + ((ListEntry) apps.items.get(0)).getSubtitle();
		apps.listView.performItemClick(null, 0, 0);
		await(() -> app.equals(AppImpl.storage.getFolderIcons().get(folder.hashId)));
	}

	/** Back from a sub folder shows the folder scrolled to where it was left; the refresh button keeps the list where it is. */
	@Test
	public void backFromSubFolderKeepsScrollPosition() throws Exception {
		File dir = open("ScrollBack");
		for (int i = 0; i < 60; i++) {
			FileJobs.write(new File(dir, String.format("file%02d.txt", i)), "x");
		}
		BrowseGridView grid = activity.getCurrentGrid();
		activity.drawer.openPath(grid, null);
		listed(() -> names().contains("file59.txt"));
		grid.scrollToPosition(40, 0);
		FileJobs.frame();
		assertEquals(40, grid.getFirstOffsetAndPosition().y);

		openPhotos(grid);
		assertEquals(0, grid.getFirstOffsetAndPosition().y);
		activity.drawer.handleBack(false);
		listed(() -> names().contains("file59.txt"));
		assertEquals(40, grid.getFirstOffsetAndPosition().y);

		grid.scrollToPosition(30, 0);
		FileJobs.frame();
		activity.drawer.getNavigator().performClick(R.id.button_refresh);
		listed(() -> names().contains("file59.txt"));
		assertEquals(30, grid.getFirstOffsetAndPosition().y);
	}

	/** The bar's select all button on a fresh listing selects every item of the folder and brings up the selection bar. */
	@Test
	public void selectAllSelectsEveryItem() throws Exception {
		open("SelectAll");
		listed(() -> names().size() == 2);
		activity.findViewById(R.id.button_select_all).performClick();
		FileJobs.frame();
		assertEquals(2, activity.getCurrentGrid().getIAdapter().selected.size());
		assertTrue(activity.drawer.getNavigator().isMainBar());
		// The selection bar replaced the browse bar: one navigation spinner in the top bar.
		assertEquals(1, countViews(activity.topBar, R.id.navigation));
	}

	/** The selection bar's toggle ends the selection: nothing stays selected and the browse bar is back. */
	@Test
	public void toggleEndsSelection() throws Exception {
		open("Toggle");
		FileJobs.longPress(activity, "notes.txt");
		assertTrue(activity.drawer.isSelectionMode());
		activity.topBar.findViewById(R.id.toggle).performClick();
		FileJobs.frame();
		assertEquals(0, activity.getCurrentGrid().getIAdapter().selected.size());
		assertFalse(activity.drawer.isSelectionMode());
	}

	/** The menu key on a fresh listing opens the main menu at the bar's overflow button. */
	@Test
	public void menuKeyOpensMainMenu() throws Exception {
		open("MenuKey");
		listed(() -> names().size() == 2);
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		FileJobs.frame();
		assertTrue(activity.popup.isShowing());
	}

	/** The number of views with the id at or below the view. */
	private static int countViews(android.view.View view, int id) {
		int n = view.getId() == id ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += countViews(((ViewGroup) view).getChildAt(i), id);
			}
		}
		return n;
	}

	/** Waits until the listing is done and its thread has ended, then lets the screen show it. */
	private void listed(BooleanSupplier done) throws InterruptedException {
		await(() -> done.getAsBoolean() && !activity.getCurrentGrid().getIAdapter().loading && BrowseActivity.browseThreads.activeCount() == 0);
		FileJobs.frame();
	}

	/** Opens the "photos" folder of the grid's folder with a tap, as the user does, and waits for its listing. */
	private void openPhotos(BrowseGridView grid) throws InterruptedException {
		int index = names().indexOf("photos");
		activity.drawer.openItem(grid, grid.getIAdapter().getItems().get(index), index);
		listed(() -> grid.getIAdapter().path.endsWith("/photos"));
	}

	/** The crumb of the path bar that stands for the folder. */
	private View crumbOf(File dir) {
		ViewGroup crumbs = activity.tabBar.breadcrumbContainer;
		for (int i = 0; i < crumbs.getChildCount(); i++) {
			if (dir.getPath().equals(crumbs.getChildAt(i).getTag(R.id.select_path))) {
				return crumbs.getChildAt(i);
			}
		}
		throw new AssertionError("no crumb for " + dir);
	}

	/** A long press on a folder's crumb in the path bar shows the folder's path; a tap opens that folder. */
	@Test
	public void crumbOpensItsFolder() throws Exception {
		File dir = open("Crumb");
		BrowseGridView grid = activity.getCurrentGrid();
		openPhotos(grid);
		View crumb = crumbOf(dir);
		crumb.performLongClick();
		assertEquals(libs.ThreadUtils.toDisplayPath(dir.getPath(), true), ShadowToast.getTextOfLatestToast());
		crumb.performClick();
		listed(() -> dir.getPath().equals(grid.getIAdapter().path) && names().contains("notes.txt"));
	}

	/** Going back up a folder by its crumb keeps a job that another part of the app posted on the shared main handler. */
	@Test
	public void crumbKeepsSharedHandlerPosts() throws Exception {
		File dir = open("SharedPosts");
		BrowseGridView grid = activity.getCurrentGrid();
		openPhotos(grid);
		// The crumbs follow the folder 100 ms after its listing.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
		libs.AppUtils4.mainHandler().postDelayed(() -> ran.set(true), 1000L);
		crumbOf(dir).performClick();
		listed(() -> dir.getPath().equals(grid.getIAdapter().path) && names().contains("notes.txt"));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(ran.get());
	}

	/**
	 * Tabs restored from the settings are listed when first shown: a swipe to the second tab, Jump to
	 * the third and a tap on the fourth each list that tab's folder, mark its tab alone and show its
	 * crumbs; a tap back shows the first tab's folder.
	 */
	@Test
	public void switchedTabsListTheirFolders() throws Exception {
		FileJobs.installFromStore();
		File root = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/SwitchTabs");
		ArrayList<String> paths = new ArrayList<>();
		for (String name : new String[] {"a", "b", "c", "d"}) {
			paths.add(FileJobs.write(new File(root, name + "/" + name + ".txt"), name).getParent());
		}
		AppImpl.storage.editor.putString("tabs", String.join("\\", paths)).commit();
		AppImpl.storage.tabs = null;
		try {
			activity = FileJobs.openFolder(new File(paths.get(0)));
			assertEquals(4, activity.pager.getCount());
			com.fenbemex.widgets.MiPager pager = activity.pager;
			long t = android.os.SystemClock.uptimeMillis();
			float y = pager.getHeight() / 2f;
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, pager.getWidth() - 10f, y, 0));
			for (int i = 1; i <= 10; i++) {
				pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, 2, pager.getWidth() - 10f - i * pager.getWidth() / 12f, y, 0));
			}
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 550, 1, pager.getWidth() / 6f, y, 0));
			shownTab(1, "b.txt");

			activity.drawer.getNavigator().performClick(R.id.menu_jump_to);
			((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 2, 2);
			shownTab(2, "c.txt");
			activity.tabBar.getTab(3).performClick();
			shownTab(3, "d.txt");
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
			assertEquals(paths.get(3), activity.tabBar.selectedCrumb.getTag(R.id.select_path));
			activity.tabBar.getTab(0).performClick();
			shownTab(0, "a.txt");
		} finally {
			AppImpl.storage.editor.putString("tabs", "").commit();
			AppImpl.storage.tabs = null;
		}
	}

	/** Clone tab from a long press on a tab in the background opens that tab's folder where that tab was scrolled to. */
	@Test
	public void clonedBackgroundTabKeepsItsPlace() throws Exception {
		FileJobs.installFromStore();
		File root = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/CloneBack");
		File front = FileJobs.write(new File(root, "front/one.txt"), "1").getParentFile();
		File back = new File(root, "back");
		for (int i = 0; i < 60; i++) {
			FileJobs.write(new File(back, String.format("file%02d.txt", i)), "x");
		}
		AppImpl.storage.editor.putString("tabs", front.getPath() + "\\" + back.getPath()).commit();
		AppImpl.storage.tabs = null;
		try {
			activity = FileJobs.openFolder(front);
			activity.tabBar.getTab(1).performClick();
			listed(() -> names().contains("file59.txt"));
			BrowseGridView grid = activity.getCurrentGrid();
			grid.scrollToPosition(40, 0);
			FileJobs.frame();
			activity.tabBar.getTab(0).performClick();
			listed(() -> names().contains("one.txt"));
			activity.tabBar.getTab(1).performLongClick();
			ListEntry clone = null;
			for (Object item : ((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items) {
				clone = ((ListEntry) item).itemId == R.id.menu_clone_tab ? (ListEntry) item : clone;
			}
			int row = ((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items.indexOf(clone);
			activity.popup.popup.listView.performItemClick(null, row, row);
			listed(() -> activity.pager.getCount() == 3 && names().contains("file59.txt"));
			assertEquals(back.getPath(), activity.getCurrentGrid().getIAdapter().path);
			assertEquals(40, activity.getCurrentGrid().getFirstOffsetAndPosition().y);
		} finally {
			AppImpl.storage.editor.putString("tabs", "").commit();
			AppImpl.storage.tabs = null;
		}
	}

	/** Waits until the screen shows the tab's folder listed with its one file, the tab alone marked. */
	private void shownTab(int index, String file) throws InterruptedException {
		listed(() -> activity.pager.getFocusedPage() == index && names().equals(Collections.singletonList(file)));
		for (int i = 0; i < activity.pager.getCount(); i++) {
			assertEquals("tab " + i, i == index, activity.tabBar.getTab(i).selected);
		}
	}

	/** A tapped ZIP file opens as a folder that lists the archive's entries; a tapped folder in it lists that folder's entries. */
	@Test
	public void tappedZipListsItsEntries() throws Exception {
		File dir = open("Zip");
		FileJobs.zip(new File(dir, "pack.zip"), new String[][] {{"inner.txt", "x"}, {"docs/readme.txt", "r"}});
		openZip(dir, "pack.zip");
		await(() -> new java.util.TreeSet<>(names()).toString().equals("[docs, inner.txt]"));
		tap("docs");
		await(() -> names().equals(Collections.singletonList("readme.txt")));
		assertEquals(new File(dir, "pack.zip/docs").getPath(), activity.getCurrentGrid().getIAdapter().path);
	}

	/** Lists the folder again, unless it lists the archive already, and taps the archive in it, as the user opens it. */
	private void openZip(File dir, String name) throws InterruptedException {
		BrowseGridView grid = activity.getCurrentGrid();
		if (!names().contains(name)) {
			activity.drawer.openPath(grid, null);
		}
		await(() -> names().contains(name));
		tap(name);
		await(() -> new File(dir, name).getPath().equals(grid.getIAdapter().path) && !grid.getIAdapter().loading);
	}

	/** Delete of a selected entry inside an opened ZIP, confirmed: the archive no longer holds it and keeps the others. */
	@Test
	public void deleteRemovesSelectedZipEntry() throws Exception {
		File dir = folder("ZipDelete");
		File zip = FileJobs.zip(new File(dir, "pack.zip"), new String[][] {{"inner.txt", "x"}, {"docs/readme.txt", "r"}});
		open("ZipDelete");
		openZip(dir, "pack.zip");
		await(() -> names().contains("inner.txt"));
		FileJobs.longPress(activity, "inner.txt");
		activity.topBar.findViewById(R.id.menu_delete).performClick();
		confirm(0, null);
		BooleanSupplier removed = () -> {
			try (java.util.zip.ZipFile archive = new java.util.zip.ZipFile(zip)) {
				return archive.getEntry("inner.txt") == null && archive.getEntry("docs/readme.txt") != null;
			} catch (java.io.IOException e) {
				return false;
			}
		};
		await(removed);
	}

	/** Delete of the first entry of a stored (uncompressed) ZIP: the entry kept last keeps all its bytes. */
	@Test
	public void deleteKeepsLastStoredZipEntryWhole() throws Exception {
		File dir = open("ZipDeleteStored");
		File zip = new File(dir, "pack.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
			out.setMethod(java.util.zip.ZipOutputStream.STORED);
			for (String name : new String[] {"inner.txt", "kept.txt"}) {
				java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(name);
				java.util.zip.CRC32 crc = new java.util.zip.CRC32();
				crc.update(name.getBytes("UTF-8"));
				entry.setSize(name.length());
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(name.getBytes("UTF-8"));
			}
		}
		openZip(dir, "pack.zip");
		await(() -> names().contains("inner.txt"));
		FileJobs.longPress(activity, "inner.txt");
		activity.topBar.findViewById(R.id.menu_delete).performClick();
		confirm(0, null);
		await(() -> {
			try (java.util.zip.ZipFile archive = new java.util.zip.ZipFile(zip)) {
				return archive.getEntry("inner.txt") == null
						&& "kept.txt".equals(new String(archive.getInputStream(archive.getEntry("kept.txt")).readAllBytes(), "UTF-8"));
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	/** Rename of a selected entry inside an opened ZIP: the archive holds the entry under the typed name only, and the listing shows it. */
	@Test
	public void renameRenamesZipEntry() throws Exception {
		File dir = folder("ZipRename");
		File zip = FileJobs.zip(new File(dir, "pack.zip"), new String[][] {{"inner.txt", "x"}, {"docs/readme.txt", "r"}});
		open("ZipRename");
		openZip(dir, "pack.zip");
		await(() -> names().contains("inner.txt"));
		FileJobs.longPress(activity, "inner.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_rename);
		confirm(R.string.enter_name, "renamed");
		await(() -> names().contains("renamed.txt") && !names().contains("inner.txt"));
		try (java.util.zip.ZipFile archive = new java.util.zip.ZipFile(zip)) {
			assertEquals("x", new String(archive.getInputStream(archive.getEntry("renamed.txt")).readAllBytes(), "UTF-8"));
			assertNull(archive.getEntry("inner.txt"));
		}
	}

	/** A home-screen shortcut to a ZIP file opens the archive as a folder that lists its entries, not the folder it lies in. */
	@Test
	public void zipShortcutListsItsEntries() throws Exception {
		FileJobs.installFromStore();
		File zip = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), "BrowseJobs/ZipShortcut/pack.zip"), new String[][] {{"inner.txt", "x"}});
		Intent shortcut = new Intent("com.fenbemex.ACTION_OPEN_SHORTCUT", Uri.fromFile(zip)).putExtra("shortcut", true);
		activity = Robolectric.buildActivity(BrowseActivity.class, shortcut.setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class)).setup().get();
		await(() -> names().equals(Collections.singletonList("inner.txt")));
	}

	/** Main menu, Extract, in an opened ZIP: the whole archive is unpacked, without asking, into a folder named after it beside it. */
	@Test
	public void extractInZipUnpacksBesideIt() throws Exception {
		File dir = open("ZipExtract");
		FileJobs.zip(new File(dir, "pack.zip"), new String[][] {{"inner.txt", "x"}, {"docs/readme.txt", "r"}});
		openZip(dir, "pack.zip");
		activity.drawer.getNavigator().performClick(R.id.menu_extract_main);
		// The job starts 300 ms (looper time) after it is queued.
		FileJobs.idle(400);
		File readme = FileJobs.await(new File(dir, "pack/docs/readme.txt"));
		await(() -> readme.length() == 1 && new File(dir, "pack/inner.txt").length() == 1);
		assertEquals("r", new String(Files.readAllBytes(readme.toPath()), "UTF-8"));
	}

	/** A tapped entry of an encrypted ZIP asks for the key; with the key typed it opens and reads through the archive. */
	@Test
	public void encryptedZipEntryAsksForKey() throws Exception {
		File dir = folder("ZipLocked");
		File plain = FileJobs.write(new File(dir, "photos/secret.txt"), "hidden");
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.AES);
		try (ZipFile out = new ZipFile(new File(dir, "locked.zip"), "right-key".toCharArray())) {
			out.addFile(plain, parameters);
		}
		open("ZipLocked");
		openZip(dir, "locked.zip");
		await(() -> names().equals(Collections.singletonList("secret.txt")));
		BrowseGridView grid = activity.getCurrentGrid();
		FileEntry7 entry = grid.getIAdapter().getItems().get(0);
		activity.drawer.openItem(grid, entry, 0);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.string.enter_key) != null);
		// The user takes a while to type: a dialog asked for within 500 ms of the last one is dropped (BaseDialog.show).
		Thread.sleep(500);
		confirm(R.string.enter_key, "right-key");
		// The entry opens behind a waiting dialog (TaskRunner), shown on the looper's clock.
		FileJobs.idle(100);
		await(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		try (java.io.InputStream in = entry.openStream(0L)) {
			assertEquals("hidden", new String(libs.IoUtils.readAllBytes(in), "UTF-8"));
		}
	}

	/** Copy paths of a selected file: the clipboard holds the file's path. */
	@Test
	public void copyPathsPutsPathOnClipboard() throws Exception {
		File dir = open("CopyPaths");
		FileJobs.longPress(activity, "notes.txt");
		itemMenu(R.id.menu_copy_paths);
		String path = new File(dir, "notes.txt").getPath() + "\n";
		await(() -> path.equals(String.valueOf(ViewUtils.getClipboardText(true))));
	}

	/** A file selected in a folder and in its cloned tab is one item: Copy paths puts its path on the clipboard once. */
	@Test
	public void fileSelectedInTwoTabsCountsOnce() throws Exception {
		File dir = open("TwoTabs");
		await(() -> names().contains("notes.txt"));
		FileJobs.longPress(activity, "notes.txt");
		activity.drawer.getNavigator().onClickAction(R.id.menu_clone_tab, activity.tabBar, false);
		await(() -> activity.pager.getCount() == 2);
		BrowseGridView clone = activity.pager.getGrid(1);
		await(() -> clone.getIAdapter().getItems().size() == 2);
		java.util.List<FileEntry7> items = clone.getIAdapter().getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals("notes.txt")) {
				activity.drawer.getFileForResult(clone, i, true, null);
			}
		}
		assertEquals(1, clone.getIAdapter().selected.size());
		activity.drawer.getNavigator().performClick(R.id.menu_copy_paths);
		String path = new File(dir, "notes.txt").getPath() + "\n";
		await(() -> path.equals(String.valueOf(ViewUtils.getClipboardText(true))));
	}

	/** Long-presses notes.txt in a new folder of that name and picks the item menu's entry: the activity it starts. */
	private Intent startedFromItemMenu(String folder, int menuId) throws Exception {
		open(folder);
		FileJobs.longPress(activity, "notes.txt");
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		activity.drawer.getNavigator().performClick(menuId);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Open with of a selected file asks which app views it (a view of the file, not a share). */
	@Test
	public void openWithOffersViewers() throws Exception {
		Intent chooser = startedFromItemMenu("OpenWith", R.id.menu_open_with);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.open_with), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertTrue(String.valueOf(view.getData()), view.getData().getPath().endsWith("/notes.txt"));
	}

	/** Dropping a selected ZIP on a folder offers to extract it there; a text file is offered no extraction. */
	@Test
	public void droppedZipOffersExtract() throws Exception {
		File dir = folder("Drop");
		FileJobs.zip(new File(dir, "pack.zip"), new String[][] {{"inner.txt", "x"}});
		open("Drop");
		await(() -> names().contains("pack.zip"));
		String extract = activity.getString(R.string.extract);
		for (String name : new String[] {"pack.zip", "notes.txt"}) {
			FileJobs.longPress(activity, name);
			activity.drawer.dropFiles(new File(dir, "photos").getPath(), false);
			ArrayList<String> texts = new ArrayList<>();
			collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
			assertEquals(name + " " + texts, name.equals("pack.zip"), texts.contains(extract));
			ShadowDialog.getLatestDialog().dismiss();
			activity.getCurrentGrid().getIAdapter().selected.clear();
		}
	}

	/** Rename's name-pattern menu offers the song tags (title, track, disc) for a song, and none for a text file. */
	@Test
	public void renamePatternsOfferTagsForSong() throws Exception {
		File dir = folder("RenameTags");
		FileJobs.write(new File(dir, "song.mp3"), "song");
		open("RenameTags");
		await(() -> names().contains("song.mp3"));
		for (String name : new String[] {"song.mp3", "notes.txt"}) {
			FileJobs.longPress(activity, name);
			activity.drawer.getNavigator().performClick(R.id.menu_rename);
			BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
			dialog.findViewById(1231).performClick();
			ArrayList<String> tokens = new ArrayList<>();
			for (Object item : ((MenuItemAdapter) activity.popup.popup.adapter).getItems()) {
				tokens.add(String.valueOf(((ListEntry) item).subtitle));
			}
			assertEquals(name + " " + tokens, name.equals("song.mp3"), tokens.contains("%TT"));
			dialog.dismiss();
			activity.getCurrentGrid().getIAdapter().selected.clear();
		}
	}

	/** Turning the device keeps the browse screen on the folder it shows (the screen handles the rotation itself). */
	@Test
	public void rotationKeepsOpenFolder() throws Exception {
		FileJobs.installFromStore();
		File first = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/RotateA");
		File second = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/RotateB");
		FileJobs.write(new File(first, "a.txt"), "a");
		FileJobs.write(new File(second, "b.txt"), "b");
		ActivityController<BrowseActivity> screen = Robolectric.buildActivity(BrowseActivity.class, FileJobs.folderIntent(first)).setup();
		activity = screen.get();
		activity.drawer.openPath(activity.getCurrentGrid(), second.getPath());
		await(() -> second.getPath().equals(activity.getCurrentGrid().getIAdapter().path) && !activity.getCurrentGrid().getIAdapter().loading);
		Configuration turned = new Configuration((Configuration) ReflectionHelpers.getField(activity, "mCurrentConfig"));
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		assertTrue(screen.get() == activity);
		assertEquals(second.getPath(), activity.getCurrentGrid().getIAdapter().path);
	}

	/** The first start of an app installed from a trusted store shows the user agreement with its privacy policy linked in the text; Agree keeps the answer. */
	@Test
	public void firstStartAsksToAgree() throws Exception {
		FileJobs.installFromStore();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "false");
		try {
			File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Agree");
			dir.mkdirs();
			activity = FileJobs.openFolder(dir);
			await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().findViewById(111) != null);
			String text = String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(111)).getText());
			assertTrue(text, text.contains(activity.getString(R.string.privacy_policy)));
			((BaseDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
			assertEquals("true", AppImpl.storage.getCustomKey("AGREE_PRIVACY", ""));
		} finally {
			FileJobs.agree();
		}
	}

	/**
	 * With the startup lock on, a folder lists only once the lock dialog's key is entered; the first
	 * key is saved (as its MD5). Cancel when no key was ever set opens the folder without one.
	 */
	@Test
	public void startupLockAsksForKey() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Locked");
		FileJobs.write(new File(dir, "plan.txt"), "plan");
		// Listings that earlier tests' screens still run end first: one refused by the lock would ask for the key on its own screen.
		FileJobs.until(100, () -> BrowseActivity.browseThreads.activeCount() == 0);
		AppImpl.storage.editor.putBoolean("startup_password", true).commit();
		AppImpl.storage.startupPassword = null;
		AppImpl.storage.setMainPassword(null);
		AppImpl.unlocked = false;
		try {
			Intent intent = FileJobs.folderIntent(dir);
			activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			assertFalse(names().contains("plan.txt"));
			BaseDialog lock = confirm(R.string.enter_new_key, "2468");
			await(() -> names().contains("plan.txt"));
			assertEquals("e82c4b19b8151ddc25d4d93baf7b908f", AppImpl.storage.getMainPassword());

			AppImpl.unlocked = false;
			AppImpl.storage.setMainPassword(null);
			// The signing check closes a screen 350 ms (looper time) after it starts, and no dialog shows on a closing screen: the folder opens again on a new one.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350));
			activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
			await(() -> ShadowDialog.getLatestDialog() != lock && ShadowDialog.getLatestDialog().isShowing());
			assertFalse(names().contains("plan.txt"));
			((BaseDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
			await(() -> names().contains("plan.txt"));
			assertEquals("", AppImpl.storage.getMainPassword());
		} finally {
			AppImpl.storage.editor.putBoolean("startup_password", false).commit();
			AppImpl.storage.startupPassword = null;
			AppImpl.storage.setMainPassword(null);
			AppImpl.unlocked = false;
		}
	}

	/** A .mia file opened on the browse screen installs the add-on it holds: copied as that add-on's file, which its loader runs, so rwxr-xr-x, and done shows. */
	@Test
	@Config(shadows = ShadowChmod.class)
	public void openingAddonFileInstallsIt() throws Exception {
		FileJobs.installFromStore();
		File mia = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Addon/codecs.mia");
		mia.getParentFile().mkdirs();
		try (java.io.InputStream in = getClass().getResourceAsStream("codecs.mia")) {
			Files.copy(in, mia.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		File installed = Addons.codecs.apkFile;
		installed.delete();
		ShadowToast.reset();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(mia)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
			activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
			await(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(activity.getString(R.string.done), ShadowToast.getTextOfLatestToast());
			assertEquals(mia.length(), installed.length());
			assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(installed.toPath())));
		} finally {
			installed.delete();
			Addons.codecs.installed = null;
		}
	}

	/** A skin package (.mit) opened from the browse screen is unpacked as the app's theme and shows at once: the skin's name is its title. */
	@Test
	public void openedSkinPackageAppliesTheme() throws Exception {
		FileJobs.installFromStore();
		File mit = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Skin/dusk.mit"), new String[][]{{"properties.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties><entry key=\"title\">Dusk</entry></properties>"}});
		ShadowToast.reset();
		// The look as it was (ThemeUtils' statics outlive this test), put back at the end.
		java.util.Map<java.lang.reflect.Field, Object> look = new java.util.HashMap<>();
		for (java.lang.reflect.Field field : ThemeUtils.class.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				look.put(field, field.get(null));
			}
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(mit)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
			activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
			await(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(activity.getString(R.string.done), ShadowToast.getTextOfLatestToast());
			assertEquals("Dusk", ThemeUtils.skinName);
		} finally {
			SdFileSystem.delete(ThemeUtils.getThemeDir(), false);
			for (java.util.Map.Entry<java.lang.reflect.Field, Object> kept : look.entrySet()) {
				kept.getKey().set(null, kept.getValue());
			}
		}
	}

	/** Os.chmod, which Robolectric leaves empty: gives the file the nine permission bits of mode. */
	@Implements(android.system.Os.class)
	public static class ShadowChmod {
		@Implementation
		protected static void chmod(String path, int mode) throws java.io.IOException {
			java.util.Set<PosixFilePermission> set = java.util.EnumSet.noneOf(PosixFilePermission.class);
			for (int i = 0; i < 9; i++) {
				if ((mode & (0400 >> i)) != 0) {
					set.add(PosixFilePermission.values()[i]);
				}
			}
			Files.setPosixFilePermissions(new File(path).toPath(), set);
		}
	}

	/** The texts of the view and the views below it, in order. */
	private static void collectTexts(android.view.View view, ArrayList<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Set as on one selected file: a tune offers ringtone, notification and alarm; a picture offers the wallpaper
	 * targets, and a pick hands the picture to the wallpaper job (Robolectric's WallpaperManager can't load, so no more).
	 */
	@Test
	public void setAsOffersTargetsOfFileKind() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/SetAs");
		FileJobs.write(new File(dir, "tone.mp3"), "ID3");
		FileJobs.write(new File(dir, "p.png"), android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0));
		activity = FileJobs.openFolder(dir);
		listed(() -> names().size() == 2);
		FileJobs.longPress(activity, "tone.mp3");
		activity.drawer.getNavigator().performClick(R.id.menu_set_as);
		OptionDialog tune = (OptionDialog) ShadowDialog.getLatestDialog();
		assertTrue(tune != null && tune.isShowing());
		assertEquals(3, tune.listView.getAdapter().getCount());
		tune.dismiss();
		// An asked-for dialog within 500 ms (real time) of the last one is dropped (BaseDialog.show).
		Thread.sleep(500);
		activity.drawer.resetGridSelection(false);
		FileJobs.longPress(activity, "p.png");
		activity.drawer.getNavigator().performClick(R.id.menu_set_as);
		OptionDialog targets = (OptionDialog) ShadowDialog.getLatestDialog();
		assertTrue(targets != tune && targets.isShowing());
		targets.listView.performItemClick(null, 1, 1);
	}

	/** Copy in a selected file's menu, pasted in another folder, copies it there; Move moves it. */
	@Test
	public void copyAndMoveFromItemMenuPasteElsewhere() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/CopyMove");
		File target = new File(dir.getParentFile(), "CopyMoveTarget");
		target.mkdirs();
		for (int id : new int[] {R.id.menu_copy, R.id.menu_move}) {
			// An asked-for dialog within 500 ms (real time) of the last one is dropped (BaseDialog.show).
			Thread.sleep(500);
			new File(target, "notes.txt").delete();
			open("CopyMove");
			FileJobs.longPress(activity, "notes.txt");
			activity.drawer.getNavigator().performClick(id);
			FileJobs.idle(100);
			FileJobs.paste(FileJobs.findTask(new File(dir, "notes.txt").getPath()), target);
			// The paste starts the task 70 ms (looper time) later (BrowseDrawerController.runTask).
			FileJobs.idle(100);
			// Until the job has ended too: its end lists the folders again, which the Move's screens must not meet.
			assertTrue(FileJobs.await(new File(target, "notes.txt")).exists());
			assertEquals(id == R.id.menu_copy, new File(dir, "notes.txt").exists());
		}
	}

	/** A copy pasted onto a file of the same name asks: its "file exists" notice opens the file-exists dialog, and Skip keeps the file. */
	@Test
	public void pasteOntoExistingNameAsks() throws Exception {
		File target = FileJobs.write(new File(folder("PasteOntoTarget"), "notes.txt"), "old").getParentFile();
		File dir = open("PasteOnto");
		FileJobs.longPress(activity, "notes.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_copy);
		FileJobs.idle(100);
		libs.ArchiveJob task = FileJobs.findTask(new File(dir, "notes.txt").getPath());
		FileJobs.paste(task, target);
		FileJobs.idle(100);
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		String exists = activity.getString(R.string.file_exists);
		await(() -> task.paused && shadowOf(manager).getNotification(task.id) != null
				&& exists.equals(String.valueOf(shadowOf(manager).getNotification(task.id).extras.getCharSequence(Notification.EXTRA_TITLE))));
		// A dialog asked for within 500 ms (real time) of the last one is dropped (BaseDialog.show).
		Thread.sleep(500);
		FileJobs.tapNotification(task);
		await(() -> ShadowDialog.getLatestDialog() instanceof FileExistsDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.skip).performClick();
		await(() -> !task.active);
		assertEquals("old", new String(Files.readAllBytes(new File(target, "notes.txt").toPath()), "UTF-8"));
	}

	/** A copy waits in the bar's tasks list; the list opened in another folder and its row tapped pastes the file there. */
	@Test
	public void tasksListPastesCopyInOpenFolder() throws Exception {
		File dir = open("TasksList");
		File target = folder("TasksListTarget");
		target.mkdirs();
		FileJobs.longPress(activity, "notes.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_copy);
		FileJobs.idle(100);
		libs.ArchiveJob task = FileJobs.findTask(new File(dir, "notes.txt").getPath());
		FileJobs.idle(400);
		activity = FileJobs.openFolder(target);
		View tasks = activity.topBar.findViewById(R.id.tasks_list);
		assertEquals(View.VISIBLE, tasks.getVisibility());
		tasks.performClick();
		pick(task.id);
		FileJobs.idle(100);
		assertEquals("1234567", new String(Files.readAllBytes(FileJobs.await(new File(target, "notes.txt")).toPath()), "UTF-8"));
		assertTrue(new File(dir, "notes.txt").exists());
	}

	/** Filter in the main menu, with a kind picked, lists only the folder's files of that kind (and its folders). */
	@Test
	public void filterListsPickedKindOnly() throws Exception {
		FileJobs.write(new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Filter/p.png"), android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0));
		// An asked-for dialog within 500 ms (real time) of the last one is dropped (BaseDialog.show).
		Thread.sleep(500);
		open("Filter");
		listed(() -> names().size() == 3);
		try {
			activity.drawer.getNavigator().performClick(R.id.menu_filter);
			((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 1, 1);
			listed(() -> names().contains("p.png") && !names().contains("notes.txt"));
		} finally {
			BrowseActivity.pendingMimeFilter = null;
		}
	}

	/** Mail to of a selected file hands the file to the mail apps, in a chooser titled Mail to. */
	@Test
	public void mailToOffersFileToMailApps() throws Exception {
		Intent chooser = startedFromItemMenu("MailTo", R.id.menu_mail_to);
		assertEquals(activity.getString(R.string.mail_to), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getSelector().getAction());
		assertTrue(String.valueOf(mail.getExtras()), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/notes.txt"));
	}

	/** Open on a selected folder hands it to the browse screen (a view of a folder), which lists that folder. */
	@Test
	public void openOnFolderListsIt() throws Exception {
		File dir = open("OpenFolder");
		FileJobs.write(new File(dir, "photos/cat.jpg"), "cat");
		FileJobs.longPress(activity, "photos");
		itemMenu(R.id.menu_open);
		Intent[] view = new Intent[1];
		await(() -> {
			for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
				view[0] = Intent.ACTION_VIEW.equals(next.getAction()) ? next : view[0];
			}
			return view[0] != null;
		});
		// The old screen's signing check runs first, as when the user goes on to the new screen.
		FileJobs.idle(400);
		activity = Robolectric.buildActivity(BrowseActivity.class, view[0]).setup().get();
		listed(() -> names().equals(Collections.singletonList("cat.jpg")));
		assertEquals(new File(dir, "photos").getPath(), activity.getCurrentGrid().getIAdapter().path);
	}

	/** Execute script on a selected script, and Open in terminal on a selected folder, ask Termux to run in a session: the script through sh, or a cd into the folder. */
	@Test
	public void scriptAndTerminalRunInTermux() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Termux");
		FileJobs.write(new File(dir, "run.sh"), "echo hi\n");
		for (String[] item : new String[][] {{"run.sh", "sh '%s' ; bash -il"}, {"photos", "cd '%s' ; bash -il"}}) {
			open("Termux");
			FileJobs.longPress(activity, item[0]);
			itemMenu(item[0].equals("run.sh") ? R.id.menu_execute_script : R.id.menu_open_terminal);
			Intent[] run = new Intent[1];
			await(() -> {
				for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
					run[0] = "com.termux.RUN_COMMAND".equals(next.getAction()) ? next : run[0];
				}
				return run[0] != null;
			});
			assertEquals("com.termux.app.RunCommandService", run[0].getComponent().getClassName());
			assertEquals(String.format(item[1], new File(dir, item[0]).getPath()), run[0].getStringArrayExtra("com.termux.RUN_COMMAND_ARGUMENTS")[1]);
		}
	}

	/** Move to of a selected file moves it into the folder picked; Extract of a selected ZIP, run on a folder, unpacks it there. */
	@Test
	public void moveToAndExtractPutSelectionInFolder() throws Exception {
		File dir = open("MoveTo");
		FileJobs.zip(new File(dir, "a.zip"), new String[][] {{"in.txt", "inside"}});
		File target = new File(dir.getParentFile(), "MoveToTarget");
		target.mkdirs();
		FileJobs.longPress(activity, "notes.txt");
		libs.ChoiceDialog.lastPath = target.getPath();
		itemMenu(R.id.menu_move_to);
		libs.ChoiceDialog picker = (libs.ChoiceDialog) ShadowDialog.getLatestDialog();
		assertEquals(target.getPath(), picker.getCurrentPath());
		picker.okButton.performClick();
		await(() -> new File(target, "notes.txt").exists() && !new File(dir, "notes.txt").exists());
		// The move's end lists the folders again: the extract starts after it.
		FileJobs.await(new File(target, "notes.txt"));
		AppImpl.storage.setCustomKey("EXTRACT_REM_KEY", "");
		activity = FileJobs.openFolder(dir);
		listed(() -> names().contains("a.zip"));
		FileJobs.longPress(activity, "a.zip");
		activity.drawer.getNavigator().performClick(R.id.menu_extract);
		FileJobs.idle(100);
		FileJobs.extractDialog(FileJobs.findTask(new File(dir, "a.zip").getPath()), target).okButton.performClick();
		FileJobs.idle(400);
		assertEquals("inside", new String(Files.readAllBytes(FileJobs.await(new File(target, "a/in.txt")).toPath()), "UTF-8"));
	}

	/** Opens the selection's overflow menu, as the user does after a long press, and taps the item with the id, which it must list. */
	private void itemMenu(int id) {
		activity.findViewById(R.id.overflow).performClick();
		assertTrue(((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items.stream().anyMatch(item -> ((ListEntry) item).itemId == id));
		pick(id);
	}

	/** Taps the item with the id in the open popup menu. */
	private void pick(int id) {
		java.util.List<?> items = ((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items;
		for (int row = 0; row < items.size(); row++) {
			if (((ListEntry) items.get(row)).itemId == id) {
				activity.popup.popup.listView.performItemClick(null, row, row);
			}
		}
	}

	/** Settings and Exit in the main menu: Settings opens the settings screen, Exit closes the browse screen. */
	@Test
	public void mainMenuOpensSettingsAndExits() throws Exception {
		open("MainMenu");
		activity.topBar.findViewById(R.id.overflow).performClick();
		pick(R.id.menu_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		while (settings != null && settings.getComponent() == null) {
			settings = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());
		activity.topBar.findViewById(R.id.overflow).performClick();
		pick(R.id.menu_exit);
		await(() -> activity.isFinishing());
	}

	/** Execute in the main menu of a local folder runs the command entered and shows what it printed. */
	@Test
	public void executeShowsCommandOutput() throws Exception {
		open("Execute");
		activity.topBar.findViewById(R.id.overflow).performClick();
		pick(R.id.menu_execute);
		BaseDialog dialog = confirm(R.string.enter_command, "echo executed");
		TextView stdout = ((libs.ExecuteListener) dialog.onPositive).stdoutView;
		await(() -> stdout.getText().toString().contains("executed"));
		assertEquals("STDOUT:\nexecuted\n", stdout.getText().toString());
	}

	/** A second command run while a slow first one still runs: the first one's late output does not replace the second's. */
	@Test
	public void laterCommandKeepsItsOutput() throws Exception {
		open("ExecuteTwice");
		activity.topBar.findViewById(R.id.overflow).performClick();
		pick(R.id.menu_execute);
		BaseDialog dialog = confirm(R.string.enter_command, "sleep 1; echo old");
		Thread first = libs.ThreadUtils.executeThread;
		confirm(R.string.enter_command, "echo new");
		TextView stdout = ((libs.ExecuteListener) dialog.onPositive).stdoutView;
		await(() -> stdout.getText().toString().contains("new"));
		first.join(5000);
		FileJobs.until(4, () -> false);
		assertEquals("STDOUT:\nnew\n", stdout.getText().toString());
	}

	/** Charset in the main menu of a ZIP whose names are in another code page: the picked charset lists the names right. */
	@Test
	public void pickedCharsetListsZipNames() throws Exception {
		File dir = folder("Charset");
		dir.mkdirs();
		String name = "\u041f\u0440\u0438\u0432\u0435\u0442.txt";
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(new File(dir, "cp.zip")), java.nio.charset.Charset.forName("windows-1251"))) {
			out.putNextEntry(new java.util.zip.ZipEntry(name));
			out.write(1);
		}
		open("Charset");
		openZip(dir, "cp.zip");
		await(() -> names().size() == 1 && !names().contains(name));
		try {
			activity.topBar.findViewById(R.id.overflow).performClick();
			pick(R.id.menu_charset);
			OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
			for (int row = 0; row < dialog.listView.getAdapter().getCount(); row++) {
				if ("windows-1251".equals(String.valueOf(((ListEntry) dialog.listView.getAdapter().getItem(row)).title))) {
					dialog.listView.performItemClick(null, row, row);
				}
			}
			await(() -> names().equals(Collections.singletonList(name)));
		} finally {
			AppImpl.storage.editor.remove("archive_encoding").commit();
			AppImpl.storage.charset = null;
		}
	}

	/** Save tabs from the tabs menu: the "on exit" row shows its check mark, and a tap turns the mark on the open dialog. */
	@Test
	public void saveTabsOnExitRowTurnsItsMark() throws Exception {
		open("SaveTabsMark");
		activity.drawer.getNavigator().performClick(R.id.menu_save_tabs);
		OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
		try {
			FileJobs.frame();
			assertSame(dialog.uncheckedIcon, shownMark(dialog));
			dialog.listView.performItemClick(null, 0, 0);
			FileJobs.frame();
			assertSame(dialog.checkedIcon, shownMark(dialog));
		} finally {
			AppImpl.storage.editor.remove("save_tabs_on_exit").commit();
			AppImpl.storage.saveTabsOnExit = null;
		}
	}

	/** The mark drawn beside the name of the dialog's first row as it stands in the list. */
	private static Object shownMark(OptionDialog dialog) {
		return ((TextView) dialog.listView.getChildAt(0).findViewById(R.id.file_name)).getCompoundDrawables()[0];
	}

	/** A long-pressed tab's menu: Move to right or left, Close tab, Close tabs on the right or left and Close other tabs act on that tab, not the focused one; closing saves the tabs left. */
	@Test
	public void tabMenuMovesAndClosesPressedTab() throws Exception {
		FileJobs.installFromStore();
		ArrayList<String> paths = new ArrayList<>();
		for (String name : new String[] {"a", "b", "c", "d", "e"}) {
			paths.add(FileJobs.write(new File(VolumeRegistry.getExternalPath(), "BrowseJobs/TabMenu/" + name + "/x.txt"), name).getParent());
		}
		AppImpl.storage.editor.putString("tabs", String.join("\\", paths)).commit();
		AppImpl.storage.tabs = null;
		try {
			activity = FileJobs.openFolder(new File(paths.get(0)));
			java.util.function.Supplier<String> tabs = () -> {
				StringBuilder shown = new StringBuilder();
				for (BrowseGridView grid : activity.pager.getGrids()) {
					shown.append(new File(grid.getIAdapter().path).getName());
				}
				return shown.toString();
			};
			activity.tabBar.getTab(1).performLongClick();
			pick(R.id.menu_move_tab_to_right);
			assertEquals("acbde", tabs.get());
			activity.tabBar.getTab(2).performLongClick();
			pick(R.id.menu_move_tab_to_left);
			assertEquals("abcde", tabs.get());
			activity.tabBar.getTab(1).performLongClick();
			pick(R.id.menu_close_tab);
			assertEquals("acde", tabs.get());
			assertEquals(String.join("\\", paths.get(0), paths.get(2), paths.get(3), paths.get(4)), AppImpl.storage.preferences.getString("tabs", ""));
			activity.tabBar.getTab(2).performLongClick();
			pick(R.id.menu_close_tabs_right);
			assertEquals("acd", tabs.get());
			activity.tabBar.getTab(1).performLongClick();
			pick(R.id.menu_close_tabs_left);
			assertEquals("cd", tabs.get());
			activity.tabBar.getTab(1).performLongClick();
			pick(R.id.menu_close_other_tabs);
			assertEquals("d", tabs.get());
			assertEquals(1, activity.tabBar.getTabCount());
		} finally {
			AppImpl.storage.editor.putString("tabs", "").commit();
			AppImpl.storage.tabs = null;
		}
	}

	/**
	 * Selects the file in the open folder, picks Convert in the selection's menu, runs the task on its folder as the
	 * tasks list does (executeTask), fills the dialog's store and key passwords when given, and picks the target.
	 */
	private void convert(File dir, String name, String target, String pass, String keyPass) throws Exception {
		await(() -> names().contains(name));
		FileJobs.longPress(activity, name);
		itemMenu(R.id.menu_convert);
		activity.drawer.executeTask(FileJobs.findTask(new File(dir, name).getPath()).id, dir.getPath(), activity.getCurrentGrid().getIAdapter().getFileSystem(), null);
		await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
		if (pass != null) {
			((EditText) dialog.findViewById(R.string.enter_pass)).setText(pass);
			((EditText) dialog.findViewById(R.string.enter_key_pass)).setText(keyPass);
		}
		for (int row = 0; row < dialog.listView.getAdapter().getCount(); row++) {
			if (target.equals(String.valueOf(((ListEntry) dialog.listView.getAdapter().getItem(row)).title))) {
				dialog.listView.performItemClick(null, row, row);
			}
		}
		// The job starts on the looper's clock.
		FileJobs.idle(400);
	}

	/** Convert of a selected PNG from the item menu, run on its folder: the JPEG picked in the convert dialog is written beside it. */
	@Test
	public void convertedImageIsWrittenBesideIt() throws Exception {
		File dir = folder("Convert");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "p.png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		open("Convert");
		convert(dir, "p.png", "JPEG", null, null);
		await(() -> new File(dir, "p.jpeg").length() > 0);
	}

	/** Convert of a text file to PDF without the PDF add-on is refused with the add-on message, as the PDF viewer's export is. */
	@Test
	public void textToPdfAsksForPdfAddon() throws Exception {
		File dir = open("ConvertPdf");
		convert(dir, "notes.txt", "PDF", null, null);
		String addon = activity.getString(R.string.install_update_addon);
		// The job's error, as its log tells it (the unsigned build's screen is closing, so it shows no toast).
		await(() -> ShadowLog.getLogsForTag("OPERATION").stream().anyMatch(line -> line.msg.trim().startsWith(addon)));
		assertFalse(new File(dir, "notes.pdf").exists());
	}

	/** Convert of a JKS key store to PKCS12 under the dialog's store and key passwords: the new store opens with them and holds the key and its certificate. */
	@Test
	public void keyStoreIsConvertedUnderItsPasswords() throws Exception {
		File dir = folder("ConvertKeys");
		java.security.cert.Certificate cert;
		try (java.io.InputStream pem = new java.io.FileInputStream("src/main/assets/keys/debug.x509.pem")) {
			cert = java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(pem);
		}
		java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
				new java.security.spec.PKCS8EncodedKeySpec(Files.readAllBytes(new File("src/main/assets/keys/debug.pk8").toPath())));
		java.security.KeyStore jks = java.security.KeyStore.getInstance("JKS");
		jks.load(null, null);
		jks.setKeyEntry("mykey", key, "key-pw-2".toCharArray(), new java.security.cert.Certificate[] {cert});
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "store.jks"))) {
			jks.store(out, "store-pw-1".toCharArray());
		}
		open("ConvertKeys");
		convert(dir, "store.jks", "PKCS12", "store-pw-1", "key-pw-2");
		File converted = FileJobs.await(new File(dir, "store.pkcs12"));
		java.security.KeyStore pkcs12 = java.security.KeyStore.getInstance("PKCS12");
		try (java.io.InputStream in = new java.io.FileInputStream(converted)) {
			pkcs12.load(in, "store-pw-1".toCharArray());
		}
		assertEquals(key, pkcs12.getKey("mykey", "key-pw-2".toCharArray()));
		assertEquals(cert, pkcs12.getCertificate("mykey"));
	}

	/** Convert of a JAR to ZIP: the app reads the archive and packs what it holds with the Pack job's writer into a ZIP beside it. */
	@Test
	public void archiveIsConvertedToZip() throws Exception {
		File dir = folder("ConvertArchive");
		FileJobs.zip(new File(dir, "lib.jar"), new String[][] {{"a.txt", "alpha"}});
		open("ConvertArchive");
		convert(dir, "lib.jar", "ZIP", null, null);
		try (ZipFile zip = new ZipFile(FileJobs.await(new File(dir, "lib.zip")))) {
			assertEquals("alpha", new String(zip.getInputStream(zip.getFileHeader("a.txt")).readAllBytes(), "UTF-8"));
		}
	}

	/** A long press on the bar's Delete trashes the selected file at once, without the delete dialog. */
	@Test
	public void longPressedDeleteTrashesWithoutAsking() throws Exception {
		File dir = open("FastDelete");
		File bin = new File(VolumeRegistry.getExternalPath(), ".recycle");
		int binned = bin.exists() ? bin.list().length : 0;
		FileJobs.longPress(activity, "notes.txt");
		java.util.function.LongSupplier asked = () -> ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof libs.MessageDialog).count();
		long before = asked.getAsLong();
		activity.findViewById(R.id.menu_delete).performLongClick();
		await(() -> !new File(dir, "notes.txt").exists() && bin.list().length > binned);
		assertEquals(before, asked.getAsLong());
	}

	/** A pin from the item menu lasts: listed again, the file's menu offers Unpin, and once unpinned Pin again. */
	@Test
	public void pinnedFileStaysPinnedWhenListedAgain() throws Exception {
		File dir = open("Pin");
		FileJobs.longPress(activity, "notes.txt");
		itemMenu(R.id.menu_toggle_pin);
		for (int title : new int[] {R.string.unpin, R.string.pin}) {
			activity = FileJobs.openFolder(dir);
			FileJobs.longPress(activity, "notes.txt");
			activity.findViewById(R.id.overflow).performClick();
			for (Object item : ((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items) {
				if (((ListEntry) item).itemId == R.id.menu_toggle_pin) {
					assertEquals(activity.getString(title), String.valueOf(((ListEntry) item).title));
				}
			}
			pick(R.id.menu_toggle_pin);
		}
		AppImpl.zipHelper.removeEntry(5, new File(dir, "notes.txt").getPath());
	}

	/** With the bottom bar and reversed buttons a selection shows six actions; the sixth, Properties, shows the file's details. */
	@Test
	public void reversedBottomBarShowsSixActions() throws Exception {
		AppImpl.storage.editor.putBoolean("bottom_bar", true).putBoolean("reverse_buttons", true).commit();
		AppImpl.storage.bottomBar = null;
		try {
			open("BottomBar");
			FileJobs.longPress(activity, "notes.txt");
			ViewGroup bottom = activity.findViewById(R.id.bottom_bar);
			int actions = 0;
			for (int i = 0; i < bottom.getChildCount(); i++) {
				actions += bottom.getChildAt(i).getId() != R.id.overflow ? 1 : 0;
			}
			assertEquals(6, actions);
			bottom.findViewById(R.id.menu_properties).performClick();
			await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		} finally {
			AppImpl.storage.editor.putBoolean("bottom_bar", false).putBoolean("reverse_buttons", false).commit();
			AppImpl.storage.bottomBar = null;
		}
	}

	/** Items hidden and moved in Settings > Buttons > Action menu: the selection's overflow menu leaves them out and follows the saved order. */
	@Test
	public void actionMenuFollowsSavedButtons() throws Exception {
		String[] before = AppImpl.storage.getMenuOrders().get(R.menu.action_menu);
		try {
			// Action menu rows 0 and 4 are Open and Edit: Open hidden, Edit first.
			AppImpl.storage.setMenuOrder(R.menu.action_menu, new String[] {"4", "00"});
			open("SavedButtons");
			FileJobs.longPress(activity, "notes.txt");
			activity.findViewById(R.id.overflow).performClick();
			ArrayList<Integer> ids = new ArrayList<>();
			for (Object item : ((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items) {
				ids.add(((ListEntry) item).itemId);
			}
			assertFalse(ids.toString(), ids.contains(R.id.menu_open));
			assertTrue(ids.toString(), ids.indexOf(R.id.menu_edit) >= 0 && ids.indexOf(R.id.menu_edit) < ids.indexOf(R.id.menu_open_with));
		} finally {
			AppImpl.storage.setMenuOrder(R.menu.action_menu, before);
		}
	}

	/** Rows hidden and moved in Settings > Buttons for the main bar, tool bar and select menu: the tool bar (its buttons keep their icons), the main menu and the selection's select menu follow the saved order. */
	@Test
	public void barsFollowSavedButtons() throws Exception {
		int[] menus = {R.menu.main_menu, R.menu.tool_bar, R.menu.select_menu};
		String[][] before = new String[3][];
		for (int i = 0; i < 3; i++) {
			before[i] = AppImpl.storage.getMenuOrders().get(menus[i]);
		}
		try {
			// Main menu row 1 (Search) hidden; tool bar row 0 (Refresh) hidden; select menu row 9 (Select none) first.
			AppImpl.storage.setMenuOrder(R.menu.main_menu, new String[] {"01"});
			AppImpl.storage.setMenuOrder(R.menu.tool_bar, new String[] {"00"});
			AppImpl.storage.setMenuOrder(R.menu.select_menu, new String[] {"9"});
			open("SavedBars");
			assertNull(activity.findViewById(R.id.button_refresh));
			assertNotNull(activity.findViewById(R.id.button_search));
			assertNotNull(((ImageView) activity.findViewById(R.id.button_search)).getDrawable());
			activity.topBar.findViewById(R.id.overflow).performClick();
			assertFalse(popupIds().contains(R.id.menu_search));
			assertTrue(popupIds().contains(R.id.menu_tools));
			activity.popup.dismiss();
			FileJobs.longPress(activity, "notes.txt");
			activity.topBar.findViewById(R.id.navigation).performClick();
			assertEquals(Integer.valueOf(R.id.select_none), popupIds().get(0));
		} finally {
			for (int i = 0; i < 3; i++) {
				AppImpl.storage.setMenuOrder(menus[i], before[i]);
			}
		}
	}

	/** The item ids of the open popup menu, in its order. */
	private ArrayList<Integer> popupIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		for (Object item : ((MenuItemAdapter) activity.popup.popup.listView.getAdapter()).items) {
			ids.add(((ListEntry) item).itemId);
		}
		return ids;
	}

	/** The path bar's folder menu: Copy name puts the open folder's name on the clipboard. */
	@Test
	public void folderMenuCopiesFolderName() throws Exception {
		open("FolderName");
		activity.tabBar.menuButton.performClick();
		pick(R.id.menu_copy_name);
		await(() -> "FolderName".equals(String.valueOf(ViewUtils.getClipboardText(true))));
	}

	/** Send log in the main menu (logging on) offers the gathered log file to open or share; Share hands it on, and the job's thread ends interrupted, which lets Send log start again. */
	@Test
	public void sendLogOffersGatheredLog() throws Exception {
		AppImpl.storage.editor.putBoolean("enable_logging", true).commit();
		AppImpl.storage.enableLogging = null;
		try {
			open("SendLog");
			// A log file as the logger writes it; its writer thread is one per test JVM, so it may write into an earlier test's folder.
			FileJobs.write(new File(libs.AppLogger.resolveLogDir(true), "MiX-B1_test.log"), "logged\n");
			AppImpl.storage.setCustomKey("PERM_SHARE_REM_KEY", "1");
			activity.topBar.findViewById(R.id.overflow).performClick();
			pick(R.id.menu_send_log);
			await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
			OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.share) + "\u2026", String.valueOf(dialog.listView.getAdapter().getItem(1)));
			await(() -> activity.drawer.logThread.isInterrupted());
			while (shadowOf(activity).getNextStartedActivity() != null) {
			}
			dialog.listView.performItemClick(null, 1, 1);
			await(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			String log = String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM));
			assertTrue(log, log.contains("MiX-Log-B") && log.endsWith(".log"));
		} finally {
			AppImpl.storage.editor.remove("enable_logging").commit();
			AppImpl.storage.enableLogging = null;
		}
	}
	/** The tab's title follows the folder opened in it, and the media keys step to the next and back to the previous tab. */
	@Test
	public void tabTitleFollowsOpenedFolder() throws Exception {
		open("TabTitle");
		tap("photos");
		listed(() -> activity.getCurrentGrid().getIAdapter().path.endsWith("/photos"));
		// The title is set 100 ms (looper time) after the listing (ActionBarController.scheduleAdapterUpdate).
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
		assertEquals("photos", String.valueOf(activity.tabBar.getTab(0).getText()));
		activity.drawer.getNavigator().performClick(R.id.menu_add_tab);
		await(() -> activity.pager.getCount() == 2);
		for (int i = 0; i < 2; i++) {
			int from = activity.pager.getFocusedPage();
			int key = from == 0 ? android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD : android.view.KeyEvent.KEYCODE_MEDIA_REWIND;
			assertTrue(activity.onKeyUp(key, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key)));
			assertEquals(1 - from, activity.pager.getFocusedPage());
		}
	}

	/** Lock in the main menu locks the open folder with a key; opened again once the key is forgotten (a new start), it asks for the key and lists nothing until the key is given. */
	@Test
	public void lockedFolderAsksForKeyWhenOpened() throws Exception {
		File dir = open("LockMenu");
		File photos = FileJobs.write(new File(dir, "photos/cat.jpg"), "cat").getParentFile();
		// No finger enrolled: the key is asked for (a lock set here opens with a finger where there is one).
		((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
		try {
			tap("photos");
			listed(() -> names().contains("cat.jpg"));
			activity.topBar.findViewById(R.id.overflow).performClick();
			pick(R.id.menu_lock);
			BaseDialog lock = confirm(R.string.enter_key, "1357");
			await(() -> AppImpl.zipHelper.findEntry(photos.getPath()) != null);
			AppImpl.allowedPatterns.clear();
			activity.drawer.openPath(activity.getCurrentGrid(), dir.getPath());
			listed(() -> names().contains("photos"));
			// An asked-for dialog within 500 ms (real time) of the last one is dropped (BaseDialog.show).
			Thread.sleep(500);
			tap("photos");
			await(() -> ShadowDialog.getLatestDialog() != lock && ShadowDialog.getLatestDialog().isShowing());
			assertFalse(names().contains("cat.jpg"));
			confirm(R.string.enter_key, "1357");
			listed(() -> names().contains("cat.jpg"));
		} finally {
			AppImpl.zipHelper.removeEntry(0, photos.getPath());
			AppImpl.allowedPatterns.clear();
		}
	}
}
