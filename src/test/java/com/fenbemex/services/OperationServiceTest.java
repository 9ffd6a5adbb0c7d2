package com.fenbemex.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.util.HashSet;

import libs.ArchiveJob;
import libs.EncryptionChecker;
import libs.FileEntry7;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class OperationServiceTest {
	/** The operation notification's buttons: pause/resume toggles a task, stop aborts it. */
	@Test
	public void pausesResumesAndStopsTask() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Operation/big.bin"), "data");
		HashSet items = new HashSet();
		items.add(FileEntry7.create(file.getPath(), "", EncryptionChecker.get(file.getPath()), false));
		int id = AppImpl.cacheManager.addTask(items, 1, null, null, false);
		ArchiveJob task = AppImpl.cacheManager.findJob(id);

		send("action_thread_pause_resume", id);
		assertTrue(task.paused);
		send("action_thread_pause_resume", id);
		assertFalse(task.paused);
		send("action_thread_stop", id);
		assertTrue(task.aborted);
	}

	private static void send(String action, int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationService.class).setAction(action).putExtra("thread_id", id);
		Robolectric.buildService(OperationService.class, intent).create().startCommand(0, 1);
	}
}
