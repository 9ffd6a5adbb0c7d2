package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import libs.ServerWidgetHelper;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The FTP server service starts on the saved port: its account logs in, and LIST and RETR in passive mode show and send its folder's file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class FTPServerServiceTest {
	private BufferedReader reader;
	private OutputStream writer;

	@Test
	public void logsInListsAndRetrievesFile() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpShare");
		FileJobs.write(new File(dir, "data.txt"), "hello over ftp");
		ServiceController<FTPServerService> controller = start(dir);
		try {
			assertNotNull(ServerWidgetHelper.ftpServer);
			// The server listens on the shown address of this machine.
			try (Socket control = new Socket(ServerWidgetHelper.ftpState.ip, port)) {
				control.setSoTimeout(5000);
				reader = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
				writer = control.getOutputStream();
				assertTrue(reply(null).startsWith("220"));
				assertTrue(reply("USER ftpuser").startsWith("331"));
				assertTrue(reply("PASS secret").startsWith("230"));
				assertTrue(transfer("LIST").contains("data.txt"));
				assertEquals("hello over ftp", transfer("RETR data.txt"));
			}
		} finally {
			controller.destroy();
		}
	}

	/** A client that half-closes its control connection ends its session: one 502 reply, then the server closes. */
	@Test
	public void endsSessionWhenClientStopsSending() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpShare");
		dir.mkdirs();
		ServiceController<FTPServerService> controller = start(dir);
		try (Socket control = new Socket(ServerWidgetHelper.ftpState.ip, port)) {
			control.setSoTimeout(5000);
			reader = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
			writer = control.getOutputStream();
			assertTrue(reply(null).startsWith("220"));
			control.shutdownOutput();
			assertTrue(reply(null).startsWith("502"));
			assertNull(reader.readLine());
		} finally {
			controller.destroy();
		}
	}

	/** A REST offset serves the next upload only: after a resumed STOR, a plain STOR of a new file stores it from its start. */
	@Test
	public void restOffsetServesOneUpload() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpUpShare");
		FileJobs.write(new File(dir, "part.txt"), "abc");
		ServiceController<FTPServerService> controller = start(dir);
		try (Socket control = new Socket(ServerWidgetHelper.ftpState.ip, port)) {
			control.setSoTimeout(5000);
			reader = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
			writer = control.getOutputStream();
			assertTrue(reply(null).startsWith("220"));
			assertTrue(reply("USER ftpuser").startsWith("331"));
			assertTrue(reply("PASS secret").startsWith("230"));
			assertTrue(reply("TYPE I").startsWith("200"));
			assertTrue(reply("REST 3").startsWith("350"));
			upload("STOR part.txt", "def");
			upload("STOR new.txt", "hello");
			assertEquals("abcdef", new String(java.nio.file.Files.readAllBytes(new File(dir, "part.txt").toPath()), "UTF-8"));
			assertEquals("hello", new String(java.nio.file.Files.readAllBytes(new File(dir, "new.txt").toPath()), "UTF-8"));
		} finally {
			controller.destroy();
		}
	}

	/** Opens a passive data connection, sends command and sends text over it. */
	private void upload(String command, String text) throws Exception {
		try (Socket data = FileJobs.ftpPassive(reader, writer)) {
			String start = reply(command);
			assertTrue(start, start.startsWith("150"));
			data.getOutputStream().write(text.getBytes("UTF-8"));
		}
		String end = reply(null);
		assertTrue(end, end.startsWith("226"));
	}

	private int port;

	/** Saves ftpuser's account on dir and a free port, and starts the service once it listens. */
	private ServiceController<FTPServerService> start(File dir) throws Exception {
		// No su here: the settings switch that routes other paths through root goes off.
		AppImpl.storage.setAllowRoot(false);
		port = FileJobs.saveServer(0, "ftpuser", "secret", dir);
		// A server that another test stopped stays in the static field: wait for this one.
		ServerWidgetHelper.ftpServer = null;
		return FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
	}

	private String reply(String command) throws Exception {
		return FileJobs.ftpReply(reader, writer, command);
	}

	/** Opens a passive data connection, sends command and returns what comes over it. */
	private String transfer(String command) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (Socket data = FileJobs.ftpPassive(reader, writer)) {
			String start = reply(command);
			assertTrue(start, start.startsWith("150") || start.startsWith("125"));
			InputStream in = data.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		}
		assertTrue(reply(null).startsWith("226"));
		return bytes.toString("UTF-8");
	}
}
