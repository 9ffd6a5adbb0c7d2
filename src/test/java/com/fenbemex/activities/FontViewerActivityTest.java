package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import libs.FontInfo;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A font file opened with ACTION_VIEW is listed with the names read from its name table. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class FontViewerActivityTest {
	@Test
	public void listsViewedFont() throws Exception {
		// A TrueType file with just the tables that name it: maxp (3 glyphs) and name (family and full name).
		String family = "Test Sans", full = "Test Sans Bold";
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
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "FontView/sans.ttf"), Arrays.copyOf(font.array(), font.position()));
		FontViewerActivity activity = FileJobs.view(FontViewerActivity.class, file, "font/ttf");
		FileJobs.until(100, () -> activity.listView.getAdapter() != null && activity.listView.getAdapter().getCount() != 0);
		assertEquals(1, activity.listView.getAdapter().getCount());
		FontInfo info = activity.entries.get(0);
		assertEquals("Test Sans Bold", info.name);
		assertEquals("TEST SANS", info.family);
		assertEquals("(3)", info.count);
	}
}
