package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The image viewer opened on a ZIP shows the images inside it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ImageViewerZipTest {
	/** The ZIP itself opens as its root folder: the images in it are the slides, the first one shown. */
	@Test
	public void showsImagesOfOpenedZip() throws Exception {
		File zip = new File(VolumeRegistry.getExternalPath(), "ImageZip/pics.zip");
		zip.getParentFile().mkdirs();
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"a.png", "b.png", "notes.txt"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(png);
				out.closeEntry();
			}
		}
		ImageViewerActivity activity = FileJobs.view(ImageViewerActivity.class, zip, "application/zip");
		FileJobs.until(100, () -> activity.slider.getSliderCount() != 0);
		assertEquals(2, activity.slider.getSliderCount());
		assertEquals("1/2", activity.detailsView.getText().toString());
	}
}
