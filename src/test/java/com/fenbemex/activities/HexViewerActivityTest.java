package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A binary file opened with ACTION_VIEW shows as hex rows of its bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class HexViewerActivityTest {
	@Test
	public void showsBytesOfViewedFile() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "HexView");
		dir.mkdirs();
		File file = new File(dir, "data.bin");
		FileOutputStream out = new FileOutputStream(file);
		byte[] data = new byte[20];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (0x41 + i);
		}
		data[1] = 0;
		out.write(data);
		out.close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream")
				.setClass(RuntimeEnvironment.getApplication(), HexViewerActivity.class);
		ActivityController<HexViewerActivity> controller = Robolectric.buildActivity(HexViewerActivity.class, intent);
		HexViewerActivity activity = controller.get();
		// Robolectric's Paint measures a glyph the same at every size, so the text size search
		// in getCharWidth would never end: the rows are laid out at a given size instead.
		activity.charWidth = 12f;
		controller.setup();
		for (int i = 0; i < 100 && activity.listView.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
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
