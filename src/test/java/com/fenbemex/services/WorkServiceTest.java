package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.job.JobParameters;

import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;

import libs.TaskKey;
import libs.TaskScheduler;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		assertFalse(service.onStartJob(jobParameters(task.hash)));
		// Under Robolectric the task's broadcast also reaches each filter that the app registers
		// its receiver with, so several equal copies may run: wait until the file settles.
		File copy = FileJobs.await(new File(dst, "photo.txt"));
		for (int i = 0; i < 40 && !"nightly".equals(read(copy)); i++) {
			FileJobs.idle(50);
		}
		assertEquals("nightly", read(copy));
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
