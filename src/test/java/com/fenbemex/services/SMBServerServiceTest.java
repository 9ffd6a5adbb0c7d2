package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msdtyp.SecurityInformation;
import com.hierynomus.msfscc.FileInformationClass;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.mssmb2.messages.SMB2Echo;
import com.hierynomus.mssmb2.messages.SMB2SetInfoRequest;
import com.hierynomus.ntlm.messages.NtlmNegotiateFlag;
import com.hierynomus.smb.SMBBuffer;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticateResponse;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.auth.NtlmAuthenticator;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.connection.ConnectionContext;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import libs.IoUtils;
import libs.ServerWidgetHelper;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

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

	/** An SMB2/3 client that is not the app's own (smbj, signing enabled, not required) logs in, lists the account's share and reads a file over SMB 2.1, 3.0 and 3.1.1. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void otherClientListsAndReadsOverSmb2And3() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		AtomicReference<Set<NtlmNegotiateFlag>> ntlmFlags = new AtomicReference<>();
		NtlmAuthenticator.Factory ntlm = new NtlmAuthenticator.Factory() {
			@Override
			public NtlmAuthenticator create() {
				return new NtlmAuthenticator() {
					@Override
					public AuthenticateResponse authenticate(AuthenticationContext context, byte[] token, ConnectionContext connectionContext) throws IOException {
						AuthenticateResponse response = super.authenticate(context, token, connectionContext);
						if (response != null) {
							ntlmFlags.set(response.getNegotiateFlags());
						}
						return response;
					}
				};
			}
		};
		try {
			for (SMB2Dialect dialect : new SMB2Dialect[] { SMB2Dialect.SMB_2_1, SMB2Dialect.SMB_3_0, SMB2Dialect.SMB_3_1_1 }) {
				try (SMBClient client = new SMBClient(SmbConfig.builder().withDialects(dialect).withEncryptData(dialect.isSmb3x()).withAuthenticators(ntlm).withTimeout(10, TimeUnit.SECONDS).build());
						Connection connection = client.connect("127.0.0.1", port);
						Session session = gina(connection);
						DiskShare share = (DiskShare) session.connectShare("gina")) {
					// smbj enables signing without requiring it: the NTLM challenge offers signing, the session flags say when the
					// session encrypts, else the server requires signing (and so signs its replies); a validate-negotiate IOCTL
					// (on no open) gets STATUS_FILE_CLOSED.
					assertTrue(dialect + " NTLM " + ntlmFlags.get(), ntlmFlags.get().contains(NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_SIGN));
					assertEquals(dialect + " encryption", dialect.isSmb3x(), session.getSessionContext().isEncryptData());
					assertEquals(dialect + " signing", !dialect.isSmb3x(), session.isSigningRequired());
					assertEquals(dialect + " IOCTL", NtStatus.STATUS_FILE_CLOSED, assertThrows(SMBApiException.class, () -> share.ioctl(0x00140204L, true, new byte[26])).getStatus());
					Set<String> names = new TreeSet<>();
					share.list("").forEach(entry -> names.add(entry.getFileName()));
					assertTrue(dialect + ": " + names, names.contains("m1.txt") && names.contains("m2.txt"));
					try (InputStream in = share.openFile("m1.txt", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL,
							SMB2CreateDisposition.FILE_OPEN, null).getInputStream()) {
						assertEquals(dialect.toString(), "first", new String(IoUtils.readAllBytes(in), "UTF-8"));
					}
				}
			}
		} finally {
			controller.destroy();
		}
	}

	/** A login whose NTLM proof does not match gina's password fails, and its session then opens no file of gina's share. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void wrongPasswordOpensNoFile() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			ByteBuffer negotiate = setupBody(32).put("NTLMSSP\0".getBytes("US-ASCII")).putInt(1);
			long sessionId = smb2(socket, 1, 0, 0, negotiate.array()).getLong(40);
			// AUTHENTICATE: user name "gina" at 64, a 24-byte NT response of zeros at 72.
			ByteBuffer authenticate = setupBody(96).put("NTLMSSP\0".getBytes("US-ASCII")).putInt(3);
			authenticate.position(24 + 20);
			authenticate.putShort((short) 24).putShort((short) 24).putInt(72);
			authenticate.position(24 + 36);
			authenticate.putShort((short) 8).putShort((short) 8).putInt(64);
			authenticate.position(24 + 64);
			authenticate.put("gina".getBytes("UTF-16LE"));
			assertEquals("logon", 0xC000006D, smb2(socket, 1, sessionId, 0, authenticate.array()).getInt(8));
			int treeId = treeConnect(socket, sessionId).getInt(36);
			assertEquals("create", 0xC0000203, create(socket, sessionId, treeId, 0x80000000).getInt(8));
		} finally {
			controller.destroy();
		}
	}

	/** A request on another connection that names gina's logged-in session (unsigned, as it lacks the session's key) connects no share. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void otherConnectionCannotUseSession() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		try (SMBClient client = smb21();
				Connection connection = client.connect("127.0.0.1", port);
				Session session = gina(connection);
				Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			assertNotEquals(0, treeConnect(socket, session.getSessionId()).getInt(8));
		} finally {
			controller.destroy();
		}
	}

	/** A WRITE on another connection that names the file id of gina's open m1.txt leaves the file as it was. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void otherConnectionCannotWriteOpenFile() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		try (SMBClient client = smb21();
				Connection connection = client.connect("127.0.0.1", port);
				Session session = gina(connection);
				DiskShare share = (DiskShare) session.connectShare("gina");
				com.hierynomus.smbj.share.File file = share.openFile("m1.txt", EnumSet.of(AccessMask.GENERIC_READ, AccessMask.GENERIC_WRITE), null,
						SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
				Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			SMBBuffer fileId = new SMBBuffer();
			file.getFileId().write(fileId);
			ByteBuffer write = ByteBuffer.allocate(48 + 5).order(ByteOrder.LITTLE_ENDIAN);
			write.putShort((short) 49).putShort((short) 112).putInt(5).putLong(0).put(fileId.getCompactData());
			write.position(48);
			write.put("XXXXX".getBytes("US-ASCII"));
			smb2(socket, 9, 0, 0, write.array());
			assertEquals("first", new String(IoUtils.readAllBytes(file.getInputStream()), "UTF-8"));
		} finally {
			controller.destroy();
		}
	}

	/** m2.txt opened for reading alone can be neither deleted nor renamed through its handle. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void readOpenCannotDeleteOrRename() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		try (SMBClient client = smb21();
				Connection connection = client.connect("127.0.0.1", port);
				Session session = gina(connection);
				DiskShare share = (DiskShare) session.connectShare("gina")) {
			try (com.hierynomus.smbj.share.File file = share.openFile("m2.txt", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL,
					SMB2CreateDisposition.FILE_OPEN, null)) {
				assertEquals(NtStatus.STATUS_ACCESS_DENIED, assertThrows(SMBApiException.class, () -> file.rename("m3.txt")).getStatus());
				assertEquals(NtStatus.STATUS_ACCESS_DENIED, assertThrows(SMBApiException.class, file::deleteOnClose).getStatus());
			}
			assertTrue(share.fileExists("m2.txt"));
		} finally {
			controller.destroy();
		}
	}

	/** Removing a folder that still holds a file, without recursing, fails and keeps the folder and its file. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void removingFullFolderKeepsIt() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		File kept = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "SmbjShare/sub/m3.txt"), "third");
		try (SMBClient client = smb21();
				Connection connection = client.connect("127.0.0.1", port);
				Session session = gina(connection);
				DiskShare share = (DiskShare) session.connectShare("gina")) {
			assertEquals(NtStatus.STATUS_DIRECTORY_NOT_EMPTY, assertThrows(SMBApiException.class, () -> share.rmdir("sub", false)).getStatus());
			assertTrue(kept.exists());
		} finally {
			controller.destroy();
		}
	}

	/** m2.txt ("second") opened with FILE_OVERWRITE_IF and closed with nothing written is left empty. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void overwriteEmptiesFile() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		try (SMBClient client = smb21();
				Connection connection = client.connect("127.0.0.1", port);
				Session session = gina(connection);
				DiskShare share = (DiskShare) session.connectShare("gina")) {
			share.openFile("m2.txt", EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null).close();
			assertEquals(0, new File(VolumeRegistry.getExternalPath(), "SmbjShare/m2.txt").length());
		} finally {
			controller.destroy();
		}
	}

	/** Setting m2.txt's valid data length to its own length (6, through a handle opened with delete access) keeps the file. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void validDataLengthKeepsFile() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		try (SMBClient client = smb21();
				Connection connection = client.connect("127.0.0.1", port);
				Session session = gina(connection);
				DiskShare share = (DiskShare) session.connectShare("gina");
				com.hierynomus.smbj.share.File file = share.openFile("m2.txt", EnumSet.of(AccessMask.GENERIC_WRITE, AccessMask.DELETE), null,
						SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null)) {
			SMB2SetInfoRequest request = new SMB2SetInfoRequest(SMB2Dialect.SMB_2_1, session.getSessionId(), share.getTreeConnect().getTreeId(),
					SMB2SetInfoRequest.SMB2InfoType.SMB2_0_INFO_FILE, file.getFileId(), FileInformationClass.FileValidDataLengthInformation,
					EnumSet.noneOf(SecurityInformation.class), new byte[] { 6, 0, 0, 0, 0, 0, 0, 0 });
			session.send(request).get(5, TimeUnit.SECONDS);
		} finally {
			controller.destroy();
		}
		assertTrue(new File(VolumeRegistry.getExternalPath(), "SmbjShare/m2.txt").exists());
	}

	/** Two signed ECHOs sent as one compound on gina's signed SMB 2.1 session get their replies, the first signed over its next-command offset and padding. */
	@Test
	@Config(shadows = ShadowMixBox.class)
	public void compoundRepliesAreSigned() throws Exception {
		ServiceController<SMBServerService> controller = startShare();
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		try (SMBClient client = smb21();
				Connection connection = client.connect("127.0.0.1", port);
				Session session = gina(connection)) {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(session.getSessionContext().getSessionKey().getEncoded(), "HmacSHA256"));
			SMB2Echo compound = new SMB2Echo(SMB2Dialect.SMB_2_1) {
				@Override
				public void write(SMBBuffer buffer) {
					// Two ECHO requests (64-byte header, 4-byte body), the first padded to 72 bytes, each signed.
					ByteBuffer chain = ByteBuffer.allocate(72 + 68).order(ByteOrder.LITTLE_ENDIAN);
					for (int at = 0; at <= 72; at += 72) {
						chain.position(at);
						chain.put(new byte[] { (byte) 0xFE, 'S', 'M', 'B' }).putShort((short) 64).putShort((short) 1).putInt(0).putShort((short) 13).putShort((short) 1);
						chain.putInt(8).putInt(at == 0 ? 72 : 0).putLong(getHeader().getMessageId() + at / 72).putInt(0).putInt(0).putLong(session.getSessionId());
						chain.position(at + 64);
						chain.putShort((short) 4);
						mac.update(chain.array(), at, at == 0 ? 72 : 68);
						System.arraycopy(mac.doFinal(), 0, chain.array(), at + 48, 16);
					}
					buffer.putRawBytes(chain.array());
				}
			};
			// smbj's reader stops on a reply it rejects; the app's crash handler would end the test run.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
			assertTrue(connection.send(compound).get(5, TimeUnit.SECONDS) instanceof SMB2Echo);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
			controller.destroy();
		}
	}

	private int port;

	/** Starts the SMB server with gina's share, which holds m1.txt ("first") and m2.txt ("second"). */
	private ServiceController<SMBServerService> startShare() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbjShare");
		FileJobs.write(new File(dir, "m1.txt"), "first");
		FileJobs.write(new File(dir, "m2.txt"), "second");
		port = FileJobs.saveServer(3, "gina", "pass1", dir);
		return FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
	}

	/** An smbj client that speaks SMB 2.1. */
	private static SMBClient smb21() {
		return new SMBClient(SmbConfig.builder().withDialects(SMB2Dialect.SMB_2_1).withTimeout(10, TimeUnit.SECONDS).build());
	}

	/** Logs gina in on the connection with her password. */
	private static Session gina(Connection connection) {
		return connection.authenticate(new AuthenticationContext("gina", "pass1".toCharArray(), ""));
	}

	/** A SESSION_SETUP body whose security buffer (length bytes) follows it; positioned at the buffer. */
	private static ByteBuffer setupBody(int length) {
		ByteBuffer body = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
		body.putShort((short) 25).position(12);
		body.putShort((short) 88).putShort((short) length).position(24);
		return body;
	}

	/** TREE_CONNECT to gina's share. */
	private static ByteBuffer treeConnect(Socket socket, long sessionId) throws IOException {
		byte[] path = "\\\\127.0.0.1\\gina".getBytes("UTF-16LE");
		ByteBuffer body = ByteBuffer.allocate(8 + path.length).order(ByteOrder.LITTLE_ENDIAN);
		body.putShort((short) 9).putShort((short) 0).putShort((short) 72).putShort((short) path.length).put(path);
		return smb2(socket, 3, sessionId, 0, body.array());
	}

	/** CREATE (FILE_OPEN) of m1.txt with the access mask. */
	private static ByteBuffer create(Socket socket, long sessionId, int treeId, int access) throws IOException {
		byte[] name = "m1.txt".getBytes("UTF-16LE");
		ByteBuffer body = ByteBuffer.allocate(56 + name.length).order(ByteOrder.LITTLE_ENDIAN);
		body.putShort((short) 57).position(24);
		body.putInt(access).putInt(0).putInt(7).putInt(1).putInt(0x40).putShort((short) 120).putShort((short) name.length);
		body.position(56);
		body.put(name);
		return smb2(socket, 5, sessionId, treeId, body.array());
	}

	/** Sends one unsigned SMB2 request (header with command, session and tree id, then body) and returns the reply. */
	private static ByteBuffer smb2(Socket socket, int command, long sessionId, long treeId, byte[] body) throws IOException {
		ByteBuffer request = ByteBuffer.allocate(4 + 64 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		request.putInt(Integer.reverseBytes(64 + body.length));
		request.put(new byte[] { (byte) 0xFE, 'S', 'M', 'B' }).putShort((short) 64).putShort((short) 0).putInt(0).putShort((short) command).putShort((short) 1);
		request.position(4 + 36);
		request.putInt((int) treeId).putLong(sessionId).position(4 + 64);
		request.put(body);
		socket.getOutputStream().write(request.array());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] reply = new byte[in.readInt()];
		in.readFully(reply);
		return ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
	}
}
