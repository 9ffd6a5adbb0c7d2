package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The image viewer's slides when the app hands it a list of files rather than one image of a folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ImageViewerListsTest {
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0);

	/** Files handed as the app's URI list show just the images among them, not the rest of their folder. */
	@Test
	public void showsHandedImagesOnly() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "ImageList");
		ArrayList<String> uris = new ArrayList<>();
		for (String name : new String[] {"a.png", "b.png", "c.png", "notes.txt"}) {
			File file = FileJobs.write(new File(dir, name), name.endsWith(".png") ? PNG : "text".getBytes("UTF-8"));
			if (!name.equals("b.png")) {
				uris.add(Uri.fromFile(file).toString());
			}
		}
		Intent intent = FileJobs.viewIntent(ImageViewerActivity.class, new File(dir, "a.png"), "image/png").putStringArrayListExtra("mix.intent.uris", uris);
		ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		FileJobs.until(100, () -> activity.slider.getSliderCount() != 0);
		assertEquals(2, activity.slider.getSliderCount());
		assertEquals("1/2", activity.detailsView.getText().toString());
	}
}
