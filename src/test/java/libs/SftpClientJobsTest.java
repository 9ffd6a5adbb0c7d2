package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.ConfigSFtpWidget;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.beta.R;

import exceptions.LoginIncorrectException;
import exceptions.NotExistsException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.schmizz.sshj.common.Buffer;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SFTP file system against the app's own SFTP server: the known-hosts check that asks before
 * it keeps a new or changed host key, and logins that the server refuses or lets in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class)
public class SftpClientJobsTest {
	private SmbSession server;

	/** A new host key is kept in the per-host known-hosts file once confirmed and trusted on the next connect; a changed one asks again and, refused, stops the login. */
	@Test
	public void keepsConfirmedHostKeyAndRefusesChangedOne() throws Exception {
		File dir = share("SftpHostKeyShare");
		int port = FileJobs.freePort();
		int changedPort = FileJobs.freePort();
		startServer(dir, port, changedPort);
		// A live screen shows the dialog that asks about the key.
		ActivityController<ConfigSFtpWidget> screen = Robolectric.buildActivity(ConfigSFtpWidget.class,
				new Intent().putExtra("appWidgetId", 132469)).setup();
		try {
			String base = save(port, "pw", "");
			File keys = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sftp/127.0.0.1." + port + ".keys");
			assertEquals(Collections.singletonList("a.txt"), names(run(() -> list(base), true)));
			String line = new String(Files.readAllBytes(keys.toPath()), StandardCharsets.UTF_8).trim();
			assertEquals(hostKeyLine(port), line);

			// Another session reads the kept key: no dialog.
			Dialog asked = ShadowDialog.getLatestDialog();
			assertEquals(Collections.singletonList("a.txt"), names(run(() -> new SftpFileSystem(base, false, false).list(base + "/"), null)));
			assertTrue(ShadowDialog.getLatestDialog() == asked);

			// A known key that differs from the server's: the user is asked again and cancels.
			PublicKey other = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
			String known = "[127.0.0.1]:" + changedPort + " ssh-rsa "
					+ Base64.getEncoder().encodeToString(new Buffer.PlainBuffer().putPublicKey(other).getCompactData());
			String changed = save(changedPort, "pw", "known_hosts_base64=" + Base64.getEncoder().encodeToString(known.getBytes(StandardCharsets.UTF_8)));
			try {
				run(() -> list(changed), false);
				fail("listed with a changed host key");
			} catch (ExecutionException e) {
				// refused
			}
			File changedKeys = new File(keys.getParentFile(), "127.0.0.1." + changedPort + ".keys");
			assertEquals(0, changedKeys.length());
		} finally {
			screen.destroy();
			AppUtils4.mainActivity = null;
			server.server.shutdown();
		}
	}

	/** With no known-hosts file to keep keys in, a new host key is still asked about: refused, it stops the login; confirmed, it lists. */
	@Test
	public void asksAboutHostKeyWithoutKnownHostsFile() throws Exception {
		File dir = share("SftpNoKeysShare");
		int port = FileJobs.freePort();
		startServer(dir, port);
		// A plain file where the folder of per-host key files would go.
		File blocked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sftp");
		FileJobs.write(blocked, "");
		ActivityController<ConfigSFtpWidget> screen = Robolectric.buildActivity(ConfigSFtpWidget.class,
				new Intent().putExtra("appWidgetId", 132471)).setup();
		try {
			String base = save(port, "pw", "");
			try {
				run(() -> list(base), false);
				fail("listed with an unconfirmed host key");
			} catch (ExecutionException e) {
				// refused
			}
			assertEquals(Collections.singletonList("a.txt"), names(run(() -> list(base), true)));
		} finally {
			screen.destroy();
			AppUtils4.mainActivity = null;
			blocked.delete();
			server.server.shutdown();
		}
	}

	/** A server with an Ed25519 host key: the key, once confirmed, is kept and matched on the next connect; a changed one asks again. */
	@Test
	public void keepsConfirmedEd25519HostKeyAndAsksOnChangedOne() throws Exception {
		File dir = share("SftpEd25519Share");
		int port = FileJobs.freePort();
		KeyPair hostKey = KeyUtils.generateKeyPair(KeyPairProvider.SSH_ED25519, 256);
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(port);
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		sshd.setPasswordAuthenticator((user, password, session) -> "client".equals(user) && "pw".equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(dir.toPath()));
		sshd.start();
		ActivityController<ConfigSFtpWidget> screen = Robolectric.buildActivity(ConfigSFtpWidget.class,
				new Intent().putExtra("appWidgetId", 132470)).setup();
		try {
			String base = save(port, "pw", "");
			File keys = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sftp/127.0.0.1." + port + ".keys");
			assertEquals(Collections.singletonList("a.txt"), names(run(() -> list(base), true)));
			assertEquals("[127.0.0.1]:" + port + " " + org.apache.sshd.common.config.keys.PublicKeyEntry.toString(hostKey.getPublic()),
					new String(Files.readAllBytes(keys.toPath()), StandardCharsets.UTF_8).trim());

			// Another session matches the kept key: no dialog.
			assertEquals(Collections.singletonList("a.txt"), names(run(() -> new SftpFileSystem(base, false, false).list(base + "/"), null)));

			// The server now shows another Ed25519 key: the user is asked again and cancels.
			sshd.setKeyPairProvider(KeyPairProvider.wrap(KeyUtils.generateKeyPair(KeyPairProvider.SSH_ED25519, 256)));
			try {
				run(() -> new SftpFileSystem(base, false, false).list(base + "/"), false);
				fail("listed with a changed host key");
			} catch (ExecutionException e) {
				// refused
			}
		} finally {
			screen.destroy();
			AppUtils4.mainActivity = null;
			sshd.stop(true);
		}
	}

	/** A wrong saved password is refused as a wrong login, a folder that is not there as missing, and a private key the server does not take falls back to the saved password unless a passphrase was given for it. */
	@Test
	public void refusesWrongPasswordAndMissingFolderAndFallsBackFromKey() throws Exception {
		File dir = share("SftpLoginShare");
		int wrong = FileJobs.freePort();
		int good = FileJobs.freePort();
		int key = FileJobs.freePort();
		int keyWithPassphrase = FileJobs.freePort();
		startServer(dir, wrong, good, key, keyWithPassphrase);
		try {
			String refused = save(wrong, "not-pw", knownHost(wrong));
			assertEquals(LoginIncorrectException.class, failure(() -> list(refused)).getClass());

			String base = save(good, "pw", knownHost(good));
			assertEquals(NotExistsException.class, failure(() -> list(base + "/missing")).getClass());

			// A private key file as the user picks it for the server (PKCS#8 PEM).
			File pem = new File(dir.getParentFile(), "sftp-login-key.pem");
			byte[] der = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded();
			Files.write(pem.toPath(), ("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(der)
					+ "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII));
			String withKey = save(key, "pw", knownHost(key) + "\nprivate_key_path=" + pem.getPath());
			assertEquals(Collections.singletonList("a.txt"), names((ArrayList) Executors.newSingleThreadExecutor().submit(() -> list(withKey)).get()));
			String withPassphrase = save(keyWithPassphrase, "pw", knownHost(keyWithPassphrase) + "\nprivate_key_path=" + pem.getPath() + "\npassphrase=secret");
			assertEquals(LoginIncorrectException.class, failure(() -> list(withPassphrase)).getClass());
		} finally {
			server.server.shutdown();
		}
	}

	/** A folder is made on the saved server, a file renamed and moved into it, and the folder deleted with what it holds. */
	@Test
	public void makesRenamesMovesAndDeletesRemoteFiles() throws Exception {
		File dir = share("SftpFilesShare");
		int port = FileJobs.freePort();
		startServer(dir, port);
		try {
			String base = save(port, "pw", knownHost(port));
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			Executors.newSingleThreadExecutor().submit(() -> {
				assertTrue(fs.createFolder(base + "/made").isDirectory());
				FileEntry7 renamed = fs.rename(fs.getEntry(base + "/a.txt"), "b.txt");
				assertEquals(base + "/b.txt", renamed.path);
				fs.move(renamed, base + "/made/c.txt", null);
				return null;
			}).get(20, TimeUnit.SECONDS);
			assertEquals("a", new String(Files.readAllBytes(new File(dir, "made/c.txt").toPath()), StandardCharsets.UTF_8));
			assertFalse(new File(dir, "a.txt").exists() || new File(dir, "b.txt").exists());
			assertTrue(Executors.newSingleThreadExecutor().submit(() -> fs.delete(fs.getEntry(base + "/made"), 0, null, false)).get(20, TimeUnit.SECONDS));
			assertFalse(new File(dir, "made").exists());
		} finally {
			server.server.shutdown();
		}
	}

	/** Add menu, folder, on a folder of the saved server open on the browse screen: the folder is made with the typed permissions (sent as 0700), and no failure shows. */
	@Test
	public void newFolderOnServerShowsNoFailure() throws Exception {
		FileJobs.installFromStore();
		File dir = share("SftpNewFolderShare");
		int port = FileJobs.freePort();
		startServer(dir, port);
		try {
			String base = save(port, "pw", knownHost(port));
			BrowseActivity browse = FileJobs.openFolder(dir);
			BaseFileModel model = browse.getCurrentGrid().getIAdapter();
			browse.drawer.openPath(browse.getCurrentGrid(), base);
			FileJobs.until(300, () -> !model.loading && base.equals(model.path) && model.getItems().size() == 1);
			browse.drawer.action(browse.getCurrentGrid(), new ListEntry(R.id.menu_folder));
			BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.string.enter_name)).setText("made");
			((EditText) dialog.findViewById(R.string.permissions)).setText("700");
			ShadowToast.reset();
			dialog.okButton.performClick();
			// The job ends on the UI thread, with a toast only if it failed.
			FileJobs.until(300, () -> !browse.drawer.pendingTaskA.isAlive());
			FileJobs.frame();
			assertTrue(new File(dir, "made").isDirectory());
			assertEquals(0, ShadowToast.shownToastCount());
		} finally {
			server.server.shutdown();
		}
	}

	/** Properties of a file listed from the saved server, its permissions row, group and others write ticked and saved: the file on the server takes mode 0666, and no failure shows. */
	@Test
	public void permissionsDialogChangesModeOnServer() throws Exception {
		FileJobs.installFromStore();
		File dir = share("SftpChmodShare");
		File file = new File(dir, "a.txt");
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		int port = FileJobs.freePort();
		startServer(dir, port);
		try {
			PermissionDialog dialog = FileJobs.permissions(dir, save(port, "pw", knownHost(port)));
			assertEquals("rw-r--r--", dialog.permissionText.getText().toString());
			dialog.groupWrite.setChecked(true);
			dialog.otherWrite.setChecked(true);
			ShadowToast.reset();
			dialog.okButton.performClick();
			// The dialog closes when the change is done, with a toast if the server's listing does not show the new mode.
			FileJobs.until(300, () -> !dialog.isShowing());
			assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
			assertEquals(0, ShadowToast.shownToastCount());
		} finally {
			server.server.shutdown();
		}
	}

	/** Properties of a file listed from the saved server, its modified date picked and applied: the file on the server takes that day, and no failure shows. */
	@Test
	public void infoDateSetsModifiedTimeOnServer() throws Exception {
		FileJobs.installFromStore();
		File dir = share("SftpDateShare");
		File file = new File(dir, "a.txt");
		int port = FileJobs.freePort();
		startServer(dir, port);
		try {
			InfoDialog info = FileJobs.info(dir, save(port, "pw", knownHost(port)));
			FileJobs.setsModifiedDay(info, file);
		} finally {
			server.server.shutdown();
		}
	}

	/** Properties of a file listed from the saved server, its permissions row tapped once the server has gone: the dialog shows the listed mode, and a change saved shows "Failed!" and closes it, with no uncaught failure. */
	@Test
	public void permissionsOfFileOnGoneServerFail() throws Exception {
		FileJobs.installFromStore();
		File dir = share("SftpGoneShare");
		Files.setPosixFilePermissions(new File(dir, "a.txt").toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		int port = FileJobs.freePort();
		startServer(dir, port);
		InfoDialog info = FileJobs.info(dir, save(port, "pw", knownHost(port)));
		server.server.shutdown();
		// The app's crash handler ends the process on an uncaught failure: this one records it.
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		ArrayList<Throwable> uncaught = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> uncaught.add(failure));
		try {
			info.pager.currentView.findViewById(R.id.info_permission).performClick();
			PermissionDialog permissions = (PermissionDialog) ShadowDialog.getLatestDialog();
			FileJobs.until(200, () -> !uncaught.isEmpty() || permissions.permissionText.getText().length() > 0);
			assertEquals(Collections.emptyList(), uncaught);
			assertEquals("rw-r--r--", permissions.permissionText.getText().toString());
			permissions.groupWrite.setChecked(true);
			ShadowToast.reset();
			permissions.okButton.performClick();
			FileJobs.until(200, () -> !uncaught.isEmpty() || !permissions.isShowing());
			assertEquals(Collections.emptyList(), uncaught);
			assertFalse(permissions.isShowing());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
	}

	/** With SCP on for the saved server, a file is read and a local file copied onto it over SFTP when the server runs no scp. */
	@Test
	public void fallsBackFromScpToSftp() throws Exception {
		File dir = share("SftpScpShare");
		int port = FileJobs.freePort();
		startServer(dir, port);
		try {
			String base = save(port, "pw", knownHost(port) + "\nscp=1");
			File local = FileJobs.write(new File(dir.getParentFile(), "scp-upload.txt"), "scp");
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			String read = Executors.newSingleThreadExecutor().submit(() -> {
				FileEntry7 copied = PathUtils.copyFromSource(FileUtils.entryForPath(local.getPath()), base + "/b.txt", false);
				assertNotNull(copied);
				FileEntry7 a = fs.getEntry(base + "/a.txt");
				return new String(ThreadUtils.readAllBytes(a.openStream(0L), a.getSize()), StandardCharsets.UTF_8);
			}).get(20, TimeUnit.SECONDS);
			assertEquals("a", read);
			assertTrue(((SftpFileSystem) fs).scpMode);
			assertEquals("scp", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));
		} finally {
			server.server.shutdown();
		}
	}

	/** A local file copied over a longer file of the same name on the saved server replaces it whole, leaving none of the old file's end. */
	@Test
	public void copyOverLongerFileReplacesIt() throws Exception {
		File dir = share("SftpOverwriteShare");
		FileJobs.write(new File(dir, "b.txt"), "old and longer");
		int port = FileJobs.freePort();
		startServer(dir, port);
		try {
			String base = save(port, "pw", knownHost(port));
			File local = FileJobs.write(new File(dir.getParentFile(), "sftp-overwrite.txt"), "new");
			assertNotNull(Executors.newSingleThreadExecutor().submit(
					() -> PathUtils.copyFromSource(FileUtils.entryForPath(local.getPath()), base + "/b.txt", false)).get(20, TimeUnit.SECONDS));
			assertEquals("new", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));
		} finally {
			server.server.shutdown();
		}
	}

	/** With a jump server saved for the server, the client logs in to the jump server and reaches the server through it, listing the server's folder. */
	@Test
	public void listsServerThroughJumpServer() throws Exception {
		File dir = share("SftpJumpShare");
		int port = FileJobs.freePort();
		int jumpPort = FileJobs.freePort();
		startServer(dir, port);
		// The jump server forwards connections and serves no files.
		KeyPair jumpKey = KeyUtils.generateKeyPair(KeyPairProvider.SSH_ED25519, 256);
		SshServer jump = SshServer.setUpDefaultServer();
		jump.setHost("127.0.0.1");
		jump.setPort(jumpPort);
		jump.setKeyPairProvider(KeyPairProvider.wrap(jumpKey));
		jump.setPasswordAuthenticator((user, password, session) -> "client".equals(user) && "pw".equals(password));
		jump.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		jump.start();
		try {
			String hosts = hostKeyLine(port) + "\n[127.0.0.1]:" + jumpPort + " " + org.apache.sshd.common.config.keys.PublicKeyEntry.toString(jumpKey.getPublic());
			String base = save(port, "pw", "known_hosts_base64=" + Base64.getEncoder().encodeToString(hosts.getBytes(StandardCharsets.UTF_8))
					+ "\njump_server=127.0.0.1:" + jumpPort);
			assertEquals(Collections.singletonList("a.txt"), names((ArrayList) Executors.newSingleThreadExecutor().submit(() -> list(base)).get(20, TimeUnit.SECONDS)));
		} finally {
			jump.stop(true);
			server.server.shutdown();
		}
	}

	private static File share(String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		FileJobs.write(new File(dir, "a.txt"), "a");
		return dir;
	}

	/** The app's SFTP server, as the service starts it, with one account client/pw on the folder, listening on the ports. */
	private void startServer(File dir, int... ports) throws Exception {
		SftpServerWidget.settings.allowedIps = new ArrayList(Collections.singletonList(
				new FileEntry3("client", "pw", false, dir.getAbsolutePath(), false, false, "")));
		server = new SmbSession();
		server.getContext(server.server.netInfo).authMethods.addProviders(
				Collections.singletonList(new SftpServerWidget().buffer));
		for (int port : ports) {
			server.start("127.0.0.1", port);
		}
	}

	/** Saves the server on the port as the add-server dialog does, for user client; returns its URL. */
	private static String save(int port, String password, String properties) {
		String base = "sftp://127.0.0.1:" + port;
		assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "own server " + port, "client", password, properties, 0)));
		return base;
	}

	/** The known_hosts_base64 property that holds the server's real host key for the port. */
	private static String knownHost(int port) throws Exception {
		return "known_hosts_base64=" + Base64.getEncoder().encodeToString(hostKeyLine(port).getBytes(StandardCharsets.UTF_8));
	}

	/** The server's host key as a known_hosts line for the port. */
	private static String hostKeyLine(int port) throws Exception {
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sftp_host_key").toPath())));
		byte[] blob = new Buffer.PlainBuffer().putPublicKey(KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()))).getCompactData();
		return "[127.0.0.1]:" + port + " ssh-rsa " + Base64.getEncoder().encodeToString(blob);
	}

	/** Lists the path through the file system the app opens for it. */
	private static ArrayList list(String path) {
		return EncryptionChecker.open(path, null, false, true).list(path + "/");
	}

	/**
	 * Runs the job on a worker, as the browse screen does, while the main looper runs; a
	 * key dialog that shows is answered OK (true) or Cancel (false), and none must show for null.
	 */
	private static <T> T run(Callable<T> job, Boolean answer) throws Exception {
		// A dialog shown within 500 ms (real time) of the screen's last one is dropped (BaseDialog.show).
		Thread.sleep(600);
		Dialog before = ShadowDialog.getLatestDialog();
		Future<T> result = Executors.newSingleThreadExecutor().submit(job);
		boolean asked = false;
		for (int i = 0; i < 400 && !result.isDone(); i++) {
			Thread.sleep(50);
			FileJobs.frame();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!asked && dialog != before && dialog != null) {
				assertNotNull("unexpected dialog", answer);
				dialog.findViewById(answer ? R.id.ok : R.id.cancel).performClick();
				FileJobs.frame();
				asked = true;
			}
		}
		assertEquals(answer != null, asked);
		return result.get();
	}

	/** The exception the job ends with on a worker thread. */
	private static Throwable failure(Callable<?> job) throws Exception {
		try {
			Executors.newSingleThreadExecutor().submit(job).get();
		} catch (ExecutionException e) {
			return e.getCause();
		}
		fail("no failure");
		return null;
	}

	private static ArrayList<String> names(ArrayList entries) {
		ArrayList<String> names = new ArrayList<>();
		for (Object entry : entries) {
			names.add(((FileEntry7) entry).getName());
		}
		return names;
	}
}
