package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The hex viewer's load: a file it can't read is reported, and a long file is cut to its first rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class HexViewerLoadTest {
	/** Starts the viewer on the file at the text size HexViewerActivityTest explains. */
	private static HexViewerActivity view(File file) {
		ActivityController<HexViewerActivity> controller = Robolectric.buildActivity(HexViewerActivity.class,
				FileJobs.viewIntent(HexViewerActivity.class, file, "application/octet-stream"));
		controller.get().charWidth = 12f;
		return controller.setup().get();
	}

	/** A file that is gone shows the error as a toast and no rows. */
	@Test
	public void missingFileIsReported() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "HexMissing/gone.bin");
		HexViewerActivity activity = view(file);
		FileJobs.until(100, () -> ShadowToast.getTextOfLatestToast() != null);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);
		assertNull(activity.listView.getAdapter());
	}

	/** 20000 bytes make 1250 rows, of which the viewer lists the first 1001; the last one listed is at offset 1000 * 16. */
	@Test
	public void longFileIsCutToFirstRows() throws Exception {
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) ('a' + i % 26);
		}
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "HexLong/long.bin"), data);
		HexViewerActivity activity = view(file);
		FileJobs.until(100, () -> activity.listView.getAdapter() != null);
		assertEquals(1001, activity.listView.getAdapter().getCount());
		String last = (String) activity.listView.getAdapter().getItem(1000);
		assertTrue(last, last.toLowerCase().startsWith("00003e80 "));
	}
}
