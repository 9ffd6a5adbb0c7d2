package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
public class StreamingServiceTest {
	/** Started, the streaming service stays in the foreground with a notification whose stop action ends it. */
	@Test
	public void showsNotificationAndStopsFromIt() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), StreamingService.class);
		ServiceController<StreamingService> controller = Robolectric.buildService(StreamingService.class, start).create().startCommand(0, 1);
		ShadowService service = shadowOf(controller.get());
		Notification notification = service.getLastForegroundNotification();
		assertNotNull("not in the foreground", notification);
		assertEquals(132471, service.getLastForegroundNotificationId());

		Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		controller.withIntent(stop).startCommand(0, 2);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull("not stopped", stopped);
		assertEquals(StreamingService.class.getName(), stopped.getComponent().getClassName());
		controller.destroy();
		assertFalse(StreamingService.running);
	}
}
