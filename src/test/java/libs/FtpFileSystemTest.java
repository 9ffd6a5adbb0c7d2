package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.services.FTPServerService;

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
 * An ftp:// URL with its account opens as the app's FTP file system, which lists a folder of the
 * app's own FTP server and reads a file from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class)
public class FtpFileSystemTest {
	@Test
	public void listsFolderAndReadsFile() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpClientShare");
		new File(dir, "docs").mkdirs();
		Files.write(new File(dir, "docs/note.txt").toPath(), "ftp bytes".getBytes("UTF-8"));
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(0, "client", "pw", dir);
		// A server that another test stopped stays in the static field: wait for this one.
		ServerWidgetHelper.ftpServer = null;
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		try {
			String folder = "ftp://client:pw@" + ServerWidgetHelper.ftpState.ip + ":" + port + "/docs";
			AbstractFileSystem fs = EncryptionChecker.open(folder, null, false, true);
			assertTrue(String.valueOf(fs), fs instanceof FtpFileSystem);
			String text = Executors.newSingleThreadExecutor().submit(() -> FileJobs.readNote(fs, folder)).get(20, TimeUnit.SECONDS);
			assertEquals("ftp bytes", text);
		} finally {
			controller.destroy();
		}
	}
}
