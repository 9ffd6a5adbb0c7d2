package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import libs.BaseFileModel;
import libs.FileEntry7;
import libs.ThemeUtils;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The app starts: AppImpl comes up and the browse screen lists the folder that an intent opens,
 * until the signature check closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class BrowseActivityTest {
	@Test
	public void opensFolderFromIntentUntilSignatureCheck() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "Browse");
		dir.mkdirs();
		new FileOutputStream(new File(dir, "notes.txt")).close();
		new File(dir, "photos").mkdir();
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppImpl);
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		// No su and no native helper here: the settings switch that routes other paths through root goes off.
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent("com.fenbemex.ACTION_OPEN_FOLDER", Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
		ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class, intent).setup();
		BrowseActivity activity = controller.get();
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		FileJobs.until(100, () -> model.getCount() >= 2);
		assertFalse(activity.isFinishing());
		assertEquals(dir.getAbsolutePath(), model.path);
		ArrayList<String> names = new ArrayList<>();
		for (FileEntry7 entry : model.getItems()) {
			names.add(entry.getName());
		}
		assertTrue(names.toString(), names.contains("notes.txt") && names.contains("photos"));

		// The signing-certificate check runs 350 ms after the drawer is built; this build carries
		// none of the app's certificates, so it closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(activity.isFinishing());
	}

	/** The browse screen and the text editor paint the status and navigation bars over the window in the skin's bar tints. */
	@Test
	public void screensPaintSkinBarTints() throws Exception {
		ThemeUtils.properties.setProperty("tint_status_bar", "#FF336699");
		ThemeUtils.properties.setProperty("tint_navigation_bar", "#FF996633");
		try {
			File dir = new File(VolumeRegistry.getExternalPath(), "BarTints");
			File text = FileJobs.write(new File(dir, "bars.txt"), "bars");
			BaseActivity editor = FileJobs.view(TextEditorActivity.class, text, "text/plain");
			for (BaseActivity screen : new BaseActivity[] {FileJobs.openFolder(dir), editor}) {
				assertSame(screen.getWindow().getDecorView(), screen.topBar.getParent().getParent());
				assertSame(screen.topBar.getParent(), screen.bottomBar.getParent());
				assertEquals(ThemeUtils.getColor("TINT_STATUS_BAR", "#000000"), ((ColorDrawable) screen.topBar.getBackground()).getColor());
				assertEquals(ThemeUtils.getColor("TINT_NAVIGATION_BAR", "#000000"), ((ColorDrawable) screen.bottomBar.getBackground()).getColor());
			}
		} finally {
			ThemeUtils.properties.remove("tint_status_bar");
			ThemeUtils.properties.remove("tint_navigation_bar");
		}
	}
	/** A folder shortcut sent to the open browse screen opens that folder in a new tab; one for a folder a tab shows goes back to that tab. */
	@Test
	public void secondFolderIntentOpensNewTabOrItsTab() throws Exception {
		FileJobs.installFromStore();
		File first = new File(VolumeRegistry.getExternalPath(), "NewIntent/first");
		File second = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "NewIntent/second/s.txt"), "s").getParentFile();
		first.mkdirs();
		ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class, FileJobs.folderIntent(first)).setup();
		BrowseActivity activity = controller.get();
		FileJobs.until(100, () -> !activity.getCurrentGrid().getIAdapter().loading);
		controller.newIntent(FileJobs.folderIntent(second));
		FileJobs.until(100, () -> second.getPath().equals(activity.getCurrentGrid().getIAdapter().path) && activity.getCurrentGrid().getIAdapter().getCount() == 1);
		assertEquals(2, activity.pager.getCount());
		assertEquals("s.txt", activity.getCurrentGrid().getIAdapter().getItems().get(0).getName());
		controller.newIntent(FileJobs.folderIntent(first));
		FileJobs.until(100, () -> first.getPath().equals(activity.getCurrentGrid().getIAdapter().path));
		assertEquals(first.getPath(), activity.getCurrentGrid().getIAdapter().path);
		assertEquals(2, activity.pager.getCount());
	}

	/** The Back key opens the parent folder; at the top of the storage it asks for a second press, which closes the screen. */
	@Test
	public void backKeyGoesUpThenClosesOnSecondPressAtTop() throws Exception {
		FileJobs.installFromStore();
		File top = new File(VolumeRegistry.getExternalPath());
		File dir = new File(top, "BackKey");
		dir.mkdirs();
		BrowseActivity activity = FileJobs.openFolder(dir);
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		Runnable back = () -> {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		};
		back.run();
		FileJobs.until(100, () -> top.getPath().equals(model.path) && !model.loading);
		assertEquals(top.getPath(), model.path);
		back.run();
		FileJobs.frame();
		assertEquals(activity.getString(com.fenbemex.beta.R.string.exit_twice), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back.run();
		assertTrue(activity.isFinishing());
	}
}
