package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbemex.beta.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libs.BrowseGridView;
import libs.FileEntry7;
import libs.FontInfo;
import libs.ListEntry;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A font file opened with ACTION_VIEW is listed with the names read from its name table. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class FontViewerActivityTest {
	@Test
	public void listsViewedFont() throws Exception {
		String family = "Test Sans", full = "Test Sans Bold";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "FontView/sans.ttf"), font(family, full));
		FontViewerActivity activity = FileJobs.view(FontViewerActivity.class, file, "font/ttf");
		FileJobs.until(100, () -> activity.listView.getAdapter() != null && activity.listView.getAdapter().getCount() != 0);
		assertEquals(1, activity.listView.getAdapter().getCount());
		FontInfo info = activity.entries.get(0);
		assertEquals("Test Sans Bold", info.name);
		assertEquals("TEST SANS", info.family);
		assertEquals("(3)", info.count);
	}

	/** A font tapped on the browse screen opens among the fonts of the listing, the tapped one selected. */
	@Test
	public void tappedFontListsFolderFonts() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "FontBrowse");
		FileJobs.write(new File(dir, "one.ttf"), font("One", "One Regular"));
		FileJobs.write(new File(dir, "two.ttf"), font("Two", "Two Regular"));
		FileJobs.write(new File(dir, "notes.txt"), "text");
		BrowseActivity browse = FileJobs.openFolder(dir);
		BrowseGridView grid = browse.getCurrentGrid();
		FileJobs.until(100, () -> grid.getIAdapter().getItems().size() == 3);
		int tapped = 2;
		while (!grid.getIAdapter().getItems().get(tapped).getName().endsWith(".ttf")) {
			tapped--;
		}
		FileEntry7 font = grid.getIAdapter().getItems().get(tapped);
		while (shadowOf(browse).getNextStartedActivity() != null) {
		}
		browse.drawer.openItem(grid, font, tapped);
		FileJobs.until(100, () -> shadowOf(browse).peekNextStartedActivity() != null);
		Intent view = shadowOf(browse).getNextStartedActivity();
		FontViewerActivity activity = Robolectric.buildActivity(FontViewerActivity.class, view.setClass(browse, FontViewerActivity.class)).setup().get();
		FileJobs.until(100, () -> activity.listView.getAdapter() != null && activity.listView.getAdapter().getCount() != 0);
		assertEquals(2, activity.listView.getAdapter().getCount());
		FileJobs.idle(200);
		assertEquals(font.getName().equals("one.ttf") ? "One Regular" : "Two Regular", activity.entries.get(activity.listView.getSelectedItemPosition()).name);
	}

	/** Enter text in the menu becomes the sample line each font is drawn with, and is kept for the next open. */
	@Test
	public void enteredTextIsDrawnInFont() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "FontText/sans.ttf"), font("Test Sans", "Test Sans Bold"));
		FontViewerActivity activity = FileJobs.view(FontViewerActivity.class, file, "font/ttf");
		FileJobs.until(100, () -> activity.listView.getAdapter() != null && activity.listView.getAdapter().getCount() != 0);
		activity.findViewById(R.id.overflow).performClick();
		ListView menu = (ListView) activity.popup.popup.listView;
		assertEquals(R.id.menu_enter_text, ((ListEntry) menu.getAdapter().getItem(0)).itemId);
		menu.performItemClick(null, 0, 0);
		FileJobs.until(100, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.string.enter_text) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.enter_text)).setText("Hello fonts");
		dialog.findViewById(R.id.ok).performClick();
		FileJobs.until(100, () -> "Hello fonts".equals(activity.previewText));
		List<String> drawn = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		};
		activity.listView.getAdapter().getView(0, null, activity.listView).draw(canvas);
		assertTrue(drawn.toString(), drawn.contains("Hello fonts"));
		assertEquals("Hello fonts", FileJobs.view(FontViewerActivity.class, file, "font/ttf").previewText);
	}

	/** A TrueType file with just the tables that name it: maxp (3 glyphs) and name (family and full name). */
	private static byte[] font(String family, String full) throws Exception {
		ByteBuffer font = ByteBuffer.allocate(150);
		font.putInt(0x00010000).putShort((short) 2).putShort((short) 0).putInt(0);
		font.putInt(0x6D617870).putInt(0).putInt(44).putInt(6);
		font.putInt(0x6E616D65).putInt(0).putInt(50).putInt(30 + 2 * (family.length() + full.length()));
		font.putInt(0x00005000).putShort((short) 3);
		font.putShort((short) 0).putShort((short) 2).putShort((short) 30);
		font.putShort((short) 3).putShort((short) 1).putShort((short) 0x0409).putShort((short) 1)
				.putShort((short) (2 * family.length())).putShort((short) 0);
		font.putShort((short) 3).putShort((short) 1).putShort((short) 0x0409).putShort((short) 4)
				.putShort((short) (2 * full.length())).putShort((short) (2 * family.length()));
		font.put((family + full).getBytes("UTF-16BE"));
		return Arrays.copyOf(font.array(), font.position());
	}
}
