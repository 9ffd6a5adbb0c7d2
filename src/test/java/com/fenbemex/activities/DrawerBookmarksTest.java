package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListAdapter;

import com.fenbemex.AppImpl;

import java.io.File;

import libs.BaseDialog;
import libs.ItemUtils;
import libs.ListEntry;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Bookmarks in the browse screen's drawer: one added shows in the drawer list, and one removed is forgotten. */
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
}
