package libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.schmizz.sshj.common.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A saved SFTP server opens as the app's SFTP file system, which logs in and lists a folder of the
 * app's own SFTP server; a listed file reads as the viewer reads it, and a local file copies onto it.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpFileSystemTest {
	@Test
	public void listsFolderAndReadsFileOfSavedServer() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "SftpClientShare");
		new File(dir, "docs").mkdirs();
		Files.write(new File(dir, "readme.txt").toPath(), new byte[] {1, 2, 3});
		int port = FileJobs.freePort();
		SftpServerWidget.settings.allowedIps = new ArrayList(Collections.singletonList(
				new FileEntry3("client", "pw", false, dir.getAbsolutePath(), false, false, "")));
		SmbSession server = new SmbSession();
		server.getContext(server.server.netInfo).authMethods.addProviders(
				Collections.singletonList(new SftpServerWidget().buffer));
		server.start("127.0.0.1", port);
		try {
			// The server's host key, saved for the server as a known host so that no dialog asks.
			RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
					Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sftp_host_key").toPath())));
			byte[] blob = new Buffer.PlainBuffer().putPublicKey(KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()))).getCompactData();
			String line = "[127.0.0.1]:" + port + " ssh-rsa " + Base64.getEncoder().encodeToString(blob);
			String base = "sftp://127.0.0.1:" + port;
			assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "own server", "client", "pw",
					"known_hosts_base64=" + Base64.getEncoder().encodeToString(line.getBytes("UTF-8")), 0)));

			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			assertTrue(fs instanceof SftpFileSystem);
			Future<ArrayList> listing = Executors.newSingleThreadExecutor().submit(() -> fs.list(base + "/"));
			ArrayList<String> names = new ArrayList<>();
			FileEntry7 readme = null;
			for (Object entry : listing.get(20, TimeUnit.SECONDS)) {
				names.add(((FileEntry7) entry).getName());
				readme = "readme.txt".equals(((FileEntry7) entry).getName()) ? (FileEntry7) entry : readme;
			}
			assertTrue(names.toString(), names.contains("readme.txt") && names.contains("docs"));
			FileEntry7 file = readme;
			Future<byte[]> bytes = Executors.newSingleThreadExecutor().submit(
					() -> ThreadUtils.readAllBytes(file.openStream(0L), file.getSize()));
			assertArrayEquals(new byte[] {1, 2, 3}, bytes.get(20, TimeUnit.SECONDS));
			// A local file copied onto the server lands in the account's folder (the copy job's upload).
			File local = new File(dir.getParentFile(), "sftp-upload.txt");
			Files.write(local.toPath(), new byte[] {4, 5});
			Future<FileEntry7> copied = Executors.newSingleThreadExecutor().submit(
					() -> PathUtils.copyFromSource(FileUtils.entryForPath(local.getPath()), base + "/docs/up.txt", false));
			assertNotNull(copied.get(20, TimeUnit.SECONDS));
			assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(dir, "docs/up.txt").toPath()));
		} finally {
			server.server.shutdown();
		}
	}
}
