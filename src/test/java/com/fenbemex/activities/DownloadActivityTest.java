package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class DownloadActivityTest {
	/** A link opened with DownloadActivity is downloaded into the Download folder. */
	@Test
	public void linkIsDownloadedIntoDownloadFolder() throws Exception {
		FileJobs.installFromStore();
		byte[] body = "served over http".getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Uri link = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/files/letter.txt");
			DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
			assertTrue(activity.isFinishing());
			File file = FileJobs.await(new File(VolumeRegistry.getDownloadDir(), "letter.txt"));
			for (int i = 0; i < 40 && file.length() < body.length; i++) {
				FileJobs.idle(50);
			}
			assertEquals("served over http", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} finally {
			server.stop(0);
		}
	}
}
