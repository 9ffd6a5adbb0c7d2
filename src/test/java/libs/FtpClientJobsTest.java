package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.services.FTPServerService;

import exceptions.LoginIncorrectException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The FTP file system against the app's own FTP server: files made, renamed and deleted on it, and logins and folders it refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class)
public class FtpClientJobsTest {
	/** A wrong password is refused as a wrong login and a folder that is not there with the server's reply, while the account's folder lists. */
	@Test
	public void refusesWrongPasswordAndMissingFolder() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpLoginShare");
		FileJobs.write(new File(dir, "docs/note.txt"), "ftp");
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(0, "ftplogin", "right", dir);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		// The listener of a server stopped just before may still be set: wait until this port answers.
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			String host = ServerWidgetHelper.ftpState.ip + ":" + port;
			assertEquals(LoginIncorrectException.class, failure(() -> list("ftp://ftplogin:wrong@" + host + "/docs")).getClass());
			// The server's "550 path does not exist!" names no command that handleError maps to
			// NotExistsException: the reply itself reaches the caller.
			Throwable missing = failure(() -> list("ftp://ftplogin:right@" + host + "/missing"));
			assertEquals(550, ((ResultException) missing).code);
			assertEquals(Integer.valueOf(1), Executors.newSingleThreadExecutor().submit(() -> list("ftp://ftplogin:right@" + host + "/docs")).get(20, TimeUnit.SECONDS));
		} finally {
			controller.destroy();
		}
	}

	/** A folder is made on the server, a local file copied into it (counting its progress against its size), renamed and looked up, an empty file copied too, and the folder deleted with what it holds. */
	@Test
	public void makesUploadsRenamesAndDeletesRemoteFiles() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpFilesShare");
		dir.mkdirs();
		File local = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "ftp-upload.txt"), "up");
		File empty = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "ftp-empty.txt"), "");
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(0, "ftpfiles", "pw", dir);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		// The listener of a server stopped just before may still be set: wait until this port answers.
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			String base = "ftp://ftpfiles:pw@" + ServerWidgetHelper.ftpState.ip + ":" + port;
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			Executors.newSingleThreadExecutor().submit(() -> {
				assertTrue(fs.createFolder(base + "/made").isDirectory());
				FileEntry7 copied = PathUtils.copyFromSource(FileUtils.entryForPath(local.getPath()), base + "/made/up.txt", false);
				fs.rename(copied, "renamed.txt");
				// The file's entry, as a listing of its folder gives it.
				assertEquals(2, fs.getEntry(base + "/made/renamed.txt").size);
				// The upload counts its progress against the file's size.
				long[] total = {-1};
				fs.upload(new ContentSource(new SourceStreamOpener(FileUtils.entryForPath(local.getPath()), (byte) 4)), 0L, base + "/made/counted.txt", new ProgressListener() {
					@Override
					public void onProgress(long done, long all) {
						total[0] = all;
					}
				}, null, false);
				assertEquals(2, total[0]);
				// An empty file opens and copies as well.
				PathUtils.copyFromSource(FileUtils.entryForPath(empty.getPath()), base + "/made/empty.txt", false);
				return null;
			}).get(20, TimeUnit.SECONDS);
			assertEquals("up", new String(Files.readAllBytes(new File(dir, "made/renamed.txt").toPath()), StandardCharsets.UTF_8));
			assertFalse(new File(dir, "made/up.txt").exists());
			assertEquals(0, new File(dir, "made/empty.txt").length());
			assertTrue(new File(dir, "made/empty.txt").exists());
			// The folder as the browse screen lists it.
			assertTrue(Executors.newSingleThreadExecutor().submit(() -> fs.delete((FileEntry7) fs.list(base + "/").get(0), 0, null, false)).get(20, TimeUnit.SECONDS));
			assertFalse(new File(dir, "made").exists());
		} finally {
			controller.destroy();
		}
	}

	/** A text file of the FTP server, opened as the browse screen opens a file, opens behind the waiting dialog (its bytes come over the network) in the app's text viewer. */
	@Test
	public void opensRemoteTextBehindWaitingDialog() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpOpenShare");
		FileJobs.write(new File(dir, "note.txt"), "ftp");
		BrowseActivity browse = FileJobs.openFolder(dir);
		int port = FileJobs.saveServer(0, "ftpopen", "pw", dir);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			String base = "ftp://ftpopen:pw@" + ServerWidgetHelper.ftpState.ip + ":" + port;
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			FileEntry7 note = Executors.newSingleThreadExecutor().submit(() -> (FileEntry7) fs.list(base + "/").get(0)).get(20, TimeUnit.SECONDS);
			new FileOpenTask(browse, false, null, note, false, true, false, false, false, 0).run();
			FileJobs.until(100, () -> ShadowDialog.getLatestDialog() instanceof OperationProgressDialog);
			assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof OperationProgressDialog);
			Intent[] started = new Intent[1];
			FileJobs.until(100, () -> (started[0] = shadowOf(browse).getNextStartedActivity()) != null);
			// As for a tap on the browse screen, the app's own viewer gets the file's content Uri as text.
			Intent view = started[0];
			assertEquals("text/plain", view.getType());
			assertEquals("content", view.getData().getScheme());
		} finally {
			controller.destroy();
		}
	}

	/** A text file of the FTP server, opened as the browse screen opens a file, comes up in the app's text editor, whose save puts the edit back on the server. */
	@Test
	public void savesRemoteTextFromOwnEditor() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpEditShare");
		File file = FileJobs.write(new File(dir, "note.txt"), "ftp\n");
		Object[] opened = openFromServer(dir, "ftpedit");
		BrowseActivity browse = (BrowseActivity) opened[0];
		Intent[] started = {(Intent) opened[1]};
		ServiceController<?> controller = (ServiceController<?>) opened[2];
		try {
			// The app's own viewers come first: the provider's Uri in the text editor.
			assertEquals(browse.getPackageName(), started[0].getPackage());
			TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, new Intent(started[0]).setClass(browse, TextEditorActivity.class)).setup().get();
			FileJobs.until(200, () -> activity.currentEditor != null && "ftp\n".equals(activity.currentEditor.getText().toString()));
			// The provider's Uri leads back to the file on the server.
			assertTrue(activity.currentEditor.file.getFileSystem() instanceof FtpFileSystem);
			activity.currentEditor.getText().append("edited\n");
			FileJobs.until(100, () -> activity.currentEditor.hasUndoHistory());
			activity.findViewById(R.id.save).performClick();
			// Written to a side file on the server, which then takes the file's name.
			FileJobs.until(300, () -> file.length() == 11 && dir.list().length == 1);
			assertEquals("ftp\nedited\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			assertEquals(1, dir.list().length);
		} finally {
			controller.destroy();
		}
	}

	/** A source file on the app's FTP server, opened in the code editor and saved with Ctrl+S, holds the new text: the side file takes its name and the save ends with "done". */
	@Test
	public void savesRemoteCodeFromCodeEditor() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpCodeShare");
		File file = FileJobs.write(new File(dir, "main.js"), "a++;\n");
		Object[] opened = openFromServer(dir, "ftpcode");
		BrowseActivity browse = (BrowseActivity) opened[0];
		Intent[] started = {(Intent) opened[1]};
		ServiceController<?> controller = (ServiceController<?>) opened[2];
		try {
			CodeEditorActivity activity = Robolectric.buildActivity(CodeEditorActivity.class, new Intent(started[0]).setClass(browse, CodeEditorActivity.class)).setup().get();
			FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null
					&& activity.currentEditor.layout.text != null && "a++;\n".equals(activity.currentEditor.layout.text.toString()));
			CodeEditorView editor = activity.currentEditor;
			// The provider's Uri leads back to the file on the server.
			assertTrue(editor.sourceFile.remote);
			editor.editorView.onCreateInputConnection(new EditorInfo()).commitText("let a;\n", 1);
			FileJobs.idle(400);
			assertTrue(editor.modified);
			ShadowToast.reset();
			editor.editorView.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON));
			// Done when the saved text is the editor's new baseline; a failed save or upload toasts instead.
			FileJobs.until(300, () -> !editor.modified || ShadowToast.shownToastCount() > 0);
			assertTrue(ShadowToast.shownToastCount() == 0 || activity.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("let a;\na++;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			assertEquals(1, dir.list().length);
		} finally {
			controller.destroy();
		}
	}

	/**
	 * Serves dir as the app's FTP server to user, lists its one file through the FTP client and opens it as the browse
	 * screen opens a file: the browse screen, the app's VIEW intent and the server's controller, which the caller destroys.
	 */
	private static Object[] openFromServer(File dir, String user) throws Exception {
		BrowseActivity browse = FileJobs.openFolder(dir);
		int port = FileJobs.saveServer(0, user, "pw", dir);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			String base = "ftp://" + user + ":pw@" + ServerWidgetHelper.ftpState.ip + ":" + port;
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			FileEntry7 entry = Executors.newSingleThreadExecutor().submit(() -> (FileEntry7) fs.list(base + "/").get(0)).get(20, TimeUnit.SECONDS);
			new FileOpenTask(browse, false, null, entry, false, false, false, false, false, 0).run();
			Intent[] started = new Intent[1];
			FileJobs.until(200, () -> (started[0] = shadowOf(browse).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
			return new Object[] {browse, started[0], controller};
		} catch (Throwable e) {
			controller.destroy();
			throw e;
		}
	}

	/** Properties of a file listed from the FTP server, its permissions row, others write unticked and saved: the server is asked for SITE CHMOD 664 on the file (which it does not serve). */
	@Test
	public void permissionsDialogSendsSiteChmod() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpChmodShare");
		FileJobs.write(new File(dir, "note.txt"), "ftp");
		int port = FileJobs.saveServer(0, "ftpchmod", "pw", dir);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			PermissionDialog dialog = FileJobs.permissions(dir, "ftp://ftpchmod:pw@" + ServerWidgetHelper.ftpState.ip + ":" + port);
			dialog.otherWrite.setChecked(false);
			dialog.okButton.performClick();
			FileJobs.until(300, () -> !dialog.isShowing());
			// The server's log of its reply.
			assertTrue(ShadowLog.getLogsForTag("FTPServer").stream().anyMatch(line -> line.msg.contains("SITE CHMOD 664 note.txt")));
		} finally {
			controller.destroy();
		}
	}

	/** Properties of a file listed from the saved server, its modified date picked and applied: the server sets the file to that day (MFMT), and no failure shows. */
	@Test
	public void infoDateSetsModifiedTimeOnServer() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpDateShare");
		File file = FileJobs.write(new File(dir, "dated.txt"), "ftp");
		int port = FileJobs.saveServer(0, "ftpdate", "pw", dir);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			InfoDialog info = FileJobs.info(dir, "ftp://ftpdate:pw@" + ServerWidgetHelper.ftpState.ip + ":" + port);
			FileJobs.setsModifiedDay(info, file);
		} finally {
			controller.destroy();
		}
	}

	/** A text file of lines, read through an FTP URL that is no saved server, comes as its bytes (binary, as for a saved server without the setting), whole and from an offset as a resumed copy reads it. */
	@Test
	public void readsTextFileAsItsBytes() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpTextShare");
		FileJobs.write(new File(dir, "lines.txt"), "one\ntwo\n");
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.saveServer(0, "ftptext", "pw", dir);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			String base = "ftp://ftptext:pw@" + ServerWidgetHelper.ftpState.ip + ":" + port;
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			String[] read = Executors.newSingleThreadExecutor().submit(() -> {
				FileEntry7 lines = fs.getEntry(base + "/lines.txt");
				String[] texts = new String[2];
				for (int i = 0; i < 2; i++) {
					try (java.io.InputStream in = fs.openInputStream(lines, i * 4L)) {
						texts[i] = new String(IoUtils.readAllBytes(in), StandardCharsets.UTF_8);
					}
				}
				return texts;
			}).get(20, TimeUnit.SECONDS);
			assertEquals("one\ntwo\n", read[0]);
			assertEquals("two\n", read[1]);
		} finally {
			controller.destroy();
		}
	}

	/** A home-screen shortcut to a folder of an FTP server, made as the browse screen makes it, opens that folder on the browse screen. */
	@Test
	public void folderShortcutOpensRemoteFolder() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpShortcutShare");
		FileJobs.write(new File(dir, "docs/note.txt"), "ftp");
		int port = FileJobs.saveServer(0, "ftpmark", "pw", dir);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			String docs = "ftp://ftpmark:pw@" + ServerWidgetHelper.ftpState.ip + ":" + port + "/docs";
			BrowseActivity browse = FileJobs.openFolder(dir);
			FileEntry7 folder = FileEntry7.create(docs, "", EncryptionChecker.open(docs, null, false, true), true);
			Intent shortcut = ShortcutHelper.createShortcut(browse, BrowseActivity.class, false, folder, "docs", null, true);
			if (shortcut.hasExtra(Intent.EXTRA_SHORTCUT_INTENT)) {
				shortcut = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
			BrowseActivity opened = Robolectric.buildActivity(BrowseActivity.class, shortcut).setup().get();
			BaseFileModel model = opened.getCurrentGrid().getIAdapter();
			FileJobs.until(300, () -> !model.loading && docs.equals(model.path) && model.getItems().size() == 1);
			assertEquals(docs, model.path);
			assertEquals("note.txt", model.getItems().get(0).getName());
		} finally {
			controller.destroy();
		}
	}

	/**
	 * Send to in a selected file's item menu, with the app's own FTP server (on this machine's address) as the row the
	 * last scan left (the dialog shows it without scanning): the file lands in the server's folder and the selection mode
	 * ends; with Archive checked and the server's port typed in Settings, one ZIP holding the file lands there.
	 */
	@Test
	public void sendToPutsFileOnPickedServer() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpSendFrom");
		FileJobs.write(new File(dir, "sent.txt"), "sent");
		File share = new File(VolumeRegistry.getExternalPath(), "FtpSendShare");
		share.mkdirs();
		int port = FileJobs.saveServer(0, "ftpsend", "", share);
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> ServerWidgetHelper.ftpServer != null && ServerWidgetHelper.ftpServer.listenerThread != null);
		FileJobs.until(100, () -> canConnect(ServerWidgetHelper.ftpState.ip, port));
		try {
			for (boolean archive : new boolean[] {false, true}) {
				java.util.ArrayList<ListEntry> found = new java.util.ArrayList<>();
				found.add(new ListEntry(0, null, "own", ServerWidgetHelper.ftpState.ip, null));
				Scanner2.saveResults("DNS_SCANNER", found);
				// Each open starts from the saved port: for the pack, another one, and Settings sets the server's.
				ConfigServerActivity.savePref("port", 0, String.valueOf(archive ? FileJobs.freePort() : port));
				// A browse screen closes soon after it starts (signing check): each send from a new one.
				BrowseActivity browse = FileJobs.openFolder(dir);
				FileJobs.longPress(browse, "sent.txt");
				browse.drawer.getNavigator().performClick(R.id.menu_send_to);
				ScannerDialog dialog = (ScannerDialog) ShadowDialog.getLatestDialog();
				assertFalse(dialog.scanning);
				if (archive) {
					dialog.findViewById(R.string.settings).performClick();
					MessageDialog portDialog = (MessageDialog) ShadowDialog.getLatestDialog();
					((android.widget.EditText) portDialog.findViewById(R.string.port)).setText(String.valueOf(port));
					portDialog.okButton.performClick();
					assertTrue(dialog.messageView.getText().toString().contains(String.valueOf(port)));
				}
				((android.widget.CheckBox) dialog.findViewById(R.string.archive)).setChecked(archive);
				((android.widget.ListView) dialog.findViewById(R.id.list_alert)).performItemClick(null, 0, 0);
				File sent = FileJobs.await(new File(share, archive ? "sent.zip" : "sent.txt"));
				if (archive) {
					try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(sent)) {
						assertEquals("sent", new String(IoUtils.readAllBytes(zip.getInputStream(zip.getEntry("sent.txt"))), StandardCharsets.UTF_8));
					}
				} else {
					assertEquals("sent", new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));
					FileJobs.idle(400);
					assertFalse(browse.getCurrentGrid().getIAdapter().selectionMode);
				}
			}
		} finally {
			AppImpl.storage.putString("DNS_SCANNER", "");
			controller.destroy();
		}
	}

	/** Lists the folder through the file system the app opens for its URL; returns the count. */
	private static int list(String folder) {
		AbstractFileSystem fs = EncryptionChecker.open(folder, null, false, true);
		assertTrue(String.valueOf(fs), fs instanceof FtpFileSystem);
		return fs.list(folder).size();
	}

	/** The exception the job ends with on a worker thread. */
	private static Throwable failure(Callable<?> job) throws Exception {
		try {
			Executors.newSingleThreadExecutor().submit(job).get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			return e.getCause();
		}
		fail("no failure");
		return null;
	}

	static boolean canConnect(String ip, int port) {
		try (java.net.Socket socket = new java.net.Socket(ip, port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
