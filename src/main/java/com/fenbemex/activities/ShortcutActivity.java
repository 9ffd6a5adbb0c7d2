package com.fenbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenbemex.providers.FileProvider;

import libs.AppLogger;
import libs.DispatchRunnable;
import libs.EncryptionChecker;
import libs.InterruptibleThread;
import libs.StringUtils2;

/**
 * Opens a file shortcut from the home screen (ShortcutHelper points file shortcuts here, folders
 * go straight to BrowseActivity). It checks on a worker thread that the file is still there and
 * then hands the shortcut's intent on to BrowseActivity, which opens the file; a missing file is
 * reported (DispatchRunnable kind 16) and nothing opens.
 */
public class ShortcutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent shortcut = getIntent();
		new InterruptibleThread(() -> {
			boolean exists = false;
			try {
				Uri uri = shortcut != null ? shortcut.getData() : null;
				String path = uri == null ? null : "file".equals(uri.getScheme()) ? uri.getPath() : FileProvider.uriToPath(uri);
				exists = !StringUtils2.isEmpty(path) && EncryptionChecker.get(path).exists(path);
			} catch (Throwable th) {
				AppLogger.errorTagged("Shortcut", StringUtils2.stackTraceOf(th));
			}
			if (!exists) {
				runOnUiThread(new DispatchRunnable(this, (byte) 16));
				return;
			}
			runOnUiThread(() -> {
				Intent open = new Intent(shortcut);
				open.setClass(this, BrowseActivity.class);
				open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(open);
				finish();
			});
		}).start();
	}
}
