package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import libs.IoUtils;
import libs.Registry;
import libs.TaskKey;
import libs.TaskScheduler;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class WorkServiceTest {
	/** A saved task's job, started by JobScheduler, runs the task: here its copy into the destination. */
	@Test
	public void scheduledJobRunsSavedTask() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "WorkJob");
		File src = FileJobs.write(new File(dir, "photo.txt"), "nightly");
		File dst = new File(dir, "backup");
		dst.mkdirs();
		ArrayList<String> sources = new ArrayList<>();
		sources.add(src.getPath());
		// As the task editor saves it (TaskSaveListener): an hour from now, copy, overwrite.
		TaskKey task = new TaskKey(System.currentTimeMillis() + 3600000L, 0L, 0L, "COPY", src.getPath(), sources, dst.getPath(),
				"OVERWRITE", false, false, false, null, null, "", "Nightly", 0);
		TaskScheduler.update(task, false);

		WorkService service = Robolectric.buildService(WorkService.class).create().get();
		// The job is held open while its work runs, and finished once it has run.
		assertTrue(service.onStartJob(jobParameters(task.hash)));
		// Under Robolectric the task's broadcast also reaches each filter that the app registers
		// its receiver with, so several equal copies may run: wait until they have ended and the file settles.
		File copy = FileJobs.await(new File(dst, "photo.txt"));
		Registry jobs = (Registry) AppImpl.cacheManager.registry;
		for (int i = 0; i < 100 && (jobs.activeCount() > 0 || !"nightly".equals(read(copy))); i++) {
			FileJobs.idle(50);
		}
		assertEquals("nightly", read(copy));
		FileJobs.until(100, () -> Shadows.shadowOf(service).getIsJobFinished());
		assertTrue(Shadows.shadowOf(service).getIsJobFinished());
	}

	/** A saved ARCHIVE task of type ZIP, broadcast to the app's receiver, packs its files into one ZIP archive in the destination. */
	@Test
	public void archiveTaskPacksFilesIntoZip() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "WorkArchiveTask");
		File src = FileJobs.write(new File(dir, "photo.txt"), "nightly");
		File dst = new File(dir, "packed");
		dst.mkdirs();
		ArrayList<String> sources = new ArrayList<>();
		sources.add(src.getPath());
		// As the task editor saves it: the archive type combo's "zip" and an empty key.
		TaskKey task = new TaskKey(System.currentTimeMillis() + 3600000L, 0L, 0L, "ARCHIVE", src.getPath(), sources, dst.getPath(),
				"OVERWRITE", false, false, false, "zip", "", "", "NightlyZip", 0);
		new com.fenbemex.BroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), TaskScheduler.buildTaskIntent(task.name, task.sources,
				task.source, task.target, task.regex, task.timeBefore, task.flagB, task.charging, task.extra1, task.extra2, task.ver, task.afterTask, task.hash, task.title));
		FileJobs.until(200, () -> "nightly".equals(zipped(dst, "photo.txt")));
		assertEquals(1, dst.list().length);
		assertEquals("photo.zip", dst.list()[0]);
		assertEquals("nightly", zipped(dst, "photo.txt"));
	}

	/** The text of entry in the one ZIP file in dir, null while there is none or it can't be read yet. */
	private static String zipped(File dir, String entry) {
		File[] files = dir.listFiles();
		if (files == null || files.length != 1) {
			return null;
		}
		try (ZipFile zip = new ZipFile(files[0])) {
			ZipEntry found = zip.getEntry(entry);
			return found == null ? null : new String(IoUtils.readAllBytes(zip.getInputStream(found)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** A repeating task that its job has started is set again one interval after its trigger time, under a new job. */
	@Test
	public void startedJobSchedulesRepeatingTaskAgain() throws Exception {
		FileJobs.installFromStore();
		File src = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "WorkRepeat/log.txt"), "daily");
		ArrayList<String> sources = new ArrayList<>();
		sources.add(src.getPath());
		long trigger = System.currentTimeMillis() + 3600000L;
		TaskKey task = new TaskKey(trigger, 0L, 86400000L, "DELETE", src.getPath(), sources, null,
				null, false, false, false, null, null, "", "DailyRepeat", 0);
		TaskScheduler.update(task, false);
		JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertNotNull(jobs.getPendingJob(task.hash));

		WorkService service = Robolectric.buildService(WorkService.class).create().get();
		service.onStartJob(jobParameters(task.hash));
		TaskKey next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			FileJobs.idle(50);
			for (TaskKey saved : new ArrayList<>(TaskScheduler.loadTasks())) {
				if ("DailyRepeat".equals(saved.title) && saved.hash != task.hash) {
					next = saved;
				}
			}
		}
		assertNotNull(next);
		assertEquals(trigger + 86400000L, next.taskId);
		assertNull(jobs.getPendingJob(task.hash));
		assertNotNull(jobs.getPendingJob(next.hash));
		TaskScheduler.update(next, true);
	}

	/**
	 * A repeating task whose trigger time passed while the app was not running (its job lost, as on
	 * a restart) is set again at its next time once the browse screen has started.
	 */
	@Test
	public void browseStartSchedulesMissedTaskAgain() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "WorkMissed");
		File src = FileJobs.write(new File(dir, "old.txt"), "old");
		ArrayList<String> sources = new ArrayList<>();
		sources.add(src.getPath());
		long day = 86400000L;
		long trigger = System.currentTimeMillis() - 3 * day + 3600000L;
		TaskKey task = new TaskKey(trigger, 0L, day, "DELETE", src.getPath(), sources, null,
				null, false, false, false, null, null, "", "MissedDaily", 0);
		ArrayList<TaskKey> saved = new ArrayList<>(TaskScheduler.loadTasks());
		saved.add(task);
		TaskScheduler.saveTasks(saved);
		JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertNull(jobs.getPendingJob(task.hash));

		FileJobs.openFolder(dir);
		TaskKey next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			FileJobs.idle(50);
			for (TaskKey t : new ArrayList<>(TaskScheduler.loadTasks())) {
				if ("MissedDaily".equals(t.title) && t.hash != task.hash) {
					next = t;
				}
			}
		}
		assertNotNull(next);
		assertEquals(trigger + 3 * day, next.taskId);
		assertNotNull(jobs.getPendingJob(next.hash));
		TaskScheduler.update(next, true);
	}

	/** JobParameters has no public constructor: the framework's field-by-field one (not the Parcel one), with the job id set. */
	private static JobParameters jobParameters(int jobId) throws Exception {
		Constructor<?> constructor = null;
		for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
			if (constructor == null || c.getParameterCount() > constructor.getParameterCount()) {
				constructor = c;
			}
		}
		Class<?>[] types = constructor.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = types[i] == int.class ? (Object) 0 : types[i] == boolean.class ? (Object) false : types[i] == long.class ? (Object) 0L : null;
		}
		constructor.setAccessible(true);
		JobParameters params = (JobParameters) constructor.newInstance(args);
		ReflectionHelpers.setField(params, "jobId", jobId);
		return params;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
