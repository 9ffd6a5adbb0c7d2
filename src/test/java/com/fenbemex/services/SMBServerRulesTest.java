package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbemex.activities.FileJobs;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import libs.ImageCrypto;
import libs.ServerWidgetHelper;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SMBServerRulesTest {
	private static final int LOGON_FAILURE = 0xC000006D;
	private static final int MORE_PROCESSING_REQUIRED = 0xC0000016;

	/** NTLMv2 session setup: an unknown account and a wrong password get STATUS_LOGON_FAILURE; the account's password logs in. */
	@Test
	public void sessionSetupRefusesWrongPasswordAndUnknownAccount() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbRulesShare");
		dir.mkdirs();
		int port = FileJobs.saveServer(3, "smbu", "secret", dir);
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		try {
			assertEquals(LOGON_FAILURE, logon(port, "nobody", "secret"));
			assertEquals(LOGON_FAILURE, logon(port, "smbu", "wrong"));
			assertEquals(0, logon(port, "smbu", "secret"));
		} finally {
			controller.destroy();
		}
	}

	/** Negotiates SMB 2.1, then runs the NTLM negotiate and authenticate legs; returns the last status. */
	private static int logon(int port, String user, String password) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// NEGOTIATE with one dialect, SMB 2.1 (0x0210).
			ByteBuffer negotiate = ByteBuffer.allocate(38).order(ByteOrder.LITTLE_ENDIAN);
			negotiate.putShort((short) 36).putShort((short) 1).putShort((short) 1).putShort((short) 0).putInt(0);
			negotiate.putShort(36, (short) 0x0210);
			assertEquals(0, send(out, in, 0, 0, 0L, negotiate.array()).getInt(8));

			byte[] type1 = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(0x00088207).array();
			ByteBuffer challenge = send(out, in, 1, 1, 0L, setup(type1));
			assertEquals(MORE_PROCESSING_REQUIRED, challenge.getInt(8));
			long session = challenge.getLong(40);
			byte[] reply = challenge.array();
			int ntlm = indexOf(reply, "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII));
			assertTrue("no NTLM challenge", ntlm > 0 && reply[ntlm + 8] == 2);
			byte[] serverChallenge = Arrays.copyOfRange(reply, ntlm + 24, ntlm + 32);

			// NTLMv2: key HMAC-MD5(NT hash, UPPER(user) + domain), proof HMAC-MD5(key, server challenge + blob).
			byte[] blob = ByteBuffer.allocate(28).put(new byte[] { 1, 1 }).put(16, (byte) 7).array();
			byte[] key = hmac(ImageCrypto.ntHash(password), user.toUpperCase().getBytes(StandardCharsets.UTF_16LE));
			byte[] proof = hmac(key, serverChallenge, blob);
			byte[] name = user.getBytes(StandardCharsets.UTF_16LE);
			ByteBuffer type3 = ByteBuffer.allocate(64 + name.length + 16 + blob.length).order(ByteOrder.LITTLE_ENDIAN);
			type3.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(3);
			type3.putShort(12, (short) 0).putShort(14, (short) 0).putInt(16, 64);
			type3.putShort(20, (short) (16 + blob.length)).putShort(22, (short) (16 + blob.length)).putInt(24, 64 + name.length);
			type3.putShort(28, (short) 0).putShort(30, (short) 0).putInt(32, 64);
			type3.putShort(36, (short) name.length).putShort(38, (short) name.length).putInt(40, 64);
			type3.putInt(48, 64 + name.length + 16 + blob.length).putInt(56, 64 + name.length + 16 + blob.length).putInt(60, 0x00088205);
			type3.position(64);
			type3.put(name).put(proof).put(blob);
			return send(out, in, 1, 2, session, setup(type3.array())).getInt(8);
		}
	}

	/** A SESSION_SETUP body that carries the NTLM message as its security buffer. */
	private static byte[] setup(byte[] token) {
		ByteBuffer body = ByteBuffer.allocate(24 + token.length).order(ByteOrder.LITTLE_ENDIAN);
		body.putShort((short) 25).put((byte) 0).put((byte) 1).putInt(0).putInt(0).putShort((short) (64 + 24)).putShort((short) token.length).putLong(0L);
		return body.put(token).array();
	}

	/** Sends one SMB2 message (64-byte header, then body) and returns the reply, header first. */
	private static ByteBuffer send(OutputStream out, DataInputStream in, int command, long messageId, long session, byte[] body) throws Exception {
		ByteBuffer request = ByteBuffer.allocate(4 + 64 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		request.putInt(Integer.reverseBytes(64 + body.length));
		request.put(new byte[] { (byte) 0xFE, 'S', 'M', 'B' }).putShort((short) 64).putShort((short) 0).putInt(0).putShort((short) command).putShort((short) 1);
		request.putInt(0).putInt(0).putLong(messageId).putInt(0).putInt(0).putLong(session);
		request.position(4 + 64);
		request.put(body);
		out.write(request.array());
		out.flush();
		byte[] reply = new byte[in.readInt()];
		in.readFully(reply);
		return ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] hmac(byte[] key, byte[]... parts) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		for (byte[] part : parts) {
			mac.update(part);
		}
		return mac.doFinal();
	}

	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}
}
