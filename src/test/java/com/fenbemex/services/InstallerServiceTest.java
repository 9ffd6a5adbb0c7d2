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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import libs.FileEntry7;
import libs.PackageInstallerManager;
import libs.PackageUtils;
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
			FileJobs.frame();
			install.join(50);
		}
		assertTrue(installed.get());
	}

	/** A split-APK bundle goes to one session with its apks, the lone non-config apk named base.apk in front; the system's INVALID status ends the install as failed with its reason. */
	@Test
	public void bundleInstallFailsOnInvalidStatus() throws Exception {
		File bundle = FileJobs.zip(new File(Files.createTempDirectory("bundle").toFile(), "app.xapk"), new String[][] {
				{"manifest.json", "{}"}, {"config.arm64_v8a.apk", "PK damaged"}, {"com.example.app.apk", "PK damaged"}});
		List<String> reasons = new ArrayList<>();
		AtomicBoolean installed = new AtomicBoolean(true);
		Thread install = new Thread(() -> installed.set(PackageUtils.installAll(new HashSet<>(Collections.singleton(SdFileSystem.fromFile(bundle))),
				(code, message, file) -> reasons.add(code + " " + message))));
		install.start();
		PackageInstallerManager manager = PackageInstallerManager.getInstance();
		for (int i = 0; i < 300 && (manager.current == null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null); i++) {
			FileJobs.frame();
			Thread.sleep(50);
		}
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		List<String> names = new ArrayList<>();
		for (Object apk : manager.current.files) {
			names.add(((FileEntry7) apk).getName());
		}
		assertEquals(Arrays.asList("base.apk", "config.arm64_v8a.apk"), names);

		int session = (int) manager.sessionMap.keys[manager.sessionMap.size - 1];
		Robolectric.buildService(InstallerService.class, status(session, PackageInstaller.STATUS_FAILURE_INVALID)).create().startCommand(0, 1);
		for (int i = 0; i < 100 && install.isAlive(); i++) {
			FileJobs.frame();
			install.join(50);
		}
		assertFalse(installed.get());
		assertTrue(reasons.toString(), reasons.contains("2 One or more of the APKs was invalid!"));
	}

	private static Intent status(int session, int status) {
		return new Intent(RuntimeEnvironment.getApplication(), InstallerService.class).putExtra(PackageInstaller.EXTRA_SESSION_ID, session).putExtra(PackageInstaller.EXTRA_STATUS, status);
	}
}
