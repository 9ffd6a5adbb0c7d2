package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenbemex.AppImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import libs.AppUtils4;
import libs.FileEntry9;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class PermissionRequestTest {
	/** Missing storage, notification and (a server on this network) network rights are asked for; a denial names them in a dialog whose "remember" silences it. */
	@Test
	public void asksForMissingPermissionsAndNamesDenied() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "PermissionAsk");
		dir.mkdirs();
		FileJobs.agree();
		AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, "smb://127.0.0.1:1", "on this network", "user", "pw", "", 0));
		boolean ready = AppUtils4.ready;
		AppUtils4.ready = false;
		BaseActivity.permissionRequested = false;
		BrowseActivity activity;
		try {
			activity = FileJobs.openFolder(dir);
		} finally {
			AppUtils4.ready = ready;
			AppImpl.zipHelper.removeUri("smb://127.0.0.1:1", 14, false);
		}
		PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertNotNull(asked);
		assertEquals(113, asked.requestCode);
		List<String> names = Arrays.asList(asked.requestedPermissions);
		assertTrue(names.toString(), names.contains("android.permission.WRITE_EXTERNAL_STORAGE") && names.contains("android.permission.READ_EXTERNAL_STORAGE")
				&& names.contains("android.permission.POST_NOTIFICATIONS")
				&& (names.contains("android.permission.NEARBY_WIFI_DEVICES") || names.contains("android.permission.ACCESS_LOCAL_NETWORK")));
		assertTrue(BaseActivity.permissionRequested);

		int[] denied = new int[asked.requestedPermissions.length];
		Arrays.fill(denied, -1);
		activity.onRequestPermissionsResult(113, asked.requestedPermissions, denied);
		assertFalse(BaseActivity.permissionRequested);
		FileJobs.until(100, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = String.valueOf(shadowOf(dialog).getMessage());
		assertTrue(message, message.startsWith("WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, POST_NOTIFICATIONS, "));

		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		FileJobs.frame();
		ShadowAlertDialog.reset();
		activity.onRequestPermissionsResult(113, asked.requestedPermissions, denied);
		FileJobs.until(10, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A browse screen on a device without all-files access sends the user to grant it, once a run (BrowseActivity.refreshGrid). */
	@Test
	public void asksForAllFilesAccessOnce() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "AllFilesAsk");
		dir.mkdirs();
		FileJobs.agree();
		AppUtils4.requestAllFiles = true;
		BrowseActivity activity = FileJobs.openFolder(dir);
		Intent asked = allFilesAsked(activity);
		assertNotNull(asked);
		assertEquals("package:" + activity.getPackageName(), asked.getDataString());
		assertNull(allFilesAsked(FileJobs.openFolder(dir)));
	}

	private static Intent allFilesAsked(BrowseActivity activity) {
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if ("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION".equals(started.getAction())) {
				return started;
			}
		}
		return null;
	}
}
