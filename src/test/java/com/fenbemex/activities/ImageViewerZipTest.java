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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

	/** The page a ZIP was left at is kept for that ZIP alone: it opens there again, another ZIP opens at its first image. */
	@Test
	public void leftPageIsKeptPerZip() throws Exception {
		File first = pictures("ImageZipPage/first.zip");
		File second = pictures("ImageZipPage/second.zip");
		ActivityController<ImageViewerActivity> viewing = Robolectric.buildActivity(ImageViewerActivity.class, FileJobs.viewIntent(ImageViewerActivity.class, first, "application/zip")).setup();
		FileJobs.until(100, () -> viewing.get().slider.getSliderCount() != 0);
		viewing.get().slider.next();
		FileJobs.until(100, () -> viewing.get().slider.getCurrentPosition() == 1);
		viewing.pause().stop().destroy();

		assertEquals(0, position(second));
		assertEquals(1, position(first));
	}

	/** A ZIP left after going back to its first image opens there again, not at the page it was left at before. */
	@Test
	public void returnToFirstPageIsKept() throws Exception {
		File zip = pictures("ImageZipBack/pics.zip");
		for (int page : new int[] {1, 0}) {
			ActivityController<ImageViewerActivity> viewing = Robolectric.buildActivity(ImageViewerActivity.class, FileJobs.viewIntent(ImageViewerActivity.class, zip, "application/zip")).setup();
			FileJobs.until(100, () -> viewing.get().slider.getSliderCount() != 0 && viewing.get().slider.getCurrentPosition() == 1 - page);
			viewing.get().slider.next();
			FileJobs.until(100, () -> viewing.get().slider.getCurrentPosition() == page);
			viewing.pause().stop().destroy();
		}
		assertEquals(0, position(zip));
	}

	/** Writes a ZIP of two images. */
	private static File pictures(String path) throws Exception {
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0);
		File zip = new File(VolumeRegistry.getExternalPath(), path);
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"a.png", "b.png"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(png);
				out.closeEntry();
			}
		}
		return zip;
	}

	/** Opens the ZIP in the viewer and returns the slide it starts at. */
	private static int position(File zip) throws Exception {
		ImageViewerActivity activity = FileJobs.view(ImageViewerActivity.class, zip, "application/zip");
		FileJobs.until(100, () -> activity.slider.getSliderCount() != 0);
		FileJobs.idle(100);
		return activity.slider.getCurrentPosition();
	}
}
