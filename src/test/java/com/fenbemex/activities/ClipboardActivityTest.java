package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ClipboardActivityTest {
	/** The "Clipboard" share target puts the shared file's address on the clipboard and closes. */
	@Test
	public void sharedFileGoesOnClipboard() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Clip/photo.jpg"), "jpeg");
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType("image/jpeg");
		ClipboardActivity activity = Robolectric.buildActivity(ClipboardActivity.class, share).setup().get();
		assertTrue(activity.isFinishing());

		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		for (int i = 0; i < 40 && !clipboard.hasPrimaryClip(); i++) {
			FileJobs.idle(50);
		}
		assertEquals(Uri.fromFile(file).toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
