package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import libs.DuplicateFile;
import libs.DuplicateGroup;
import libs.DuplicateSearchRunnable;
import libs.SdFileSystem;
import libs.ShowMessageCallback;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class DuplicatesServiceTest {
	/** A duplicate search over selected files, run as the browse screen's dialog starts it, groups the two files of equal content in the duplicates service. */
	@Test
	public void findsFilesOfEqualContent() throws Exception {
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "Duplicates");
		dir.mkdirs();
		ArrayList items = new ArrayList();
		String[][] files = { { "a.txt", "same content" }, { "b.txt", "same content" }, { "c.txt", "other conten" } };
		for (String[] file : files) {
			FileJobs.write(new File(dir, file[0]), file[1]);
			items.add(SdFileSystem.fromFile(new File(dir, file[0])));
		}
		Intent open = new Intent("com.fenbemex.ACTION_OPEN_FOLDER", Uri.fromFile(dir)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, open).setup().get();
		// The system binds the app to its duplicates service.
		DuplicatesService service = Robolectric.buildService(DuplicatesService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DuplicatesService.class), service.onBind(null));

		new DuplicateSearchRunnable(dir.getPath(), items, false, 8192L, "MD5", 0L, Long.MAX_VALUE, "", false, false, false,
				new ShowMessageCallback(activity.drawer, "Duplicates"), false).run();
		DuplicateGroup search = null;
		for (int i = 0; i < 200 && (search == null || search.isAlive() || search.working); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			synchronized (DuplicatesService.threads) {
				search = DuplicatesService.threads.isEmpty() ? null : (DuplicateGroup) DuplicatesService.threads.values().iterator().next();
			}
		}
		assertNotNull("no search in the service", search);
		assertEquals(1, search.duplicateCount);
		assertEquals(1, search.hashGroups.size());
		StringBuilder names = new StringBuilder();
		for (Object file : (Set) search.hashGroups.values().iterator().next()) {
			names.append(new File(((DuplicateFile) file).path).getName()).append(' ');
		}
		assertEquals("a.txt b.txt ", names.toString());
	}
}
