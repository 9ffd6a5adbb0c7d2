package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import libs.ServerWidgetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SMBServerServiceTest {
	/** The SMB server that the service starts on the saved port answers an SMB2 NEGOTIATE with the client's dialect. */
	@Test
	public void answersSmb2Negotiate() throws Exception {
		int port = FileJobs.freePort();
		ConfigServerActivity.savePref("port", 3, String.valueOf(port));
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
		try {
			assertNotNull(ServerWidgetHelper.smbServer);
			// SMB2 header (64 bytes: protocol id, structure size, command 0 = NEGOTIATE, one credit) and
			// the NEGOTIATE body with one dialect, SMB 2.1 (0x0210).
			ByteBuffer request = ByteBuffer.allocate(4 + 64 + 38).order(ByteOrder.LITTLE_ENDIAN);
			request.putInt(Integer.reverseBytes(64 + 38));
			request.put(new byte[] { (byte) 0xFE, 'S', 'M', 'B' }).putShort((short) 64).putShort((short) 0).putInt(0).putShort((short) 0).putShort((short) 1);
			request.position(4 + 64);
			request.putShort((short) 36).putShort((short) 1).putShort((short) 1).putShort((short) 0).putInt(0);
			request.position(4 + 64 + 36);
			request.putShort((short) 0x0210);
			try (Socket socket = new Socket("127.0.0.1", port)) {
				socket.setSoTimeout(5000);
				OutputStream out = socket.getOutputStream();
				out.write(request.array());
				out.flush();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				int length = in.readInt();
				assertTrue("length " + length, length >= 64 + 65 - 1 && length < 0x10000);
				byte[] reply = new byte[length];
				in.readFully(reply);
				ByteBuffer answer = ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
				assertEquals(0x424D53FE, answer.getInt(0));
				assertEquals("status", 0, answer.getInt(8));
				assertEquals("command", 0, answer.getShort(12));
				assertEquals("structure size", 65, answer.getShort(64));
				assertEquals("dialect", 0x0210, answer.getShort(68));
			}
		} finally {
			controller.destroy();
		}
	}
}
