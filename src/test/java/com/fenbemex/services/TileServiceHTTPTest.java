package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;

import libs.HttpServerWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TileServiceHTTPTest {
	/** While the HTTP server runs its tile shows active, and a tap stops the HTTP server service. */
	@Test
	public void tapOnActiveTileStopsServer() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		ConfigServerActivity.savePref("port", 1, String.valueOf(FileJobs.freePort()));
		ServiceController<HTTPServerService> server = FileJobs.startServer(HTTPServerService.class, 132466, HttpServerWidget::isRunning);
		try {
			TileServiceHTTP tile = Robolectric.buildService(TileServiceHTTP.class).create().get();
			tile.onStartListening();
			assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
			tile.onClick();
			FileJobs.frame();
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			assertNotNull("no service stopped", stopped);
			assertEquals(HTTPServerService.class.getName(), stopped.getComponent().getClassName());
		} finally {
			server.destroy();
		}
	}
}
