package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenbemex.beta.R;

import java.io.File;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ShortcutActivityTest {
	/** A file shortcut opens its file on the browse screen; one whose file is gone opens nothing and says so. */
	@Test
	public void opensFileOfShortcutUnlessGone() throws Exception {
		FileJobs.installFromStore();
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Shortcut/plan.txt"), "plan");
		Intent shortcut = new Intent("com.fenbemex.ACTION_OPEN_SHORTCUT", Uri.fromFile(file));
		ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup().get();
		for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
			FileJobs.idle(50);
		}
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), open.getData());

		Intent gone = new Intent("com.fenbemex.ACTION_OPEN_SHORTCUT", Uri.fromFile(new File(file.getParent(), "gone.txt")));
		activity = Robolectric.buildActivity(ShortcutActivity.class, gone).setup().get();
		for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
			FileJobs.idle(50);
		}
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_exists), ShadowToast.getTextOfLatestToast());
	}
}
