package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import libs.ActionBarController;
import libs.BaseDialog;
import libs.BrowseGridView;
import libs.FileEntry7;
import libs.GridItemView;
import libs.InfoDialog;
import libs.ListEntry;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The browse screen's own file jobs, reached from its menus and a long press on an item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class BrowseJobsTest {
	private BrowseActivity activity;

	/** A folder with notes.txt (7 bytes) and a sub folder, opened on the browse screen. */
	private File open(String name) throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/" + name);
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

	private ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<>();
		for (FileEntry7 entry : activity.getCurrentGrid().getIAdapter().getItems()) {
			names.add(entry.getName());
		}
		return names;
	}

	/** Properties of a selected file: the info dialog shows its location and size. */
	@Test
	public void propertiesShowFileDetails() throws Exception {
		open("Info");
		FileJobs.longPress(activity, "notes.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_properties);
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
		await(() -> dialog.pager.currentView != null);
		TextView location = (TextView) dialog.pager.currentView.findViewById(R.id.info_location);
		assertTrue(location.getText().toString(), location.getText().toString().contains("notes.txt"));
		String size = ((TextView) dialog.pager.currentView.findViewById(R.id.info_size)).getText().toString();
		assertTrue(size, size.contains("7"));
	}

	/** Add menu, folder: the named folder is made in the open folder. */
	@Test
	public void newFolderIsMade() throws Exception {
		File dir = open("NewFolder");
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.menu_folder));
		confirm(R.string.enter_name, "made");
		await(() -> new File(dir, "made").isDirectory());
	}

	/** Rename of a selected file: the file takes the typed name. */
	@Test
	public void renameRenamesSelectedFile() throws Exception {
		File dir = open("Rename");
		FileJobs.longPress(activity, "notes.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_rename);
		confirm(R.string.enter_name, "renamed");
		FileJobs.idle(100);
		await(() -> new File(dir, "renamed.txt").exists());
		assertFalse(new File(dir, "notes.txt").exists());
	}

	/** Delete of a selected file, confirmed: the file is gone. */
	@Test
	public void deleteRemovesSelectedFile() throws Exception {
		File dir = open("Delete");
		FileJobs.longPress(activity, "notes.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_delete);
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

	/** Search box: a typed part of a name leaves only the matching item listed. */
	@Test
	public void searchFiltersListing() throws Exception {
		open("Search");
		ActionBarController bar = activity.drawer.getNavigator();
		bar.onSearchClicked(activity.getCurrentGrid());
		await(() -> bar.findBox != null);
		bar.findBox.setText("note");
		FileJobs.idle(200);
		await(() -> names().equals(Collections.singletonList("notes.txt")));
	}

	/** Enter path with "add to bookmarks": the folder becomes a bookmark. */
	@Test
	public void enteredPathIsBookmarked() throws Exception {
		File dir = open("Bookmark");
		String path = new File(dir, "photos").getPath();
		activity.drawer.getNavigator().performClick(R.id.menu_enter_path);
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		((CompoundButton) dialog.findViewById(R.string.add_to)).setChecked(true);
		confirm(R.string.enter_path, path);
		await(() -> AppImpl.zipHelper.getEntry(14, path) != null);
	}

	/** Enter path: the typed folder opens in the current tab. */
	@Test
	public void enteredPathOpensInCurrentTab() throws Exception {
		File dir = open("EnterPath");
		FileJobs.write(new File(dir, "photos/cat.jpg"), "cat");
		activity.drawer.getNavigator().performClick(R.id.menu_enter_path);
		confirm(R.string.enter_path, new File(dir, "photos").getPath());
		await(() -> names().equals(Collections.singletonList("cat.jpg")));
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

	/** A listed local folder's rows get their details: the sub folder its child count (not its bytes), the image its thumbnail. */
	@Test
	public void rowsGetCountAndThumbnail() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "BrowseJobs/Thumbs");
		FileJobs.write(new File(dir, "photos/a.txt"), "abc");
		FileJobs.write(new File(dir, "photos/b.txt"), "def");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "red.png"))) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		open("Thumbs");
		BrowseGridView grid = activity.getCurrentGrid();
		await(() -> {
			int done = 0;
			for (FileEntry7 entry : grid.getIAdapter().getItems())
				for (int i = 0; i < grid.getChildCount(); i++) {
					GridItemView row = (GridItemView) grid.getChildAt(i);
					if (row.getThumbTag() == entry.thumbTag && (entry.getName().equals("photos") ? "(2)".equals(row.subtitle)
							: entry.getName().equals("red.png") && row.hasImage))
						done++;
				}
			return done == 2;
		});
	}
}
