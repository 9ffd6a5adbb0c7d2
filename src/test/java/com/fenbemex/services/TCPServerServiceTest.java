package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbemex.activities.FileJobs;

import java.io.DataInputStream;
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
public class TCPServerServiceTest {
	/** The TCP file server that the service starts logs a client in, lists its folder and sends a file. */
	@Test
	public void servesFolderListingAndFileAfterLogin() throws Exception {
		File root = Files.createTempDirectory("tcp-share").toFile();
		byte[] content = "hello over tcp".getBytes(StandardCharsets.UTF_8);
		FileJobs.write(new File(root, "hello.txt"), content);
		new File(root, "docs").mkdir();
		int port = FileJobs.freePort();
		ServiceController<TCPServerService> controller = FileJobs.startTcp(port, "tf", root);
		assertTrue(TCPServerService.isRunning());
		try (Socket socket = connect(port)) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			assertTrue(readLine(in).startsWith("OK"));
			out.write("LIST .\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("ERR login first", readLine(in));
			out.write("USER tf\nPASS secret\nLIST .\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("OK", readLine(in));
			assertEquals("OK", readLine(in));
			assertEquals("OK", readLine(in));
			StringBuilder listing = new StringBuilder();
			for (String line = readLine(in); !".".equals(line); line = readLine(in)) {
				listing.append(line).append('\n');
			}
			assertTrue(listing.toString(), listing.toString().contains("f\t" + content.length + "\t") && listing.toString().contains("\thello.txt\n")
					&& listing.toString().contains("d\t") && listing.toString().contains("\tdocs\n"));
			out.write("GET hello.txt\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("OK " + content.length, readLine(in));
			byte[] got = new byte[content.length];
			in.readFully(got);
			assertEquals(new String(content, StandardCharsets.UTF_8), new String(got, StandardCharsets.UTF_8));
		} finally {
			controller.destroy();
		}
	}

	static String readLine(InputStream in) throws Exception {
		StringBuilder line = new StringBuilder();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			assertTrue("connection closed", b >= 0);
			line.append((char) b);
		}
		return line.toString();
	}

	/** The listener opens its port on its own thread, so the first tries may be refused. */
	static Socket connect(int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				Socket socket = new Socket("127.0.0.1", port);
				socket.setSoTimeout(10000);
				return socket;
			} catch (java.net.ConnectException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
