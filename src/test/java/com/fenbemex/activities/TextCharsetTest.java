package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import libs.Charsets;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The text editor's automatic charset: the first bytes of a file choose how it is read. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class TextCharsetTest {
	/** Opens the bytes as a text file and returns the editor once it holds text. */
	private static TextEditorActivity open(String name, byte[] data) throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "TextCharsetAuto/" + name), data);
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		return activity;
	}

	/** A UTF-16LE byte order mark and UTF-8 accents are read as such; Latin-1 bytes keep the default charset. */
	@Test
	public void autoCharsetFollowsFileBytes() throws Exception {
		ByteArrayOutputStream utf16 = new ByteArrayOutputStream();
		utf16.write(new byte[] {(byte) 0xFF, (byte) 0xFE});
		utf16.write("h\u00e9llo w\u00f6rld".getBytes(StandardCharsets.UTF_16LE));
		TextEditorActivity activity = open("utf16.txt", utf16.toByteArray());
		assertEquals("UTF-16LE", activity.currentEditor.charset.name());
		assertEquals("h\u00e9llo w\u00f6rld", activity.currentEditor.getText().toString().replace("\ufeff", ""));

		activity = open("utf8.txt", "caf\u00e9 \u20ac".getBytes(StandardCharsets.UTF_8));
		assertEquals("UTF-8", activity.currentEditor.charset.name());
		assertEquals("caf\u00e9 \u20ac", activity.currentEditor.getText().toString());

		// 0xE9 followed by a space is no UTF-8 sequence: the default charset stays.
		activity = open("latin1.txt", "caf\u00e9 au lait".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(Charsets.defaultCharset, activity.currentEditor.charset);
	}
}
