package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiRulerBar;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import libs.BaseFileModel;
import libs.BrowseGridView;
import libs.FileEntry7;
import libs.FileItemViewHolder;
import libs.GridItemView;
import libs.ListEntry;
import libs.OptionDialog;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The browse screen's view menu: how a folder is shown and which of its files are listed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ViewSettingsTest {
	/** "Grid" from the view menu shows the folder as a grid, and the folder opens as a grid again later. */
	@Test
	public void gridViewIsKeptForFolder() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ViewGrid");
		FileJobs.write(new File(dir, "a.txt"), "a");
		BrowseActivity activity = FileJobs.openFolder(dir);
		assertTrue(activity.getCurrentGrid().getIAdapter().getStyle().type != 16);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.view_grid));
		await(() -> activity.getCurrentGrid().getIAdapter().getStyle().type == 16);

		BrowseActivity again = FileJobs.openFolder(dir);
		await(() -> again.getCurrentGrid().getIAdapter().getStyle().type == 16);
	}

	/** "Gallery" from the view menu shows a picture as a bare tile, while an archive and a text file keep their names. */
	@Test
	public void galleryViewNamesOnlyNonPictures() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ViewGallery");
		FileJobs.write(new File(dir, "a.txt"), "a");
		FileJobs.write(new File(dir, "b.zip"), "b");
		FileJobs.write(new File(dir, "c.png"), "c");
		BrowseActivity activity = FileJobs.openFolder(dir);
		BrowseGridView grid = activity.getCurrentGrid();
		activity.drawer.action(grid, new ListEntry(R.id.view_gallery));
		await(() -> {
			ArrayList<String> titles = new ArrayList<>();
			for (int i = 0; i < grid.getChildCount(); i++) {
				titles.add(String.valueOf(((GridItemView) grid.getChildAt(i)).title));
			}
			Collections.sort(titles);
			return grid.getIAdapter().getStyle().type == 32 && titles.equals(Arrays.asList("", "a.txt", "b.zip"));
		});
	}

	/** "Show hidden" in the view options lists dot files at the next listing; off again, "show hidden here" lists them for this folder alone. */
	@Test
	public void showHiddenOptionsListDotFiles() throws Exception {
		FileJobs.installFromStore();
		AppImpl.storage.setShowHidden(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "ViewHidden");
		FileJobs.write(new File(dir, "seen.txt"), "a");
		FileJobs.write(new File(dir, ".secret"), "b");
		File other = new File(VolumeRegistry.getExternalPath(), "ViewHiddenOther");
		FileJobs.write(new File(other, ".other"), "c");
		BrowseActivity activity = FileJobs.openFolder(dir);
		await(() -> names(activity).equals(Arrays.asList("seen.txt")));
		try {
			toggle(activity, R.string.show_hidden_globally);
			assertTrue(AppImpl.storage.isShowHidden());
			await(() -> names(activity).contains(".secret"));
			toggle(activity, R.string.show_hidden_globally);
			await(() -> names(activity).equals(Arrays.asList("seen.txt")));

			toggle(activity, R.string.show_hidden_recursively);
			assertFalse(AppImpl.storage.isShowHidden());
			await(() -> names(activity).contains(".secret"));
			BrowseActivity elsewhere = FileJobs.openFolder(other);
			await(() -> !elsewhere.getCurrentGrid().getIAdapter().loading);
			assertEquals(0, names(elsewhere).size());
		} finally {
			AppImpl.storage.setShowHidden(false);
		}
	}

	/** Two fingers spread apart across the grid widen its columns (fewer of them), and the folder keeps the new width. */
	@Test
	public void pinchWidensGridColumns() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ViewPinch");
		FileJobs.write(new File(dir, "a.txt"), "a");
		BrowseActivity activity = FileJobs.openFolder(dir);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.view_grid));
		await(() -> activity.getCurrentGrid().getIAdapter().getStyle().type == 16);
		BrowseGridView grid = activity.getCurrentGrid();
		await(() -> grid.getIAdapter().getStyle().bits > 1);
		int columns = grid.getIAdapter().getStyle().bits;
		int width = grid.getIAdapter().getStyle().count;
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 300, 350, 300));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 300, 350, 300));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 300));
		int wider = grid.getIAdapter().getStyle().count;
		assertTrue(columns + " columns of " + width + " -> " + grid.getIAdapter().getStyle().bits + " of " + wider,
				grid.getIAdapter().getStyle().bits < columns && wider > width);

		BrowseActivity again = FileJobs.openFolder(dir);
		await(() -> again.getCurrentGrid().getIAdapter().getStyle().count == wider);
	}

	/** "Global view mode" on, a folder that has its own grid opens in the global view as the others do; off again, its grid is back. */
	@Test
	public void globalViewModeOverridesFolderView() throws Exception {
		FileJobs.installFromStore();
		File own = new File(VolumeRegistry.getExternalPath(), "ViewGlobalOwn");
		File plain = new File(VolumeRegistry.getExternalPath(), "ViewGlobalPlain");
		FileJobs.write(new File(own, "a.txt"), "a");
		FileJobs.write(new File(plain, "b.txt"), "b");
		BrowseActivity activity = FileJobs.openFolder(own);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.view_grid));
		await(() -> activity.getCurrentGrid().getIAdapter().getStyle().type == 16);
		toggle(activity, R.string.global_view_mode);
		try {
			assertTrue(AppImpl.storage.isChangeViewGlobally());
			BrowseActivity other = FileJobs.openFolder(plain);
			await(() -> !other.getCurrentGrid().getIAdapter().loading);
			int global = other.getCurrentGrid().getIAdapter().getStyle().type;
			assertTrue(global != 16);
			BrowseActivity again = FileJobs.openFolder(own);
			await(() -> again.getCurrentGrid().getIAdapter().getStyle().type == global);
		} finally {
			toggle(activity, R.string.global_view_mode);
		}
		assertFalse(AppImpl.storage.isChangeViewGlobally());
		BrowseActivity back = FileJobs.openFolder(own);
		await(() -> back.getCurrentGrid().getIAdapter().getStyle().type == 16);
	}

	/** "Folder media symbols" off, a folder of pictures is shown without its picture badge; on again, with it. */
	@Test
	public void folderSymbolsOptionTogglesBadge() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ViewSymbols");
		FileJobs.write(new File(dir, "Shots/a.png"), "a");
		BrowseActivity activity = FileJobs.openFolder(dir);
		await(() -> activity.getCurrentGrid().getChildCount() == 1);
		assertTrue(pictureBadge(activity));
		toggle(activity, R.string.folder_media_symbols);
		try {
			assertFalse(AppImpl.storage.isFolderSymbols());
			await(() -> !activity.getCurrentGrid().getIAdapter().loading && activity.getCurrentGrid().getChildCount() == 1);
			assertFalse(pictureBadge(activity));
		} finally {
			toggle(activity, R.string.folder_media_symbols);
		}
		assertTrue(AppImpl.storage.isFolderSymbols());
	}

	/** A listed file's thumbnail is made at its tile's icon size (1.35 times for the kinds the loader enlarges; quality setting 1.0), not a multiple of it. */
	@Test
	public void thumbnailIsMadeAtIconSize() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ViewThumbSize");
		FileJobs.write(new File(dir, "a.txt"), "a");
		BrowseActivity activity = FileJobs.openFolder(dir);
		await(() -> activity.getCurrentGrid().getChildCount() == 1 && ((GridItemView) activity.getCurrentGrid().getChildAt(0)).bitmap != null);
		GridItemView tile = (GridItemView) activity.getCurrentGrid().getChildAt(0);
		assertTrue(tile.bitmap.getWidth() + " px for an icon of " + tile.getIconSize().x, tile.bitmap.getWidth() <= Math.round(tile.getIconSize().x * 1.35f) + 1);
	}

	/** On a tablet, "Columns count" in the view options: a tap on the ruler's first tick shows the grid in one column, and the folder keeps it. */
	@Test
	@Config(qualifiers = "sw720dp")
	public void columnsRulerSetsGridColumns() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ViewColumns");
		FileJobs.write(new File(dir, "a.txt"), "a");
		BrowseActivity activity = FileJobs.openFolder(dir);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.view_grid));
		BrowseGridView grid = activity.getCurrentGrid();
		await(() -> grid.getIAdapter().getStyle().type == 16 && grid.getIAdapter().getStyle().bits > 1);
		activity.drawer.action(grid, new ListEntry(R.id.view_options));
		OptionDialog options = (OptionDialog) ShadowDialog.getLatestDialog();
		ArrayList items = options.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (((ListEntry) items.get(i)).itemId == R.string.columns_count) {
				options.listView.performItemClick(null, i, i);
			}
		}
		android.app.Dialog sliders = ShadowDialog.getLatestDialog();
		MiRulerBar columns = sliders.findViewById(R.string.columns_count);
		columns.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		columns.layout(0, 0, 600, columns.getMeasuredHeight());
		columns.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 5));
		columns.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, grid.getIAdapter().getStyle().bits);
		sliders.dismiss();
		try {
			BrowseActivity again = FileJobs.openFolder(dir);
			await(() -> !again.getCurrentGrid().getIAdapter().loading && again.getCurrentGrid().getIAdapter().getStyle().bits == 1);
		} finally {
			AppImpl.storage.editor.remove("grid_columns").commit();
			AppImpl.storage.gridColumns = null;
		}
	}

	/** Sort > Options shows each option's check mark beside its name; a tap on Folders first turns its mark off. */
	@Test
	public void sortOptionsShowAndTurnCheckMarks() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "SortMarks");
		FileJobs.write(new File(dir, "b.txt"), "b");
		new File(dir, "A").mkdirs();
		BrowseActivity activity = FileJobs.openFolder(dir);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.sort_options));
		OptionDialog options = (OptionDialog) ShadowDialog.getLatestDialog();
		assertEquals(R.string.folders_first, ((ListEntry) options.getItems().get(0)).itemId);
		assertSame(options.checkedIndicator, checkMark(options));
		options.listView.performItemClick(null, 0, 0);
		assertSame(options.uncheckedIndicator, checkMark(options));
	}

	/** With "sections" picked in the sort menu, a folder of more than 2000 files starts a section past the 2000th: "b.txt" after 2000 "a" files. */
	@Test
	public void sectionsReachPastTwoThousandFiles() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "SortSections");
		for (int i = 0; i < 2000; i++) {
			FileJobs.write(new File(dir, String.format("a%04d.txt", i)), "a");
		}
		FileJobs.write(new File(dir, "b.txt"), "b");
		BrowseActivity activity = FileJobs.openFolder(dir);
		BrowseGridView grid = activity.getCurrentGrid();
		await(() -> grid.getIAdapter().getItems().size() == 2001);
		libs.QueryRequest query = grid.getIAdapter().getQuery();
		activity.drawer.applySort(grid, query, query.foldersFirst, query.filesFirst, query.dotFilesFirst, true, query.groupParents, query.groupAlbums, query.recursive, query.alphanumeric);
		await(() -> grid.getIAdapter().hasSections() && !grid.getIAdapter().loading);
		BaseFileModel model = grid.getIAdapter();
		assertEquals("b.txt", model.getItems().get(2000).getName());
		assertEquals("B", model.sectionStarts.get(2000));
	}

	/** Sorted by size with sections on, a file of a few bytes is listed under the bytes unit. */
	@Test
	public void sizeSectionsLabelSmallFileInBytes() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "SortSizeSections");
		FileJobs.write(new File(dir, "a.txt"), "abc");
		BrowseActivity activity = FileJobs.openFolder(dir);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.sort_size_asc));
		await(() -> activity.getCurrentGrid().getIAdapter().getQuery().sortMode == 2);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.sort_options));
		OptionDialog options = (OptionDialog) ShadowDialog.getLatestDialog();
		ArrayList items = options.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (((ListEntry) items.get(i)).itemId == R.string.sections) {
				options.listView.performItemClick(null, i, i);
			}
		}
		options.dismiss();
		await(() -> "B".equals(activity.getCurrentGrid().getIAdapter().getSectionName(0)));
	}

	/** The mark drawn beside the name of an option dialog's first row (at its start: the row is not hidden). */
	private static Object checkMark(OptionDialog dialog) {
		return ((FileItemViewHolder) dialog.adapter.getView(0, null, dialog.listView).getTag()).getNameView().getCompoundDrawables()[0];
	}

	/** Marks the listed folder as one of pictures, as a media scan does, and shows it again: whether its tile has the picture badge. */
	private static boolean pictureBadge(BrowseActivity activity) {
		FileEntry7 folder = activity.getCurrentGrid().getIAdapter().getItems().get(0);
		folder.type = 16384L;
		GridItemView tile = (GridItemView) activity.getCurrentGrid().getChildAt(0);
		tile.setDir(folder);
		return tile.isImage;
	}

	/** A touch of the given pointers ({x, y} each) with the given action. */
	private static MotionEvent touch(int action, float... xy) {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pointers.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0L, 0L, action, pointers.length, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	/** Opens the view options, taps the option and closes them; the folder is listed again, as a refresh does. */
	private static void toggle(BrowseActivity activity, int option) throws InterruptedException {
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.view_options));
		OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
		ArrayList items = dialog.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (((ListEntry) items.get(i)).itemId == option) {
				dialog.listView.performItemClick(null, i, i);
			}
		}
		dialog.dismiss();
		activity.drawer.openPath(activity.getCurrentGrid(), null);
	}

	private static ArrayList<String> names(BrowseActivity activity) {
		ArrayList<String> names = new ArrayList<>();
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		for (FileEntry7 item : model.getItems()) {
			names.add(item.getName());
		}
		return names;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		FileJobs.until(100, done);
		assertTrue(done.getAsBoolean());
	}
}
