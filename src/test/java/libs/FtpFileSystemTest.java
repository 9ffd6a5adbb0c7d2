package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.services.FTPServerService;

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
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ConfigServerActivity.savePref("port", 0, String.valueOf(port));
		ConfigServerActivity.savePref("accounts", 0, AppUtils3.encryptWithDefault("client\npw\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath()) + "|");
		ServiceController<FTPServerService> controller = Robolectric.buildService(FTPServerService.class,
				new Intent().putExtra("appWidgetId", 132465)).create().startCommand(0, 1);
		try {
			for (int i = 0; i < 100 && (ServerWidgetHelper.ftpServer == null || ServerWidgetHelper.ftpServer.listenerThread == null); i++) {
				Thread.sleep(50);
			}
			String folder = "ftp://client:pw@" + ServerWidgetHelper.ftpState.ip + ":" + port + "/docs";
			AbstractFileSystem fs = EncryptionChecker.open(folder, null, false, true);
			assertTrue(String.valueOf(fs), fs instanceof FtpFileSystem);
			String text = Executors.newSingleThreadExecutor().submit(() -> {
				ArrayList entries = fs.list(folder);
				assertEquals(1, entries.size());
				FileEntry7 note = (FileEntry7) entries.get(0);
				assertEquals("note.txt", note.getName());
				try (InputStream in = fs.openInputStream(note, 0L)) {
					assertNotNull(in);
					return new String(IoUtils.readAllBytes(in), "UTF-8");
				}
			}).get(20, TimeUnit.SECONDS);
			assertEquals("ftp bytes", text);
		} finally {
			controller.destroy();
		}
	}
}
