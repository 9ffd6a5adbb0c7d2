package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import libs.BaseFileModel;
import libs.FileEntry7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the folder named by -Dfolder (README: Start): prints what the browse screen
 * lists and saves a picture of its window to the PNG file named by -Dpng. Not part of the normal
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class StartApp {
	@Test
	public void start() throws Exception {
		File dir = new File(System.getProperty("folder", ".")).getCanonicalFile();
		File png = new File(System.getProperty("png", "browse.png")).getAbsoluteFile();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent("com.fenbemex.ACTION_OPEN_FOLDER", Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		String[] children = dir.list();
		int expected = children == null ? 0 : children.length;
		for (int i = 0; i < 200 && (model.loading || model.getCount() < expected); i++) {
			Thread.sleep(50);
			FileJobs.frame();
		}

		// Lets the rows lay out and their fade-in animations run, a frame at a time (the signature check closes the
		// unsigned build at 350 ms).
		for (int i = 0; i < 200; i++) {
			FileJobs.frame();
		}
		ArrayList<FileEntry7> items;
		synchronized (model) {
			items = new ArrayList<>(model.getItems());
		}
		System.out.println("Browse: " + model.path);
		for (FileEntry7 entry : items) {
			System.out.println((entry.isDir ? "  [dir]  " : "  " + entry.size + "\t") + entry.getName());
		}
		assertEquals("entries listed", expected, items.size());
		View window = activity.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
		window.layout(0, 0, window.getWidth(), window.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png);
		assertTrue("rows laid out", expected == 0 || activity.getCurrentGrid().getChildCount() > 0);
		for (int i = 0; i < activity.getCurrentGrid().getChildCount(); i++) {
			assertEquals("row " + i + " shown", 1f, activity.getCurrentGrid().getChildAt(i).getAlpha(), 0f);
		}
	}
}
