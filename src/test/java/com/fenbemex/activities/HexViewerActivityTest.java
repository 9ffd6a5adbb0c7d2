package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A binary file opened with ACTION_VIEW shows as hex rows of its bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class HexViewerActivityTest {
	@Test
	public void showsBytesOfViewedFile() throws Exception {
		byte[] data = new byte[20];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (0x41 + i);
		}
		data[1] = 0;
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "HexView/data.bin"), data);
		ActivityController<HexViewerActivity> controller = Robolectric.buildActivity(HexViewerActivity.class,
				FileJobs.viewIntent(HexViewerActivity.class, file, "application/octet-stream"));
		HexViewerActivity activity = controller.get();
		// Robolectric's Paint measures a glyph the same at every size, so the text size search
		// in getCharWidth would never end: the rows are laid out at a given size instead.
		activity.charWidth = 12f;
		controller.setup();
		FileJobs.until(100, () -> activity.listView.getAdapter() != null);
		ListAdapter rows = activity.listView.getAdapter();
		assertNotNull(rows);
		assertEquals(2, rows.getCount());
		String first = (String) rows.getItem(0);
		String second = (String) rows.getItem(1);
		assertTrue(first, first.startsWith("00000000 41004344"));
		assertTrue(first, first.endsWith(" A.CDEFGHIJKLMNOP"));
		assertTrue(second, second.startsWith("00000010 51525354 "));
		assertTrue(second, second.endsWith(" QRST"));
	}
}
