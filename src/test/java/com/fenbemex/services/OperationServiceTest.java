package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.beta.R;
import com.fenbemex.libs.MixBox;
import com.fenbemex.libs.MixBox$FileFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import libs.ActionNames;
import libs.ArchiveDialog;
import libs.ArchiveJob;
import libs.EncryptionChecker;
import libs.FileExistsDialog;
import libs.FileExistsTask;
import libs.FileEntry7;
import libs.ListenerHolder;
import libs.ManagedService;
import libs.MiXServiceConnection;
import libs.SpaceInfo;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class OperationServiceTest {
	/**
	 * The operation notification's buttons on a running copy (held while it lists its folder):
	 * pause/resume toggles the task and the button's label, stop aborts it.
	 */
	@Test
	@Config(shadows = HeldFolder.class)
	public void pausesResumesAndStopsTask() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "OperationPause");
		File held = FileJobs.write(new File(dir, "held/big.bin"), "data").getParentFile();
		File dst = new File(dir, "to");
		dst.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		ActionNames engine = bindService(app);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		HeldFolder.path = held.getPath();
		HeldFolder.latch = new CountDownLatch(1);
		try {
			HashSet items = new HashSet();
			items.add(EncryptionChecker.open(held.getPath(), null, true, true).findEntry(held.getPath()));
			ArchiveJob task = engine.findJob(engine.addTask(items, 1, null, null, false));
			engine.setTarget(task.id, dst.getPath(), 0L, EncryptionChecker.open(dst.getPath(), null, true, true), null, null, null, new Properties(), null);
			engine.startTask(task);
			FileJobs.until(200, () -> task.active && shadowOf(manager).getNotification(task.id) != null);

			send("action_thread_pause_resume", task.id);
			assertTrue(task.paused);
			assertEquals(app.getString(R.string.resume), String.valueOf(shadowOf(manager).getNotification(task.id).actions[0].title));
			send("action_thread_pause_resume", task.id);
			assertFalse(task.paused);
			assertEquals(app.getString(R.string.pause), String.valueOf(shadowOf(manager).getNotification(task.id).actions[0].title));
			send("action_thread_stop", task.id);
			assertTrue(task.aborted);
		} finally {
			HeldFolder.latch.countDown();
		}
	}

	/**
	 * Stop on a running ZIP pack of a folder (held while it lists it) and a file: the job ends at the file and
	 * leaves no part-written archive.
	 */
	@Test
	@Config(shadows = HeldFolder.class)
	public void stoppedPackLeavesNoArchive() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "OperationPackStop");
		File held = FileJobs.write(new File(dir, "held/big.bin"), "data").getParentFile();
		File note = FileJobs.write(new File(dir, "note.txt"), "note");
		File dst = new File(dir, "to");
		dst.mkdirs();
		ActionNames engine = bindService(RuntimeEnvironment.getApplication());
		HeldFolder.path = held.getPath();
		HeldFolder.latch = new CountDownLatch(1);
		ArchiveJob task;
		try {
			LinkedHashSet items = new LinkedHashSet();
			FileEntry7 folder = EncryptionChecker.open(held.getPath(), null, true, true).findEntry(held.getPath());
			items.add(folder);
			items.add(EncryptionChecker.open(note.getPath(), null, true, true).findEntry(note.getPath()));
			task = engine.findJob(engine.addTask(items, 6, null, null, false));
			engine.setTarget(task.id, dst.getPath(), 0L, EncryptionChecker.open(dst.getPath(), null, true, true), null, ArchiveDialog.buildOptions("zip", folder, null), null, new Properties(), null);
			engine.startTask(task);
			FileJobs.until(200, () -> task.active && new File(dst, "held.zip").exists());
			assertTrue(new File(dst, "held.zip").exists());
			send("action_thread_stop", task.id);
		} finally {
			HeldFolder.latch.countDown();
		}
		FileJobs.until(200, () -> !task.active && dst.list().length == 0);
		assertEquals(0, dst.list().length);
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

	/**
	 * A copy onto files that exist pauses under the "file exists" notification; its intent opens
	 * FileExistsDialog on the browse screen. Keep both, not remembered, copies the first file beside
	 * its twin and asks again about the second, where the user stops the copy.
	 */
	@Test
	public void copyOntoExistingFilesAsksInDialog() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "OperationExists");
		File a = FileJobs.write(new File(dir, "from/a.txt"), "new a");
		File b = FileJobs.write(new File(dir, "from/b.txt"), "new b");
		File dst = FileJobs.write(new File(dir, "to/a.txt"), "old a").getParentFile();
		FileJobs.write(new File(dst, "b.txt"), "old b");
		LinkedHashSet items = new LinkedHashSet();
		items.add(EncryptionChecker.open(a.getPath(), null, true, true).findEntry(a.getPath()));
		items.add(EncryptionChecker.open(b.getPath(), null, true, true).findEntry(b.getPath()));
		ActionNames engine = AppImpl.cacheManager;
		ArchiveJob job = engine.findJob(engine.addTask(items, 1, null, null, false));
		engine.setTarget(job.id, dst.getPath(), 0L, EncryptionChecker.open(dst.getPath(), null, true, true), null, null, null, new Properties(), null);
		job.phaseA = 1;
		engine.startTask(job);

		awaitAsked(job, "a.txt");
		FileJobs.tapNotification(job);
		FileJobs.until(200, () -> ShadowDialog.getLatestDialog() instanceof FileExistsDialog && ShadowDialog.getLatestDialog().isShowing());
		FileExistsDialog dialog = (FileExistsDialog) ShadowDialog.getLatestDialog();
		assertEquals("a.txt", String.valueOf(((TextView) dialog.findViewById(R.id.name_found)).getText()));
		assertEquals(View.VISIBLE, dialog.overwriteRow.getVisibility());
		assertFalse(dialog.rememberCheck.isChecked());
		dialog.keepBothRow.performClick();
		awaitAsked(job, "b.txt");
		send("action_thread_stop", job.id);
		FileJobs.until(200, () -> !job.active);

		java.util.List<String> names = new java.util.ArrayList<>(java.util.Arrays.asList(dst.list()));
		assertEquals(3, names.size());
		assertEquals("old a", new String(Files.readAllBytes(new File(dst, "a.txt").toPath()), "UTF-8"));
		assertEquals("old b", new String(Files.readAllBytes(new File(dst, "b.txt").toPath()), "UTF-8"));
		names.remove("a.txt");
		names.remove("b.txt");
		assertEquals("new a", new String(Files.readAllBytes(new File(dst, names.get(0)).toPath()), "UTF-8"));
	}

	/**
	 * A "file exists" question that comes while no browse screen is attached asks nothing: the task
	 * asking it ends, and the copy stays paused under its notification for a later tap.
	 */
	@Test
	public void fileExistsWithNoScreenLeavesCopyPaused() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "OperationExistsAway");
		File a = FileJobs.write(new File(dir, "from/a.txt"), "new a");
		File dst = FileJobs.write(new File(dir, "to/a.txt"), "old a").getParentFile();
		HashSet items = new HashSet();
		items.add(EncryptionChecker.open(a.getPath(), null, true, true).findEntry(a.getPath()));
		ActionNames engine = AppImpl.cacheManager;
		ArchiveJob job = engine.findJob(engine.addTask(items, 1, null, null, false));
		engine.setTarget(job.id, dst.getPath(), 0L, EncryptionChecker.open(dst.getPath(), null, true, true), null, null, null, new Properties(), null);
		job.phaseA = 1;
		engine.startTask(job);
		awaitAsked(job, "a.txt");

		// As a closed browse screen leaves it.
		((ListenerHolder) engine.listener).attach(null);
		Thread asking = new Thread(new FileExistsTask(engine, job.id, a.getPath(), new File(dst, "a.txt").getPath(), new Handler(Looper.getMainLooper())));
		asking.start();
		FileJobs.until(100, () -> !asking.isAlive());
		assertFalse(asking.isAlive());
		awaitAsked(job, "a.txt");
		send("action_thread_stop", job.id);
		FileJobs.until(200, () -> !job.active);
		assertEquals("old a", new String(Files.readAllBytes(new File(dst, "a.txt").toPath()), "UTF-8"));
	}

	/** The finished notice of a one-file copy, tapped, opens the browse screen on the folder the copy went to. */
	@Test
	public void finishedNoticeOpensCopiedFilesFolder() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "OperationDone");
		File src = FileJobs.write(new File(dir, "from/done.txt"), "done");
		File dst = FileJobs.write(new File(dir, "to/other.txt"), "other").getParentFile();
		Application app = RuntimeEnvironment.getApplication();
		ActionNames engine = bindService(app);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		String finished = app.getString(R.string.operation_finished);
		HashSet items = new HashSet();
		items.add(EncryptionChecker.open(src.getPath(), null, true, true).findEntry(src.getPath()));
		ArchiveJob job = engine.findJob(engine.addTask(items, 1, null, null, false));
		engine.setTarget(job.id, dst.getPath(), 0L, EncryptionChecker.open(dst.getPath(), null, true, true), null, null, null, new Properties(), null);
		engine.startTask(job);
		BooleanSupplier done = () -> shadowOf(manager).getNotification(job.id) != null
				&& finished.equals(String.valueOf(shadowOf(manager).getNotification(job.id).extras.getCharSequence(Notification.EXTRA_TITLE)));
		FileJobs.until(200, done);
		assertTrue(done.getAsBoolean());

		Intent tap = shadowOf(shadowOf(manager).getNotification(job.id).contentIntent).getSavedIntent();
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, tap).setup().get();
		FileJobs.until(100, () -> dst.getPath().equals(browse.getCurrentGrid().getIAdapter().path) && !browse.getCurrentGrid().getIAdapter().loading);
		assertEquals(dst.getPath(), browse.getCurrentGrid().getIAdapter().path);
	}

	/** Starts OperationService and binds the file-job engine to it, as the app does for a job; gives the engine. */
	private static ActionNames bindService(Application app) throws InterruptedException {
		OperationService service = Robolectric.buildService(OperationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OperationService.class), service.onBind(null));
		ActionNames engine = AppImpl.cacheManager;
		ManagedService.startWithExtras(OperationService.class, null, (MiXServiceConnection) engine.dispatcher);
		FileJobs.until(100, () -> ((MiXServiceConnection) engine.dispatcher).isConnected());
		return engine;
	}

	/** Waits until the job is paused under the "file exists" notification about the named file. */
	private static void awaitAsked(ArchiveJob job, String name) throws InterruptedException {
		String exists = RuntimeEnvironment.getApplication().getString(R.string.file_exists);
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		BooleanSupplier asked = () -> {
			Notification shown = shadowOf(manager).getNotification(job.id);
			return job.paused && shown != null && exists.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))
					&& shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("thread_src").endsWith("/" + name);
		};
		FileJobs.until(200, asked);
		assertTrue(asked.getAsBoolean());
	}

	private static void send(String action, int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationService.class).setAction(action).putExtra("thread_id", id);
		Robolectric.buildService(OperationService.class, intent).create().startCommand(0, 1);
	}

	/** Local folders as ShadowMixBox lists them, but the listing of path waits until latch opens. */
	@Implements(MixBox.class)
	public static class HeldFolder extends ShadowMixBox {
		static String path;
		static CountDownLatch latch;

		@Implementation
		protected static void ls(String folder, MixBox$FileFilter filter, boolean showHidden, boolean followLinks) {
			if (folder.equals(path)) {
				try {
					latch.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			ShadowMixBox.ls(folder, filter, showHidden, followLinks);
		}
	}
}
