package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.services.SMBServerService;

import exceptions.LoginIncorrectException;
import exceptions.NotExistsException;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class)
public class SmbClientTest {
	/** The SMB client (SMB2) reports a refused password as a wrong login and a folder the share lacks as not there. */
	@Test
	public void refusedLoginAndMissingFolderFail() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbErrorShare");
		FileJobs.write(new File(dir, "docs/note.txt"), "smb bytes");
		AppImpl.storage.setAllowRoot(false);
		AppUtils4.mainActivity = null;
		int port = FileJobs.saveServer(3, "smbuser", "right", dir);
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
		try {
			String wrong = "smb://127.0.0.1:" + port;
			AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, wrong, "wrong password", "smbuser", "wrong", "", 0));
			Throwable refused = listFails(wrong + "/smbuser/docs");
			assertTrue(String.valueOf(refused), refused instanceof LoginIncorrectException);

			String right = "smb://localhost:" + port;
			AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, right, "right password", "smbuser", "right", "", 0));
			Throwable missing = listFails(right + "/smbuser/gone");
			assertTrue(String.valueOf(missing), missing instanceof NotExistsException);
		} finally {
			controller.destroy();
		}
	}

	/** The magic-packet menu of an SMB server saved with a colon-separated MAC sends the wake packet to its wol address. */
	@Test
	public void magicPacketGoesToColonMac() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			socket.setSoTimeout(5000);
			AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, "smb://127.0.0.1:1", "wake", "user", "pw", "mac=AA:BB:CC:DD:EE:FF\nwol=127.0.0.1:" + socket.getLocalPort(), 0));
			new WakeOnLanTask((byte) 1, "smb://127.0.0.1:1/share").run();
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			socket.receive(packet);
			assertEquals(102, packet.getLength());
			assertEquals((byte) 0xAA, packet.getData()[6]);
		}
	}

	/** The SMB client's crypto helper accepts a reply signed under the session key and refuses it once a byte is changed. */
	@Test
	public void signatureCheckRefusesChangedReply() throws Exception {
		byte[] reply = new byte[72];
		reply[0] = (byte) 0xFE;
		reply[1] = 'S';
		reply[2] = 'M';
		reply[3] = 'B';
		reply[4] = 64;
		reply[16] = 8;
		reply[40] = 1;
		SecretKeySpec key = new SecretKeySpec(new byte[16], "HmacSHA256");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(key);
		System.arraycopy(mac.doFinal(reply), 0, reply, 48, 16);
		TypedHelper crypto = new TypedHelper((byte) 24, false);
		assertTrue(crypto.verify(new Smb2Packet(reply.clone()), key));
		reply[70] ^= 1;
		assertFalse(crypto.verify(new Smb2Packet(reply), key));
	}

	/** A rename record of the SMB client reads back as the app's SMB server reads one: its byte length, then the name in UTF-16LE. */
	@Test
	public void renameRecordReadsBackAsServerReadsIt() throws Exception {
		PacketWriter writer = new PacketWriter();
		MessageCodecRegistry.writeRequest(new NameRequest("notes.txt"), writer);
		writer.readPosition = 16;
		assertEquals("notes.txt", writer.readString(writer.readInt32() / 2, Encodings.UTF_16LE));
		assertEquals(0, writer.available());
	}

	/** Lists the folder on a worker thread, as the browse screen does, and returns what it threw. */
	private static Throwable listFails(String folder) throws Exception {
		AbstractFileSystem fs = EncryptionChecker.open(folder, null, false, true);
		try {
			Executors.newSingleThreadExecutor().submit(() -> fs.list(folder)).get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			return e.getCause();
		}
		fail("listed " + folder);
		return null;
	}
}
