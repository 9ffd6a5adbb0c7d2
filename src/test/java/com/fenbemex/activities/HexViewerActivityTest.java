package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenbemex.beta.R;

import java.io.File;
import java.util.Arrays;

import libs.ListEntry;
import libs.PdfPrintAdapter;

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
		HexViewerActivity activity = open(file);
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

	/** Print in the overflow menu hands the rows shown to the print service, under the file's name. */
	@Test
	@Config(shadows = {ShadowMixBox.class, TextEditorActivityTest.PrintCatcher.class})
	public void printsRowsShown() throws Exception {
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "HexPrint/print.bin"), "hello");
		HexViewerActivity activity = open(file);
		TextEditorActivityTest.PrintCatcher.adapter = null;
		activity.findViewById(R.id.overflow).performClick();
		ListView menu = (ListView) activity.popup.popup.listView;
		assertEquals(R.id.menu_print, ((ListEntry) menu.getAdapter().getItem(0)).itemId);
		menu.performItemClick(null, 0, 0);
		PdfPrintAdapter printed = (PdfPrintAdapter) TextEditorActivityTest.PrintCatcher.adapter;
		assertNotNull(printed);
		assertEquals("print.bin", printed.fileName.getName());
		printed.onStart();
		assertEquals(Arrays.asList(activity.listView.getAdapter().getItem(0)), printed.lines);
		assertTrue((String) printed.lines.get(0), ((String) printed.lines.get(0)).endsWith(" hello"));
	}

	/** Opens the file in the hex viewer and waits until its rows are listed. */
	private static HexViewerActivity open(File file) throws InterruptedException {
		ActivityController<HexViewerActivity> controller = Robolectric.buildActivity(HexViewerActivity.class,
				FileJobs.viewIntent(HexViewerActivity.class, file, "application/octet-stream"));
		HexViewerActivity activity = controller.get();
		// Robolectric's Paint measures a glyph the same at every size, so the text size search
		// in getCharWidth would never end: the rows are laid out at a given size instead.
		activity.charWidth = 12f;
		controller.setup();
		FileJobs.until(100, () -> activity.listView.getAdapter() != null);
		return activity;
	}
}
