package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.File;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An image opened with ACTION_VIEW becomes a slide of the viewer, among the images of its folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ImageViewerActivityTest {
	@Test
	public void showsViewedImageAmongItsFolder() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "ImageView");
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0);
		for (String name : new String[] {"a.png", "b.png"}) {
			FileJobs.write(new File(dir, name), png);
		}
		FileJobs.write(new File(dir, "notes.txt"), "");
		ImageViewerActivity activity = FileJobs.view(ImageViewerActivity.class, new File(dir, "b.png"), "image/png");
		FileJobs.until(100, () -> activity.slider.getSliderCount() != 0);
		assertEquals(2, activity.slider.getSliderCount());
		assertEquals(1, activity.slider.getCurrentPosition());
		assertEquals("2/2", activity.detailsView.getText().toString());
	}
}
