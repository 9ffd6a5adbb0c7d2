package com.fenbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import libs.PackageInstallerManager;
import libs.StringUtils2;

/**
 * Shows the system's install confirmation for a PackageInstaller session that waits on the user
 * (PackageInstallerManager.onInstallerResult starts it from InstallerService). The session's
 * outcome comes back through InstallerService; a confirmation that cannot be shown fails the
 * session's job.
 */
public class InstallerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int sessionId = intent.getIntExtra("com.fenbemex.extra.INSTALL_SESSION_ID", -1);
		Intent confirmation = intent.getParcelableExtra("com.fenbemex.extra.CONFIRMATION");
		try {
			startActivity(confirmation);
		} catch (Throwable t) {
			PackageInstallerManager.sendInstallResult(StringUtils2.describeError(t), sessionId, null);
		}
		finish();
	}
}
