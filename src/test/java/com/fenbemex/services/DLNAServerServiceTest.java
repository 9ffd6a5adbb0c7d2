package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import libs.Id3v23Tag;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

// The second package gives this test a sandbox of its own, apart from the app statics (the cached
// external path) that other tests of ShadowMixBox start with.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = {"com.fenbemex.libs", "com.fenbemex.services"})
public class DLNAServerServiceTest {
	/** The DLNA server that the service starts lists a file of its shared folder in a ContentDirectory Browse. */
	@Test
	public void browseFoldersListsSharedFile() throws Exception {
		File share = new File(VolumeRegistry.getExternalPath(), "DlnaShare" + System.nanoTime());
		FileJobs.write(new File(share, "holiday.mp3"), new byte[64]);
		int port = FileJobs.freePort();
		ConfigServerActivity.savePref("port", 4, String.valueOf(port));

		Intent intent = new Intent().putExtra("appWidgetId", 132467).putExtra("path", share.getPath());
		ServiceController<DLNAServerService> controller = Robolectric.buildService(DLNAServerService.class, intent).create().startCommand(0, 1);
		try {
			String reply = browse(port, "0$4");
			assertTrue(reply, reply.contains("&lt;dc:title&gt;holiday&lt;/dc:title&gt;") && reply.contains("/media/")
					&& reply.contains("<NumberReturned>1</NumberReturned>"));
		} finally {
			controller.destroy();
		}
	}

	/** Browsing the music root gathers the artist, album and genre of each song's ID3 tag into their lists. */
	@Test
	public void musicRootListsArtistOfTaggedSong() throws Exception {
		File share = new File(VolumeRegistry.getExternalPath(), "DlnaTags" + System.nanoTime());
		Id3v23Tag tag = new Id3v23Tag();
		tag.setArtist("Band");
		tag.setAlbum("Hits");
		tag.setGenreDescription("Rock");
		FileJobs.write(new File(share, "song.mp3"), tag.toBytes(0));
		int port = FileJobs.freePort();
		ConfigServerActivity.savePref("port", 4, String.valueOf(port));
		Intent intent = new Intent().putExtra("appWidgetId", 132467).putExtra("path", share.getPath());
		ServiceController<DLNAServerService> controller = Robolectric.buildService(DLNAServerService.class, intent).create().startCommand(0, 1);
		try {
			String music = browse(port, "0$1");
			assertTrue(music, music.contains("Artist") && music.contains("Album") && music.contains("Genre"));
			String artists = browse(port, "0$1$3");
			assertTrue(artists, artists.contains("&lt;dc:title&gt;Band&lt;/dc:title&gt;"));
		} finally {
			controller.destroy();
		}
	}

	/** The reply to a ContentDirectory Browse of the object's children, once the server (started on a background thread) opens its port. */
	private static String browse(int port, String objectId) throws Exception {
		String body = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><ObjectID>" + objectId + "</ObjectID>"
				+ "<BrowseFlag>BrowseDirectChildren</BrowseFlag><StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount></u:Browse></s:Body></s:Envelope>";
		String reply = null;
		for (int i = 0; reply == null; i++) {
			HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/cds/control").openConnection();
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			http.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
			http.setReadTimeout(10000);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			} catch (java.net.ConnectException e) {
				// The server starts on a background thread: wait for its port.
				assertTrue("DLNA server did not open its port", i < 100);
				Thread.sleep(100);
				continue;
			}
			assertEquals(200, http.getResponseCode());
			reply = read(http.getInputStream());
		}
		return reply;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
