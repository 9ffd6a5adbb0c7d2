package libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.services.SMBServerService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ExecutionException;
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

	/** The SMB server lists a file with its last access time (SMB2 QUERY_DIRECTORY), as the folder's listing gives it. */
	@Test
	public void listsAccessTime() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbTimesShare");
		File note = FileJobs.write(new File(dir, "docs/timed.txt"), "timed");
		long time = 1600000000000L;
		assertTrue(note.setLastModified(time));
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(3, "times", "pw", dir);
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
		try {
			String base = "smb://127.0.0.1:" + port;
			AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "times server", "times", "pw", "", 0));
			SmbFileSystem fs = (SmbFileSystem) EncryptionChecker.open(base + "/times/docs", null, false, true);
			byte[] record = Executors.newSingleThreadExecutor().submit(() -> {
				assertEquals(1, fs.list(base + "/times/docs").size());
				SmbTree tree = ((SmbFileResolver) fs.getResolver().target).getShare("times");
				DirectoryListing folder = tree.openDirectory("docs", EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES), null, FileShareFlag.allValues, 2, null);
				try {
					// FileDirectoryInformation (class 1): the one entry's record.
					return ((ByteArrayBlock) tree.executeChecked(new Smb2QueryDirectoryRequest(tree.codec, tree.sessionId, tree.connectionId, folder.fileId, 1,
							EnumSet.of(Smb2QueryDirFlags.SMB2_RESTART_SCANS), tree.maxInputSize), "Query directory", "docs", SmbTree.TYPE_ELEVEN, tree.timeoutMillis)).data;
				} finally {
					folder.close();
				}
			}).get(20, TimeUnit.SECONDS);
			// LastAccessTime at offset 16, in 100 ns ticks since 1601-01-01.
			assertEquals((time + 11644473600000L) * 10000L, ByteBuffer.wrap(record, 16, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
		} finally {
			controller.destroy();
		}
	}

	/**
	 * Local files copy onto the share as the copy job uploads them: the upload gives the new file's
	 * entry, with the modified time that it sets, and a file of more writes than stay in flight arrives whole.
	 */
	@Test
	public void uploadsFilesOntoShare() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbUploadShare");
		new File(dir, "docs").mkdirs();
		File small = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "smb-upload.txt"), "up");
		byte[] data = new byte[10 << 20];
		new Random(7).nextBytes(data);
		File large = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "smb-upload.bin"), data);
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(3, "upload", "pw", dir);
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
		try {
			String base = "smb://127.0.0.1:" + port + "/upload/docs";
			AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, "smb://127.0.0.1:" + port, "upload server", "upload", "pw", "", 0));
			SmbFileSystem fs = (SmbFileSystem) EncryptionChecker.open(base, null, false, true);
			Properties props = new Properties();
			props.setProperty("modified", "1500000000000");
			FileEntry7 up = Executors.newSingleThreadExecutor().submit(() -> fs.upload(new ContentSource(new SourceStreamOpener(FileUtils.entryForPath(small.getPath()), (byte) 4)), 0L, base + "/up.txt", null, props, false)).get(20, TimeUnit.SECONDS);
			assertNotNull(up);
			assertEquals(2, up.size);
			assertEquals(1500000000000L, up.lastModified);
			assertEquals("up", new String(Files.readAllBytes(new File(dir, "docs/up.txt").toPath()), "UTF-8"));

			assertNotNull(Executors.newSingleThreadExecutor().submit(() -> PathUtils.copyFromSource(FileUtils.entryForPath(large.getPath()), base + "/large.bin", false)).get(20, TimeUnit.SECONDS));
			File copied = new File(dir, "docs/large.bin");
			FileJobs.until(100, () -> copied.length() == data.length);
			assertArrayEquals(data, Files.readAllBytes(copied.toPath()));
		} finally {
			controller.destroy();
		}
	}

	/** A folder with a file and a folder in it is deleted from the share, as the delete job deletes a selected folder. */
	@Test
	public void deletesFolderWithWhatItHolds() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbDeleteShare");
		FileJobs.write(new File(dir, "docs/old/note.txt"), "old");
		FileJobs.write(new File(dir, "docs/old/inner/deep.txt"), "deep");
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(3, "remover", "pw", dir);
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
		try {
			String base = "smb://127.0.0.1:" + port + "/remover/docs";
			AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, "smb://127.0.0.1:" + port, "remover server", "remover", "pw", "", 0));
			AbstractFileSystem fs = EncryptionChecker.open(base, null, false, true);
			assertTrue(Executors.newSingleThreadExecutor().submit(() -> fs.delete(fs.getEntry(base + "/old"), 0, null, false)).get(20, TimeUnit.SECONDS));
			assertFalse(new File(dir, "docs/old").exists());
			assertTrue(new File(dir, "docs").isDirectory());
		} finally {
			controller.destroy();
		}
	}

	/** Deleting a folder that holds a link to another folder of the share leaves the linked folder's file. */
	@Test
	public void deletingFolderKeepsLinkedFolder() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbLinkShare");
		File kept = FileJobs.write(new File(dir, "docs/kept/note.txt"), "kept");
		new File(dir, "docs/old").mkdirs();
		Files.createSymbolicLink(new File(dir, "docs/old/link").toPath(), kept.getParentFile().toPath());
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(3, "linker", "pw", dir);
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
		try {
			String base = "smb://127.0.0.1:" + port + "/linker/docs";
			AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, "smb://127.0.0.1:" + port, "linker server", "linker", "pw", "", 0));
			AbstractFileSystem fs = EncryptionChecker.open(base, null, false, true);
			try {
				Executors.newSingleThreadExecutor().submit(() -> fs.delete(fs.getEntry(base + "/old"), 0, null, false)).get(20, TimeUnit.SECONDS);
			} catch (ExecutionException refused) {
				// The app's server takes a link to a folder that is not empty for that folder and keeps it.
			}
			assertTrue(kept.exists());
		} finally {
			controller.destroy();
		}
	}

	/** On an SMB 3.0 connection a session that was logged off logs on again (resetCaches), and the folder lists again. */
	@Test
	public void loggedOffSessionLogsOnAgainOverSmb30() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "SmbRelogonShare");
		FileJobs.write(new File(dir, "docs/note.txt"), "smb bytes");
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(3, "relogon", "pw", dir);
		ServiceController<SMBServerService> controller = FileJobs.startServer(SMBServerService.class, 132472, () -> ServerWidgetHelper.smbServer != null && ServerWidgetHelper.smbServer.serverSocket != null);
		try {
			String base = "smb://127.0.0.1:" + port;
			FileEntry9 server = new FileEntry9(0, 14, base, "relogon server", "relogon", "pw", "", 0);
			server.setProperty("dialect", "3.0");
			AppImpl.zipHelper.addEntry(server);
			SmbFileSystem fs = (SmbFileSystem) EncryptionChecker.open(base + "/relogon/docs", null, false, true);
			String text = Executors.newSingleThreadExecutor().submit(() -> {
				assertEquals("smb bytes", FileJobs.readNote(fs, base + "/relogon/docs"));
				SmbFileResolver resolver = (SmbFileResolver) fs.getResolver().target;
				assertEquals(Dialect.SMB_3_0, resolver.session.protocol.dialect);
				resolver.rootDirectory.close();
				resolver.resetCaches();
				return FileJobs.readNote(fs, base + "/relogon/docs");
			}).get(20, TimeUnit.SECONDS);
			assertEquals("smb bytes", text);
		} finally {
			controller.destroy();
		}
	}
}
