package com.fenbemex.services;

import static com.fenbemex.services.TCPServerServiceTest.connect;
import static com.fenbemex.services.TCPServerServiceTest.readLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbemex.activities.FileJobs;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TCPServerRulesTest {
	/** A wrong password or user is refused and leaves the client logged out; logged in, paths above the shared folder are neither read nor written. */
	@Test
	public void refusesBadLoginAndPathsAboveSharedFolder() throws Exception {
		File top = Files.createTempDirectory("tcp-rules").toFile();
		File root = new File(top, "share");
		root.mkdirs();
		FileJobs.write(new File(top, "outside.txt"), "outside");
		int port = FileJobs.freePort();
		ServiceController<TCPServerService> controller = FileJobs.startTcp(port, "tr", root);
		try (Socket socket = connect(port)) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			assertTrue(readLine(in).startsWith("OK"));
			out.write("USER tr\nPASS wrong\nLIST .\nUSER other\nPASS secret\nGET ../outside.txt\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("OK", readLine(in));
			assertEquals("ERR login failed", readLine(in));
			assertEquals("ERR login first", readLine(in));
			assertEquals("OK", readLine(in));
			assertEquals("ERR login failed", readLine(in));
			assertEquals("ERR login first", readLine(in));

			out.write("USER tr\nPASS secret\nGET ../outside.txt\nLIST ..\nPUT ../evil.txt 4\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("OK", readLine(in));
			assertEquals("OK", readLine(in));
			assertEquals("ERR no such file", readLine(in));
			assertEquals("ERR not a folder", readLine(in));
			assertEquals("ERR bad path", readLine(in));
			assertFalse(new File(top, "evil.txt").exists());
		} finally {
			controller.destroy();
		}
	}
}
