package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.WidgetSMBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The server switches outside the app: a Quick Settings tile and a home-screen widget hand their
 * tap to the app's receiver, which starts the server's service; the boot broadcast starts the
 * servers set to start on boot.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSwitchesTest {
	/** A tap on the FTP tile, while the server is off, starts the FTP server service. */
	@Test
	public void tileTapStartsItsServer() {
		TileServiceFTP tile = Robolectric.buildService(TileServiceFTP.class).create().get();
		tile.onStartListening();
		tile.onClick();
		assertStarted(FTPServerService.class, 132465);
	}

	/** A tap on the TCP tile, while the server is off, starts the TCP server service. */
	@Test
	public void tcpTileTapStartsItsServer() {
		TileServiceTCP tile = Robolectric.buildService(TileServiceTCP.class).create().get();
		tile.onStartListening();
		tile.onClick();
		assertStarted(TCPServerService.class, 132464);
	}

	/** The SMB widget shows its switch; a tap on it, while the server is off, starts the SMB server service. */
	@Test
	public void widgetTapStartsItsServer() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(WidgetSMBProvider.class, R.layout.widget_smb);
		View view = widgets.getViewFor(id);
		assertNotNull(view.findViewById(R.id.widget_smb_switch));
		view.findViewById(R.id.widget_smb_toggle).performClick();
		assertStarted(SMBServerService.class, 132472);
	}

	/** After boot, the server whose settings page has "start on boot" ticked is started, and no other. */
	@Test
	public void bootStartsServersSetToStartOnBoot() {
		ConfigServerActivity.savePref("start_on_boot", 3, "true");
		ConfigServerActivity.savePref("start_on_boot", 0, "false");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertStarted(SMBServerService.class, 132472);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private static void assertStarted(Class service, int widgetId) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started", started);
		assertEquals(service.getName(), started.getComponent().getClassName());
		assertEquals(widgetId, started.getIntExtra("appWidgetId", 0));
	}
}
