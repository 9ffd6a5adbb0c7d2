package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.beta.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;

import libs.ActionNames;
import libs.ArchiveJob;
import libs.EncryptionChecker;
import libs.FileEntry7;
import libs.SpaceInfo;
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

	/**
	 * A copy into a folder without room for it pauses under the "not enough free space" notification;
	 * once room is made, that notification's resume button lets the copy finish.
	 */
	@Test
	public void copyWithoutRoomWaitsForResume() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "OperationNoSpace");
		File src = FileJobs.write(new File(dir, "from/big.bin"), "data");
		File dst = new File(dir, "to");
		dst.mkdirs();
		// the volume's space figures, as the app keeps them for 500 ms: 1 byte free
		VolumeRegistry.spaceInfo = new SpaceInfo(1000L, 1L);
		VolumeRegistry.cachedTitle = VolumeRegistry.getExternalPath();
		VolumeRegistry.lastScan = System.currentTimeMillis() + 60_000L;
		String noSpace = RuntimeEnvironment.getApplication().getString(R.string.not_enough_free_space);
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		ArchiveJob job;
		try {
			LinkedHashSet items = new LinkedHashSet();
			items.add(EncryptionChecker.open(src.getPath(), null, true, true).findEntry(src.getPath()));
			ActionNames engine = AppImpl.cacheManager;
			job = engine.findJob(engine.addTask(items, 1, null, null, false));
			engine.setTarget(job.id, dst.getPath(), 0L, EncryptionChecker.open(dst.getPath(), null, true, true), null, null, null, new Properties(), null);
			engine.startTask(job);
			FileJobs.until(200, () -> job.paused && shadowOf(manager).getNotification(job.id) != null
					&& noSpace.equals(String.valueOf(shadowOf(manager).getNotification(job.id).extras.getCharSequence(Notification.EXTRA_TITLE))));
		} finally {
			VolumeRegistry.spaceInfo = null;
			VolumeRegistry.cachedTitle = null;
		}
		Notification shown = shadowOf(manager).getNotification(job.id);
		assertNotNull(shown);
		assertEquals(noSpace, String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertTrue(job.paused && job.active);
		assertFalse(new File(dst, "big.bin").exists());

		Intent resume = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
		Robolectric.buildService(OperationService.class, resume).create().startCommand(0, 1);
		FileJobs.until(200, () -> !job.active);
		assertEquals("data", new String(Files.readAllBytes(new File(dst, "big.bin").toPath()), "UTF-8"));
	}

	private static void send(String action, int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationService.class).setAction(action).putExtra("thread_id", id);
		Robolectric.buildService(OperationService.class, intent).create().startCommand(0, 1);
	}
}
