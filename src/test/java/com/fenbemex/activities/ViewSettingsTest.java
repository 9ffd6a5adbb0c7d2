package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import libs.BaseFileModel;
import libs.FileEntry7;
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
