package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import libs.FontInfo;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A font file opened with ACTION_VIEW is listed with the names read from its name table. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class FontViewerActivityTest {
	@Test
	public void listsViewedFont() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FontView");
		dir.mkdirs();
		File file = new File(dir, "sans.ttf");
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
		FileOutputStream out = new FileOutputStream(file);
		out.write(font.array(), 0, font.position());
		out.close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "font/ttf")
				.setClass(RuntimeEnvironment.getApplication(), FontViewerActivity.class);
		FontViewerActivity activity = Robolectric.buildActivity(FontViewerActivity.class, intent).setup().get();
		for (int i = 0; i < 100 && (activity.listView.getAdapter() == null || activity.listView.getAdapter().getCount() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, activity.listView.getAdapter().getCount());
		FontInfo info = activity.entries.get(0);
		assertEquals("Test Sans Bold", info.name);
		assertEquals("TEST SANS", info.family);
		assertEquals("(3)", info.count);
	}
}
