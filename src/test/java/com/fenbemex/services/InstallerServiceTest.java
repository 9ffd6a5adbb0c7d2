package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.InstallerActivity;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import libs.FileEntry7;
import libs.PackageInstallerManager;
import libs.SdFileSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class InstallerServiceTest {
	/** An apk install through the system installer: the session's status reaches the installer service, which shows the system's confirmation when asked and ends the install as done on success. */
	@Test
	public void installsApkThroughSessionAndConfirmation() throws Exception {
		File apk = new File(Files.createTempDirectory("install").toFile(), "app.apk");
		FileJobs.write(apk, new byte[] { 'P', 'K', 3, 4 });
		final FileEntry7 entry = SdFileSystem.fromFile(apk);
		final AtomicBoolean installed = new AtomicBoolean();
		Thread install = new Thread(() -> installed.set(PackageInstallerManager.getInstance().installEntries(entry, Collections.singletonList(entry))));
		install.start();
		// The session is committed (the system reports its outcome to the installer service).
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals(InstallerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		PackageInstallerManager manager = PackageInstallerManager.getInstance();
		int session = (int) manager.sessionMap.keys[manager.sessionMap.size - 1];

		// The system asks the user first: the service opens the confirmation it is handed.
		Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
		Robolectric.buildService(InstallerService.class, status(session, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm)).create().startCommand(0, 1);
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InstallerActivity.class.getName(), screen.getComponent().getClassName());
		ActivityController<InstallerActivity> shown = Robolectric.buildActivity(InstallerActivity.class, screen).create();
		assertEquals(confirm.getAction(), shadowOf(shown.get()).getNextStartedActivity().getAction());
		assertTrue(shown.get().isFinishing());
		assertFalse(installed.get());

		// Then its success: the install ends as done.
		Robolectric.buildService(InstallerService.class, status(session, PackageInstaller.STATUS_SUCCESS).putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.app")).create().startCommand(0, 2);
		for (int i = 0; i < 100 && install.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			install.join(50);
		}
		assertTrue(installed.get());
	}

	private static Intent status(int session, int status) {
		return new Intent(RuntimeEnvironment.getApplication(), InstallerService.class).putExtra(PackageInstaller.EXTRA_SESSION_ID, session).putExtra(PackageInstaller.EXTRA_STATUS, status);
	}
}
