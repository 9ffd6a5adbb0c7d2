package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.services.SMBServerService;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * A saved SMB server opens as the app's SMB file system, which logs in to the app's own SMB server,
 * lists a folder of the account's share and reads a file from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class)
public class SmbFileSystemTest {
	@Test
	public void listsFolderAndReadsFile() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbClientShare");
		new File(dir, "docs").mkdirs();
		Files.write(new File(dir, "docs/note.txt").toPath(), "smb bytes".getBytes("UTF-8"));
		AppImpl.storage.setAllowRoot(false);
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ConfigServerActivity.savePref("port", 3, String.valueOf(port));
		ConfigServerActivity.savePref("accounts", 3, AppUtils3.encryptWithDefault("client\npw\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath()) + "|");
		ServiceController<SMBServerService> controller = Robolectric.buildService(SMBServerService.class,
				new Intent().putExtra("appWidgetId", 132472)).create().startCommand(0, 1);
		try {
			for (int i = 0; i < 100 && (ServerWidgetHelper.smbServer == null || ServerWidgetHelper.smbServer.serverSocket == null); i++) {
				Thread.sleep(50);
			}
			String base = "smb://127.0.0.1:" + port;
			assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "own server", "client", "pw", "", 0)));
			AbstractFileSystem fs = EncryptionChecker.open(base + "/client/docs", null, false, true);
			assertTrue(String.valueOf(fs), fs instanceof SmbFileSystem);
			String text = Executors.newSingleThreadExecutor().submit(() -> {
				ArrayList entries = fs.list(base + "/client/docs");
				assertEquals(1, entries.size());
				FileEntry7 note = (FileEntry7) entries.get(0);
				assertEquals("note.txt", note.getName());
				try (InputStream in = fs.openInputStream(note, 0L)) {
					assertNotNull(in);
					return new String(IoUtils.readAllBytes(in), "UTF-8");
				}
			}).get(20, TimeUnit.SECONDS);
			assertEquals("smb bytes", text);
		} finally {
			controller.destroy();
		}
	}
}
