package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.services.SMBServerService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		int port = FileJobs.saveServer(3, "client", "pw", dir);
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
		try {
			String base = "smb://127.0.0.1:" + port;
			assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "own server", "client", "pw", "", 0)));
			AbstractFileSystem fs = EncryptionChecker.open(base + "/client/docs", null, false, true);
			assertTrue(String.valueOf(fs), fs instanceof SmbFileSystem);
			String text = Executors.newSingleThreadExecutor().submit(() -> FileJobs.readNote(fs, base + "/client/docs")).get(20, TimeUnit.SECONDS);
			assertEquals("smb bytes", text);
		} finally {
			controller.destroy();
		}
	}
}
