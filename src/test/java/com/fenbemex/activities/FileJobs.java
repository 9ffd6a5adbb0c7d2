package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import libs.AppUtils4;
import libs.ArchiveJob;
import libs.BaseFileModel;
import libs.FileEntry7;
import libs.Registry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the file-task tests: an install from a trusted store, test files, the main
 * looper, and a share that the browse screen turns into a task.
 */
public final class FileJobs {
	public static final String STORE = "com.android.vending";

	/**
	 * File operations run only for an app installed from a store on the trusted list (ArchiveJob):
	 * the test installs the app from one. No su and no native helper here: root stays off.
	 */
	public static void installFromStore() {
		Application app = RuntimeEnvironment.getApplication();
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), STORE);
		if (!AppUtils4.pendingItems.contains(STORE)) {
			AppUtils4.pendingItems.add(STORE);
		}
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);
	}

	public static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** Lets ms of the main looper's clock pass, with real pauses for the worker threads. */
	public static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits up to 5 s of real time, the looper's clock standing still, until the file exists. */
	public static File await(File file) throws InterruptedException {
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return file;
	}

	/** The queued task that holds the file at path, or null. */
	public static ArchiveJob findTask(String path) {
		List jobs = (List) ((Registry) AppImpl.cacheManager.registry).pending;
		synchronized (jobs) {
			for (Object o : jobs) {
				for (Object item : ((ArchiveJob) o).items) {
					if (path.equals(((FileEntry7) item).path)) {
						return (ArchiveJob) o;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Starts the share target with the intent and then the browse screen that it hands the
	 * request to; returns the task that the browse screen queues for the file at path.
	 */
	public static ArchiveJob share(Class<? extends Activity> target, Intent intent, File file) throws Exception {
		Activity started = Robolectric.buildActivity(target, intent).setup().get();
		assertEquals(true, started.isFinishing());
		Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
		Robolectric.buildActivity(BrowseActivity.class, browse).setup();
		for (int i = 0; i < 60; i++) {
			idle(50);
			ArchiveJob job = findTask(file.getPath());
			if (job != null) {
				return job;
			}
		}
		fail("no task for " + file);
		return null;
	}

	/**
	 * Opens the browse screen on the folder and waits until it is listed, as the user goes to
	 * where a task is pasted; the looper's clock stands still meanwhile.
	 */
	public static BrowseActivity openFolder(File dir) throws InterruptedException {
		Intent intent = new Intent("com.fenbemex.ACTION_OPEN_FOLDER", Uri.fromFile(dir)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		for (int i = 0; i < 100 && (model.loading || model.getFileSystem() == null); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(dir.getPath(), model.path);
		return activity;
	}
}
