package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedHashSet;

import libs.ChoiceDialog;
import libs.ListEntry;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The file and folder picker (ChoiceDialog) that the browse screen and the settings open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ChoiceDialogTest {
	/** The right-hand icon of the row's name: the check mark of a picked file. */
	private static Object sideIcon(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getCompoundDrawables()[2];
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Object icon = sideIcon(((ViewGroup) view).getChildAt(i));
			if (icon != null) {
				return icon;
			}
		}
		return null;
	}

	/** The picker opened from the browse screen lists the last folder's files, and a tapped file is picked and shows the check mark. */
	@Test
	public void listsFolderAndChecksPickedFile() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ChoiceDialogTest");
		FileJobs.write(new File(dir, "a.txt"), "a");
		FileJobs.write(new File(dir, "b.txt"), "b");
		BrowseActivity activity = FileJobs.openFolder(dir);
		ChoiceDialog.lastPath = dir.getPath();
		activity.drawer.canOpen(0, new LinkedHashSet());
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		FileJobs.until(100, () -> dialog.listView.getCount() == 2);
		assertEquals(2, dialog.listView.getCount());
		int position = "a.txt".equals(String.valueOf(((ListEntry) dialog.getAdapter().getItem(0)).getTitle())) ? 0 : 1;
		assertNull(sideIcon(dialog.getAdapter().getView(position, null, dialog.listView)));

		dialog.listView.performItemClick(null, position, 0);
		assertEquals(new File(dir, "a.txt").getPath(), ((libs.FileEntry7) dialog.selected.iterator().next()).path);
		assertSame(dialog.checkIcon, sideIcon(dialog.getAdapter().getView(position, null, dialog.listView)));
	}
}
