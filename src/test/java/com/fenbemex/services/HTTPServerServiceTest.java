package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import libs.AppUtils3;
import libs.HttpServerWidget;
import libs.IoUtils;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The HTTP server service starts on the saved port and serves its account's folder: a file's bytes and the folder listing; its upload form stores files there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class HTTPServerServiceTest {
	@Test
	public void servesFileAndListingOfAccountFolder() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "HttpShare");
		FileJobs.write(new File(dir, "hello.txt"), "hello over http");
		int port = FileJobs.freePort();
		ServiceController<HTTPServerService> controller = start(port, "web", dir);
		try {
			assertNotNull(HttpServerWidget.httpServer);
			assertEquals("hello over http", get(port, "/hello.txt"));
			assertTrue(get(port, "/").contains("hello.txt"));
		} finally {
			controller.destroy();
		}
	}

	/** The listing's upload form posts two files as multipart/form-data: both land in the account's folder with their bytes, and the reply sends the browser back to the folder. */
	@Test
	public void uploadFormStoresEachFile() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "HttpUploads");
		dir.mkdirs();
		int port = FileJobs.freePort();
		ServiceController<HTTPServerService> controller = start(port, "up", dir);
		try {
			assertTrue(get(port, "/").contains("multipart/form-data"));
			// Each part's own headers follow the request's: a browser sends a Content-Type for each file.
			String body = "--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\nfirst upload\r\n"
					+ "--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"data.bin\"\r\nContent-Type: application/octet-stream\r\n\r\nsecond\r\n--b0undary--\r\n";
			assertEquals(303, upload(port, body));
			assertEquals("first upload", new String(Files.readAllBytes(new File(dir, "notes.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("second", new String(Files.readAllBytes(new File(dir, "data.bin").toPath()), StandardCharsets.UTF_8));
			assertEquals(2, dir.list().length);
		} finally {
			controller.destroy();
		}
	}

	/** An uploaded file that can't be written (a folder of its name is in the way) fails the upload, not a redirect as if it were stored. */
	@Test
	public void uploadThatCannotBeWrittenFails() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "HttpUploadBlocked");
		new File(dir, "notes.txt").mkdirs();
		int port = FileJobs.freePort();
		ServiceController<HTTPServerService> controller = start(port, "up", dir);
		try {
			String body = "--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\nfirst upload\r\n--b0undary--\r\n";
			assertEquals(500, upload(port, body));
			assertTrue(new File(dir, "notes.txt").isDirectory());
		} finally {
			controller.destroy();
		}
	}

	/** A PUT body that comes in two parts, with the next request right behind it, is stored as sent, without the next request's bytes. */
	@Test
	public void putInPartsStoresOnlyItsBody() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "HttpPut");
		dir.mkdirs();
		int port = FileJobs.freePort();
		ServiceController<HTTPServerService> controller = start(port, "put", dir);
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			out.write("PUT /up.txt HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 10\r\n\r\n01234".getBytes(StandardCharsets.UTF_8));
			out.flush();
			Thread.sleep(500);
			out.write("56789GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			// The server closes the connection after its reply.
			IoUtils.copy(socket.getInputStream(), replies);
		} finally {
			controller.destroy();
		}
		assertEquals("0123456789", new String(Files.readAllBytes(new File(dir, "up.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(replies.toString("UTF-8"), replies.toString("UTF-8").startsWith("HTTP/1.1 201"));
	}

	/**
	 * Starts the HTTP server service on port with one account, user without a password (fields: name,
	 * password, forceDir, readOnly, showHidden, working dir), whose folder is dir. No su here: the
	 * settings switch that routes other paths through root goes off.
	 */
	private static ServiceController<HTTPServerService> start(int port, String user, File dir) throws InterruptedException {
		AppImpl.storage.setAllowRoot(false);
		ConfigServerActivity.savePref("port", 1, String.valueOf(port));
		ConfigServerActivity.savePref("accounts", 1, AppUtils3.encryptWithDefault(user + "\n\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath()) + "|");
		// An earlier test's server stays in the field: wait for this one's.
		Object earlier = HttpServerWidget.httpServer;
		return FileJobs.startServer(HTTPServerService.class, 132466, () -> HttpServerWidget.httpServer != earlier && HttpServerWidget.httpServer.listenerThread != null);
	}

	/** Posts body as the upload form's multipart/form-data (boundary b0undary) to the folder and gives the reply's status. */
	private static int upload(int port, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		connection.setReadTimeout(5000);
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return connection.getResponseCode();
	}

	private static String get(int port, String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		assertEquals(200, connection.getResponseCode());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		}
		return bytes.toString("UTF-8");
	}
}
