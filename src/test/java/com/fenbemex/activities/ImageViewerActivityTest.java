package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An image opened with ACTION_VIEW becomes a slide of the viewer, among the images of its folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ImageViewerActivityTest {
	@Test
	public void showsViewedImageAmongItsFolder() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "ImageView");
		dir.mkdirs();
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0);
		for (String name : new String[] {"a.png", "b.png"}) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(png);
			out.close();
		}
		new FileOutputStream(new File(dir, "notes.txt")).close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(dir, "b.png")), "image/png")
				.setClass(RuntimeEnvironment.getApplication(), ImageViewerActivity.class);
		ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		for (int i = 0; i < 100 && activity.slider.getSliderCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, activity.slider.getSliderCount());
		assertEquals(1, activity.slider.getCurrentPosition());
		assertEquals("2/2", activity.detailsView.getText().toString());
	}
}
