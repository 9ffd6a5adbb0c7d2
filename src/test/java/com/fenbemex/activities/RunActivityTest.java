package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenbemex.services.FTPServerService;
import com.fenbemex.services.HTTPServerService;

import java.io.File;
import java.nio.file.Files;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class RunActivityTest {
	/** com.fenbemex.ACTION_TASK (a task's shortcut or alarm) runs the task's file operation: here a copy into its destination. */
	@Test
	public void taskIntentCopiesSourceIntoDestination() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "RunTask");
		File src = FileJobs.write(new File(dir, "daily.log"), "log line");
		File dst = new File(dir, "backup");
		dst.mkdirs();

		Intent task = new Intent("com.fenbemex.ACTION_TASK").putExtra("task", "COPY").putExtra("title", "Backup")
				.putExtra("src", Uri.fromFile(src).toString()).putExtra("dst", Uri.fromFile(dst).toString()).putExtra("mode", "OVERWRITE");
		RunActivity activity = Robolectric.buildActivity(RunActivity.class, task).setup().get();
		assertTrue(activity.isFinishing());
		File copy = FileJobs.await(new File(dst, "daily.log"));
		for (int i = 0; i < 40 && copy.length() < 8; i++) {
			FileJobs.idle(50);
		}
		assertEquals("log line", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
	}

	/** com.fenbemex.ACTION_SERVER (a server switch's shortcut) starts the server it names, on the folder it names. */
	@Test
	public void serverIntentStartsNamedServer() {
		Intent on = new Intent("com.fenbemex.ACTION_SERVER").putExtra("type", "ftp").putExtra("on", "true").putExtra("path", "Music/Rock");
		Robolectric.buildActivity(RunActivity.class, on).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FTPServerService.class.getName(), started.getComponent().getClassName());
		assertEquals("/Music/Rock", started.getStringExtra("path"));
	}

	/** The app's web link https://files.example/app/{server}/trigger/{path} switches that server on for the path. */
	@Test
	public void deepLinkTriggersServer() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example/app/http/trigger/DCIM/Camera"));
		Robolectric.buildActivity(RunActivity.class, link).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(HTTPServerService.class.getName(), started.getComponent().getClassName());
		assertEquals("/DCIM/Camera", started.getStringExtra("path"));
	}
}
