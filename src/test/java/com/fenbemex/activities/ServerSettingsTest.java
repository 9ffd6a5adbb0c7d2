package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.services.FTPServerService;
import com.fenbemex.services.HTTPServerService;

import java.time.Duration;
import java.util.ArrayList;

import libs.AppUtils3;
import libs.DlnaServer;
import libs.FileEntry3;
import libs.HttpServerWidget;
import libs.LocaleHelper;
import libs.MessageDialog;
import libs.ServerWidgetHelper;
import libs.SftpServerWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The servers' settings screens as the app opens them from a tile's notification or a widget.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
	/** Opened for the HTTP tile, the screen is the HTTP server's: it keeps the index page and starts the HTTP service. */
	@Test
	public void httpScreenFromTileSavesIndexAndStartsServer() {
		Intent intent = HttpServerWidget.createConfigIntent(RuntimeEnvironment.getApplication());
		ConfigServerActivity screen = Robolectric.buildActivity(ConfigServerActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, screen.indexPageEdit.getVisibility());
		screen.indexPageEdit.setText("home.html");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("home.html", ConfigServerActivity.loadPref(1, "index"));

		screen.findViewById(R.id.stop_button).performClick();
		assertStarted(HTTPServerService.class, 132466);
	}

	/** On the SFTP screen an account added with a public key is stored for the SFTP server. */
	@Test
	public void sftpAccountIsAddedWithPublicKey() {
		Intent intent = SftpServerWidget.createConfigIntent(RuntimeEnvironment.getApplication());
		ConfigSFtpWidget screen = Robolectric.buildActivity(ConfigSFtpWidget.class, intent).setup().get();
		screen.findViewById(R.id.add_account).performClick();
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.username)).setText("keyuser");
		((EditText) dialog.findViewById(R.string.password)).setText("secret");
		((EditText) dialog.findViewById(R.string.public_key)).setText("ssh-ed25519 AAAAC3 me@host");
		dialog.okButton.performClick();

		FileEntry3 saved = null;
		for (Object o : (ArrayList) ConfigServerActivity.loadAccounts(2)) {
			if ("keyuser".equals(((FileEntry3) o).name)) {
				saved = (FileEntry3) o;
			}
		}
		assertNotNull("account not stored", saved);
		assertEquals("secret", saved.path);
		assertEquals("ssh-ed25519 AAAAC3 me@host", saved.mimeType);
	}

	/** On the FTP screen, Edit on the default Admin account beside another, then Delete: Admin is gone from the list and the saved accounts. */
	@Test
	public void deleteRemovesEditedAccount() {
		ConfigServerActivity.savePref("accounts", 0, AppUtils3.encryptWithDefault("Admin\n\nfalse\nfalse\nfalse") + "|"
				+ AppUtils3.encryptWithDefault("alice\nsecret\nfalse\nfalse\nfalse") + "|");
		ConfigServerActivity screen = Robolectric.buildActivity(ConfigServerActivity.class, ServerWidgetHelper.ftpConfigIntent(RuntimeEnvironment.getApplication())).setup().get();
		screen.accounts.performClick();
		screen.accounts.popup.popup.listView.performItemClick(null, 0, 0);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		dialog.cancelButton.performClick();
		FileJobs.frame();

		assertEquals(1, screen.accounts.getItemCount());
		assertEquals("alice", ((FileEntry3) ConfigServerActivity.loadAccounts(0).get(0)).name);
	}

	/** The plain server widget's screen (FTP) starts the FTP service from its start button. */
	@Test
	public void widgetScreenStartsFtpServer() {
		Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", 9)
				.setClass(RuntimeEnvironment.getApplication(), ConfigServerWidget.class);
		ConfigServerWidget screen = Robolectric.buildActivity(ConfigServerWidget.class, intent).setup().get();
		screen.findViewById(R.id.stop_button).performClick();
		assertStarted(FTPServerService.class, 132465);
	}

	/** Reopened while it shows (as its notification's settings do), the DLNA screen shows the server's current state. */
	@Test
	public void reopenedDlnaScreenShowsServerState() {
		Intent intent = ServerWidgetHelper.dlnaConfigIntent(RuntimeEnvironment.getApplication());
		ActivityController<ConfigDlnaWidget> screen = Robolectric.buildActivity(ConfigDlnaWidget.class, intent).setup();
		ServerWidgetHelper.dlnaServer = new DlnaServer("127.0.0.1", 9191, "/", false);
		ServerWidgetHelper.dlnaRunning = true;
		try {
			screen.newIntent(intent);
			String stop = LocaleHelper.getStringFor(R.string.stop_x, LocaleHelper.currentLocale, new Object[] { LocaleHelper.getString(R.string.dlna_server) });
			assertEquals(stop, ((TextView) screen.get().findViewById(R.id.stop_button)).getText().toString());
		} finally {
			ServerWidgetHelper.dlnaServer = null;
			ServerWidgetHelper.dlnaRunning = false;
		}
	}

	private static void assertStarted(Class service, int widgetId) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started", started);
		assertEquals(service.getName(), started.getComponent().getClassName());
		assertEquals(widgetId, started.getIntExtra("appWidgetId", 0));
	}
}
