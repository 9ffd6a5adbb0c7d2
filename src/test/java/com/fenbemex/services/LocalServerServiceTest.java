package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class LocalServerServiceTest {
	/** Started with the local server's address (as LocalServer.broadcastIp does), it stays in the foreground with a notification that shows the address and stops from that notification's action. */
	@Test
	public void showsStreamingNotificationAndStopsFromIt() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LocalServerService.class).putExtra("ip", "http://127.0.0.1:4857");
		ServiceController<LocalServerService> controller = Robolectric.buildService(LocalServerService.class, start).create().startCommand(0, 1);
		ShadowService service = shadowOf(controller.get());
		Notification notification = service.getLastForegroundNotification();
		assertNotNull("not in the foreground", notification);
		assertEquals(132471, service.getLastForegroundNotificationId());
		assertEquals("http://127.0.0.1:4857", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
		assertTrue(LocalServerService.started);

		Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		controller.withIntent(stop).startCommand(0, 2);
		assertTrue(service.isStoppedBySelf() || shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
	}
}
