package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.beta.R;
import com.fenbemex.providers.WidgetSMBProvider;

import java.util.function.BooleanSupplier;

import libs.HttpServerWidget;
import libs.ServerWidgetHelper;
import libs.SftpServerWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The server switches outside the app: a Quick Settings tile and a home-screen widget hand their
 * tap to the app's receiver, which starts the server's service; the boot broadcast starts the
 * servers set to start on boot; a running server's notification stops it.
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

	/** The Stop button of a running server's notification stops its service, for each server kind that has one. */
	@Test
	public void notificationStopStopsRunningServer() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		stopFromNotification(FTPServerService.class, 0, 132465, ServerWidgetHelper::isFtpRunning);
		stopFromNotification(HTTPServerService.class, 1, 132466, HttpServerWidget::isRunning);
		stopFromNotification(SFTPServerService.class, 2, 132469, SftpServerWidget::isReady);
		stopFromNotification(SMBServerService.class, 3, 132472, ServerWidgetHelper::isSmbRunning);
		// The DLNA server starts on a thread of its own after the service says it runs; stopped before it announces itself,
		// it would start afterwards and answer later searches on this machine.
		Object before = ServerWidgetHelper.dlnaServer;
		stopFromNotification(DLNAServerService.class, 4, 132467, () -> ServerWidgetHelper.isDlnaRunning() && ServerWidgetHelper.dlnaServer != before
				&& ServerWidgetHelper.dlnaServer.device != null && ServerWidgetHelper.dlnaServer.device.announcer != null);
	}

	/** Starts the server of type on a free port as its widget does, presses its notification's Stop and checks the service is stopped. */
	private static <S extends Service> void stopFromNotification(Class<S> service, int type, int widgetId, BooleanSupplier running) throws Exception {
		ConfigServerActivity.savePref("port", type, String.valueOf(FileJobs.freePort()));
		ServiceController<S> server = FileJobs.startServer(service, widgetId, running);
		try {
			assertTrue(service.getSimpleName() + " not up", running.getAsBoolean());
			Notification shown = shadowOf(server.get()).getLastForegroundNotification();
			Intent stop = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
			server.withIntent(stop).startCommand(0, 2);
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			assertNotNull(service.getSimpleName() + " not stopped", stopped);
			assertEquals(service.getName(), stopped.getComponent().getClassName());
		} finally {
			server.destroy();
		}
	}

	private static void assertStarted(Class service, int widgetId) {
		FileJobs.frame();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started", started);
		assertEquals(service.getName(), started.getComponent().getClassName());
		assertEquals(widgetId, started.getIntExtra("appWidgetId", 0));
	}
}
