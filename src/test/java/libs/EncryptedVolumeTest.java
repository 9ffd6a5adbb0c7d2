package libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import exceptions.GocryptFsLockedException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A folder named *.gocryptfs or *.encfs opens as an encrypted volume: the create dialog's task
 * makes it with a password, files written into it land encrypted in the folder and read back plain,
 * and the unlock dialog's password opens it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class EncryptedVolumeTest {
	/** A new gocryptfs vault stores a written file under an encrypted name and content and reads it back. */
	@Test
	public void gocryptfsVaultKeepsFilesEncrypted() throws Exception {
		File dir = folder("Vaults/box.gocryptfs");
		RemoteStorageRoot vault = newVault(dir);
		assertTrue(new File(dir, "gocryptfs.conf").isFile());
		assertTrue(new File(dir, "gocryptfs.diriv").isFile());
		write(vault, dir, "note.txt", "hello vault");
		// The vault lists the file alone, not its config and IV files.
		assertEquals(1, vault.list(dir.getPath()).size());

		File stored = onlyDataFile(dir, "gocryptfs");
		assertFalse(stored.getName().contains("note"));
		assertFalse(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.ISO_8859_1).contains("hello"));
		assertEquals("hello vault", read(vault, entry(vault, dir, "note.txt")));
	}

	/**
	 * In a vault a file is renamed, as the rename job renames it, and a local file pasted into a new folder, as the
	 * copy job copies it: both list under their names and read back plain, while the folder stores neither name nor text plain.
	 */
	@Test
	public void gocryptfsVaultRenamesAndTakesPastedFile() throws Exception {
		File dir = folder("Vaults/jobs.gocryptfs");
		RemoteStorageRoot vault = newVault(dir);
		write(vault, dir, "note.txt", "hello vault");
		File local = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "vault-paste.txt"), "pasted text");
		assertEquals(dir.getPath() + "/renamed.txt", vault.rename(entry(vault, dir, "note.txt"), "renamed.txt").path);
		assertEquals("hello vault", read(vault, entry(vault, dir, "renamed.txt")));
		assertTrue(vault.createFolder(dir.getPath() + "/inbox", null, 0).isDirectory());
		assertNotNull(PathUtils.copyFromSource(FileUtils.entryForPath(local.getPath()), dir.getPath() + "/inbox/pasted.txt", false));
		assertEquals("pasted text", read(vault, entry(vault, new File(dir, "inbox"), "pasted.txt")));
		try (java.util.stream.Stream<java.nio.file.Path> stored = Files.walk(dir.toPath())) {
			for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) stored::iterator) {
				String name = path.getFileName().toString();
				assertFalse(name, name.contains("renamed") || name.contains("inbox") || name.contains("pasted"));
				assertFalse(name, Files.isRegularFile(path) && new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1).contains("pasted"));
			}
		}
	}

	/**
	 * A locked vault refuses listings and reads until the right password is given; a wrong one keeps it locked,
	 * and a damaged block or a file cut inside its header reads as an error, not as wrong text.
	 */
	@Test
	public void gocryptfsVaultRefusesWrongPasswordAndDamagedFiles() throws Exception {
		File dir = folder("Vaults/guarded.gocryptfs");
		RemoteStorageRoot vault = newVault(dir);
		byte[] big = new byte[9000];
		Arrays.fill(big, (byte) 'x');
		write(vault, dir, "big.txt", new String(big, StandardCharsets.US_ASCII));
		write(vault, dir, "small.txt", "tiny");
		FileEntry7 small = entry(vault, dir, "small.txt");

		vault.reset(false);
		assertTrue(vault.isUnmounted());
		assertNull(vault.openInputStream(small, 0L));
		// Locked, the vault's listing asks for the password instead of showing the names.
		try {
			vault.list(dir.getPath());
			fail("a locked vault was listed");
		} catch (Exception expected) {
			assertTrue(expected.toString(), expected instanceof GocryptFsLockedException);
		}
		vault.setPassword("not the password", false);
		assertTrue(vault.isUnmounted());
		assertNull(vault.openInputStream(small, 0L));
		vault.setPassword("s3cret", false);
		assertFalse(vault.isUnmounted());
		assertEquals("tiny", read(vault, entry(vault, dir, "small.txt")));

		// One flipped bit in the first block of the big file fails its authentication.
		File bigStored = null;
		for (File f : dir.listFiles()) {
			bigStored = f.length() > 9000 ? f : bigStored;
		}
		flipByte(bigStored, 100);
		vault.headerCache.clear();
		try {
			read(vault, entry(vault, dir, "big.txt"));
			fail("a damaged block was read");
		} catch (Exception expected) {
			assertTrue(expected.toString(), expected.toString().contains("authentication"));
		}
		// A file shorter than its 18-byte header does not open.
		File smallStored = smallest(dir);
		try (RandomAccessFile cut = new RandomAccessFile(smallStored, "rw")) {
			cut.setLength(10);
		}
		vault.headerCache.clear();
		assertNull(vault.openInputStream(entry(vault, dir, "small.txt"), 0L));
	}

	/** In a vault without HKDF, a stored name that does not decrypt lists marked corrupted (titled "*" and its name) and is deleted as it is stored. */
	@Test
	public void gocryptfsVaultDeletesUndecryptableName() throws Exception {
		File dir = folder("Vaults/stray.gocryptfs");
		RemoteStorageRoot vault = newVault(dir, false);
		// Six bytes are no whole cipher block, so the name fails under any key (a 16-byte one would pass the padding check 1 time in 256).
		File stray = FileJobs.write(new File(dir, "AAAAAAAA"), "stray");
		FileEntry7 entry = (FileEntry7) vault.list(dir.getPath()).get(0);
		assertEquals("corrupted", entry.label);
		assertEquals("*AAAAAAAA", entry.getTitle());
		assertTrue(vault.delete(entry, 0, null, false));
		assertFalse(stray.exists());
	}

	/**
	 * With the Encrypt add-on installed, a new EncFS volume stores a written and a pasted file encrypted; after
	 * locking, a wrong password keeps it locked and the right one reads the file again.
	 */
	@Test
	public void encfsVolumeStoresEncryptedAndUnlocksWithItsPassword() throws Exception {
		File dir = folder("Vaults/safe.encfs");
		LocalStorageRoot volume = newVolume(dir);
		assertTrue(new File(dir, ".encfs6.xml").isFile());
		write(volume, dir, "note.txt", "hello volume");

		File stored = onlyDataFile(dir, ".encfs6");
		assertFalse(stored.getName().contains("note"));
		assertEquals("hello volume".length() + 8, stored.length());
		assertEquals("hello volume", read(volume, entry(volume, dir, "note.txt")));
		// A local file pasted in, as the copy job copies it, is encrypted as it is read (over several 1024-byte blocks).
		String pasted = "pasted text ".repeat(250);
		File local = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "encfs-paste.txt"), pasted);
		assertNotNull(PathUtils.copyFromSource(FileUtils.entryForPath(local.getPath()), dir.getPath() + "/pasted.txt", false));
		assertEquals(pasted, read(volume, entry(volume, dir, "pasted.txt")));

		volume.lock();
		assertNull(volume.openInputStream(entry(volume, dir, "note.txt"), 0L));
		volume.mountVolume("not the password", false);
		assertTrue(volume.isUnmounted());
		volume.mountVolume("s3cret", false);
		assertFalse(volume.isUnmounted());
		assertEquals("hello volume", read(volume, entry(volume, dir, "note.txt")));
	}

	/** A file of a unique-IV EncFS volume that was read and then written over reads back with its new text. */
	@Test
	public void encfsVolumeRereadsOverwrittenFile() throws Exception {
		File dir = folder("Vaults/rewrite.encfs");
		LocalStorageRoot volume = newVolume(dir);
		write(volume, dir, "note.txt", "first text");
		assertEquals("first text", read(volume, entry(volume, dir, "note.txt")));
		// Written over from its start, as the app's writes (openOutput at 0) do.
		try (OutputStream out = volume.openOutput(0L, dir.getPath() + "/note.txt")) {
			out.write("second text".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("second text", read(volume, entry(volume, dir, "note.txt")));
	}

	/** Add > Encrypted > EncFs: the form's password and its repeat are masked as they are typed. */
	@Test
	public void addMenuFormMasksPassword() throws Exception {
		FileJobs.installFromStore();
		PackageInfo addon = new PackageInfo();
		addon.packageName = Addons.encrypt.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(addon);
		Addons.encrypt.installed = null;
		BrowseActivity activity = FileJobs.openFolder(folder("Vaults/masked"));
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.menu_encrypted));
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 1, 0L);
		BaseDialog form = (BaseDialog) ShadowDialog.getLatestDialog();
		for (int id : new int[] {R.string.enter_key, R.string.reenter}) {
			assertTrue(((EditText) form.findViewById(id)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
		}
	}

	/** A file pasted into an EncFS volume whose blocks start with MAC and random bytes (EncFS's expert mode) reads back whole. */
	@Test
	public void encfsVolumeWithBlockHeadersTakesPastedFile() throws Exception {
		File dir = folder("Vaults/headers.encfs");
		LocalStorageRoot volume = newVolume(dir, 8, 8);
		String pasted = "pasted text ".repeat(250);
		File local = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "encfs-headers.txt"), pasted);
		assertNotNull(PathUtils.copyFromSource(FileUtils.entryForPath(local.getPath()), dir.getPath() + "/pasted.txt", false));
		assertEquals(pasted, read(volume, entry(volume, dir, "pasted.txt")));
	}

	/**
	 * Add > Encrypted > GocryptFs and EncFs (add-on installed): each form, filled with a name and the password twice,
	 * makes the vault folder with its config in the open folder and opens it.
	 */
	@Test
	public void addMenuMakesVaultsAndOpensThem() throws Exception {
		FileJobs.installFromStore();
		PackageInfo addon = new PackageInfo();
		addon.packageName = Addons.encrypt.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(addon);
		Addons.encrypt.installed = null;
		File dir = folder("Vaults/made");
		String[] configs = {"box.gocryptfs/gocryptfs.conf", "safe.encfs/.encfs6.xml"};
		for (int kind = 0; kind < 2; kind++) {
			BrowseActivity activity = FileJobs.openFolder(dir);
			activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.menu_encrypted));
			((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, kind, 0L);
			BaseDialog form = (BaseDialog) ShadowDialog.getLatestDialog();
			((EditText) form.findViewById(R.string.enter_name)).setText(configs[kind].substring(0, configs[kind].indexOf('.')));
			((EditText) form.findViewById(R.string.enter_key)).setText("s3cret");
			((EditText) form.findViewById(R.string.reenter)).setText("s3cret");
			// Fast key derivation: scrypt N=1024 (the combo's first entry), 1000 EncFS iterations.
			if (kind == 0) {
				((MiCombo) form.findViewById(R.string.iterations)).setSelection(0);
			} else {
				((EditText) form.findViewById(R.string.iterations)).setText("1000");
			}
			form.okButton.performClick();
			File config = new File(dir, configs[kind]);
			FileJobs.await(config);
			// The task opens the new vault in the grid, which lists it on the main looper.
			FileJobs.idle(400);
			FileJobs.until(100, () -> config.getParent().equals(activity.getCurrentGrid().getIAdapter().path));
			assertEquals(config.getParent(), activity.getCurrentGrid().getIAdapter().path);
		}
	}

	/** Add > Encrypted > GocryptFs named like a folder already in the open folder makes no vault and leaves that folder's files alone. */
	@Test
	public void addMenuKeepsFolderOfTakenName() throws Exception {
		FileJobs.installFromStore();
		File dir = folder("Vaults/taken");
		File kept = new File(dir, "box.gocryptfs/keep.txt");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
		BrowseActivity activity = FileJobs.openFolder(dir);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.menu_encrypted));
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0L);
		BaseDialog form = (BaseDialog) ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.string.enter_name)).setText("box");
		((EditText) form.findViewById(R.string.enter_key)).setText("s3cret");
		((EditText) form.findViewById(R.string.reenter)).setText("s3cret");
		((MiCombo) form.findViewById(R.string.iterations)).setSelection(0);
		form.okButton.performClick();
		FileJobs.until(100, TaskRunner.running::get);
		FileJobs.idle(100);
		assertTrue(kept.exists());
		assertFalse(new File(dir, "box.gocryptfs/gocryptfs.conf").exists());
	}

	/** A locked vault opened in the browse screen asks for its password; the right one lists the vault's files. */
	@Test
	public void lockedVaultOpensWithPasswordFromBrowseScreen() throws Exception {
		File dir = folder("Vaults/shut.gocryptfs");
		RemoteStorageRoot vault = newVault(dir);
		write(vault, dir, "note.txt", "hello");
		vault.reset(false);
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, FileJobs.folderIntent(dir)).setup().get();
		FileJobs.until(100, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.string.enter_key) != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.string.enter_key)).setText("s3cret");
		ask.findViewById(R.id.ok).performClick();
		FileJobs.until(100, () -> !vault.isUnmounted());
		// The folder is listed again 300 ms (looper time) after the vault opens.
		FileJobs.idle(400);
		FileJobs.until(100, () -> activity.getCurrentGrid().getIAdapter().getItems().size() == 1);
		assertEquals("note.txt", activity.getCurrentGrid().getIAdapter().getItems().get(0).getName());
	}

	/**
	 * The main menu's Unmount on an open gocryptfs vault and EncFS volume locks each: opened again on a new browse
	 * screen, it asks for its password, a wrong one leaves it locked and the right one lists its file.
	 */
	@Test
	public void unmountLocksVolumes() throws Exception {
		File[] dirs = {folder("Vaults/diary.gocryptfs"), folder("Vaults/ledger.encfs")};
		AbstractFileSystem[] volumes = {newVault(dirs[0]), newVolume(dirs[1])};
		for (int kind = 0; kind < 2; kind++) {
			File dir = dirs[kind];
			write(volumes[kind], dir, "diary.txt", "dear diary");
			BrowseActivity open = FileJobs.openFolder(dir);
			open.drawer.getNavigator().onClickAction(R.id.menu_log_out, null, false);
			FileJobs.until(100, () -> !dir.getPath().equals(open.getCurrentGrid().getIAdapter().path));
			// Each password on a new browse screen of the vault: the screen closes 350 ms (looper time) after it starts.
			BrowseActivity activity = null;
			for (String password : new String[] {"not the password", "s3cret"}) {
				// A dialog asked for within 500 ms of the waiting one would be dropped.
				FileJobs.idle(600);
				activity = Robolectric.buildActivity(BrowseActivity.class, FileJobs.folderIntent(dir)).setup().get();
				FileJobs.until(100, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.string.enter_key) != null);
				Dialog ask = ShadowDialog.getLatestDialog();
				assertNotNull("no password asked", ask.findViewById(R.string.enter_key));
				((EditText) ask.findViewById(R.string.enter_key)).setText(password);
				ask.findViewById(R.id.ok).performClick();
				FileJobs.until(100, TaskRunner.running::get);
			}
			// The folder is listed again 300 ms (looper time) after the vault opens.
			FileJobs.idle(400);
			BaseFileModel listed = activity.getCurrentGrid().getIAdapter();
			FileJobs.until(100, () -> listed.getItems().size() == 1);
			assertEquals("diary.txt", listed.getItems().get(0).getName());
		}
	}

	private static File folder(String name) {
		File dir = new File(VolumeRegistry.getExternalPath(), name);
		dir.mkdirs();
		return dir;
	}

	/** A vault made as the create dialog's task makes it (scrypt N lowered to keep the test fast). */
	private static RemoteStorageRoot newVault(File dir) throws Exception {
		return newVault(dir, true);
	}

	private static RemoteStorageRoot newVault(File dir, boolean hkdf) throws Exception {
		FileJobs.installFromStore();
		RemoteStorageRoot vault = (RemoteStorageRoot) EncryptionChecker.open(dir.getPath(), null, true, true);
		GocryptfsConfig config = new GocryptfsConfig();
		config.creator = "FenbeMex";
		config.version = 2;
		config.scryptR = 8;
		config.scryptP = 1;
		config.keyLen = 32;
		config.gcmIv128 = true;
		config.hkdf = hkdf;
		config.raw64 = true;
		config.longNames = true;
		config.emeNames = true;
		config.dirIv = true;
		config.scryptN = 1024;
		vault.initialize(config, "s3cret", false);
		assertFalse(vault.isUnmounted());
		return vault;
	}

	/** An EncFS volume made, with the Encrypt add-on installed, as the create dialog's task makes it with External IV chaining checked. */
	private static LocalStorageRoot newVolume(File dir) throws Exception {
		return newVolume(dir, 0, 0);
	}

	private static LocalStorageRoot newVolume(File dir, int macBytes, int randBytes) throws Exception {
		FileJobs.installFromStore();
		PackageInfo addon = new PackageInfo();
		addon.packageName = Addons.encrypt.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(addon);
		Addons.encrypt.installed = null;
		LocalStorageRoot volume = (LocalStorageRoot) EncryptionChecker.open(dir.getPath(), null, true, true);
		// 192-bit key, block names, unique and chained IVs.
		EncfsConfig config = new EncfsConfig();
		config.blockSize = 1024;
		config.keySize = 192;
		config.nameAlgorithm = 0;
		config.uniqueIV = true;
		config.chainedNameIV = true;
		config.externalIVChaining = true;
		config.kdfIterations = 1000;
		config.blockMACBytes = macBytes;
		config.blockMACRandBytes = randBytes;
		volume.initVolume(config, "s3cret");
		assertFalse(volume.isUnmounted());
		return volume;
	}

	private static void write(AbstractFileSystem fs, File dir, String name, String text) throws Exception {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try (OutputStream out = fs.openOutputStream(data.length, dir.getPath() + "/" + name)) {
			assertNotNull(out);
			out.write(data);
		}
	}

	private static FileEntry7 entry(AbstractFileSystem fs, File dir, String name) {
		for (Object o : fs.list(dir.getPath())) {
			if (((FileEntry7) o).getName().equals(name)) {
				return (FileEntry7) o;
			}
		}
		fail(name + " not listed");
		return null;
	}

	private static String read(AbstractFileSystem fs, FileEntry7 file) throws Exception {
		try (InputStream in = fs.openInputStream(file, 0L)) {
			assertNotNull(in);
			return new String(IoUtils.readAllBytes(in), StandardCharsets.UTF_8);
		}
	}

	private static File onlyDataFile(File dir, String configPrefix) {
		File found = null;
		for (File f : dir.listFiles()) {
			if (!f.getName().startsWith(configPrefix)) {
				assertNull(found);
				found = f;
			}
		}
		assertNotNull(found);
		return found;
	}

	private static File smallest(File dir) {
		File found = null;
		for (File f : dir.listFiles()) {
			if (!f.getName().startsWith("gocryptfs") && (found == null || f.length() < found.length())) {
				found = f;
			}
		}
		return found;
	}

	private static void flipByte(File file, long at) throws Exception {
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(at);
			int b = raf.read();
			raf.seek(at);
			raf.write(b ^ 1);
		}
	}
}
