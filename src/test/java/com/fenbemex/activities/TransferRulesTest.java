package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioGroup;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.zip.ZipFile;

import libs.AbstractFileSystem;
import libs.ActionNames;
import libs.ArchiveJob;
import libs.BaseDialog;
import libs.EncryptionCheckFilter;
import libs.EncryptionChecker;
import libs.ListenerHolder;
import libs.MessageDialog;
import libs.PathUtils;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules that copy, move, delete, extract and download jobs rest on: name clashes, volumes, folders, damaged input, HTTP answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class TransferRulesTest {
	/** Runs a job as start does and waits until it ends. */
	private static ArchiveJob run(int action, int mode, File target, File... files) throws Exception {
		ArchiveJob job = start(action, mode, target, files);
		FileJobs.until(200, () -> job.aborted && !job.active);
		assertFalse(job.active);
		return job;
	}

	/** Queues and starts a job on the files as a scheduled task does (TaskRunnable), with an overwrite mode (0: none). */
	private static ArchiveJob start(int action, int mode, File target, File... files) throws Exception {
		LinkedHashSet items = new LinkedHashSet();
		for (File file : files) {
			items.add(EncryptionChecker.open(file.getPath(), null, true, true).findEntry(file.getPath()));
		}
		ActionNames engine = AppImpl.cacheManager;
		ArchiveJob job = engine.findJob(engine.addTask(items, action, null, null, false));
		if (mode > 0) {
			job.phaseA = mode;
		}
		String path = target == null ? null : target.getPath();
		engine.setTarget(job.id, path, 0L, path == null ? null : EncryptionChecker.open(path, null, true, true), null, null, null, new Properties(), null);
		engine.startTask(job);
		return job;
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** A copy onto a name that exists: OVERWRITE replaces the file, SKIP keeps the old file, KEEP_BOTH adds "name (2)", OVERWRITE_MODIFIED keeps a newer target. */
	@Test
	public void copyOntoExistingNameFollowsOverwriteMode() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TransferClash");
		File src = FileJobs.write(new File(dir, "from/notes.txt"), "new");
		src.setLastModified(System.currentTimeMillis() - 3_600_000L);
		File dst = new File(dir, "to");
		File old = FileJobs.write(new File(dst, "notes.txt"), "old");

		run(1, ActionNames.modeOrdinal("SKIP"), dst, src);
		assertEquals("old", text(old));
		assertEquals(1, dst.list().length);

		run(1, ActionNames.modeOrdinal("OVERWRITE_MODIFIED"), dst, src);
		assertEquals("old", text(old));

		run(1, ActionNames.modeOrdinal("KEEP_BOTH"), dst, src);
		assertEquals("old", text(old));
		assertEquals("new", text(new File(dst, "notes (2).txt")));

		run(1, ActionNames.modeOrdinal("OVERWRITE"), dst, src);
		assertEquals("new", text(old));
		assertEquals(2, dst.list().length);
		assertTrue(src.exists());
	}


	/** An extract onto names that exist follows the overwrite mode as a copy does: SKIP keeps the old file, KEEP_BOTH adds "name (2)", OVERWRITE replaces it. */
	@Test
	public void extractOntoExistingNameFollowsOverwriteMode() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TransferExtractClash");
		File zip = FileJobs.zip(new File(dir, "box.zip"), new String[][] {{"notes.txt", "new"}, {"docs/readme.txt", "read"}});
		File dst = new File(dir, "to");
		File old = FileJobs.write(new File(dst, "notes.txt"), "old");

		run(5, ActionNames.modeOrdinal("SKIP"), dst, zip);
		assertEquals("old", text(old));
		assertEquals("read", text(new File(dst, "docs/readme.txt")));

		run(5, ActionNames.modeOrdinal("KEEP_BOTH"), dst, zip);
		assertEquals("old", text(old));
		assertEquals("new", text(new File(dst, "notes (2).txt")));

		// "old" and "new" are of one size
		run(5, ActionNames.modeOrdinal("OVERWRITE"), dst, zip);
		assertEquals("new", text(old));
	}

	/**
	 * A copy into a ZIP archive onto an entry name that exists: OVERWRITE replaces the entry, SKIP keeps it, KEEP_BOTH
	 * adds "name (2)"; no name is held twice. A move that SKIP leaves out keeps its source.
	 */
	@Test
	public void copyIntoArchiveOntoExistingEntryFollowsOverwriteMode() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TransferArchiveClash");
		File src = FileJobs.write(new File(dir, "from/notes.txt"), "new");
		String[][] parts = {{"notes.txt", "old"}, {"kept.txt", "kept"}};

		run(1, ActionNames.modeOrdinal("OVERWRITE"), FileJobs.zip(new File(dir, "replace.zip"), parts), src);
		assertEquals("[kept.txt=kept, notes.txt=new]", entries(new File(dir, "replace.zip")));
		run(1, ActionNames.modeOrdinal("SKIP"), FileJobs.zip(new File(dir, "skip.zip"), parts), src);
		assertEquals("[kept.txt=kept, notes.txt=old]", entries(new File(dir, "skip.zip")));
		run(1, ActionNames.modeOrdinal("KEEP_BOTH"), FileJobs.zip(new File(dir, "both.zip"), parts), src);
		assertEquals("[kept.txt=kept, notes (2).txt=new, notes.txt=old]", entries(new File(dir, "both.zip")));
		run(2, ActionNames.modeOrdinal("SKIP"), FileJobs.zip(new File(dir, "moved.zip"), parts), src);
		assertEquals("[kept.txt=kept, notes.txt=old]", entries(new File(dir, "moved.zip")));
		assertTrue(src.exists());
	}

	/** The entries of the ZIP file as name=text, sorted. */
	private static String entries(File zip) throws Exception {
		java.util.TreeSet<String> list = new java.util.TreeSet<>();
		int count = 0;
		try (ZipFile archive = new ZipFile(zip)) {
			for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = archive.entries(); e.hasMoreElements(); count++) {
				java.util.zip.ZipEntry entry = e.nextElement();
				list.add(entry.getName() + "=" + new String(archive.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(list.size(), count);
		return list.toString();
	}

	/** A move within one volume renames the file (same inode); a move into a ZIP archive adds it there and deletes the source. */
	@Test
	public void moveRenamesOnVolumeAndCopiesIntoArchive() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TransferMove");
		File src = FileJobs.write(new File(dir, "from/move.txt"), "moved");
		Object inode = Files.getAttribute(src.toPath(), "unix:ino");
		File dst = new File(dir, "to");
		dst.mkdirs();
		run(2, 0, dst, src);
		File moved = new File(dst, "move.txt");
		assertFalse(src.exists());
		assertEquals("moved", text(moved));
		assertEquals(inode, Files.getAttribute(moved.toPath(), "unix:ino"));

		File zip = FileJobs.zip(new File(dir, "box.zip"), new String[][] {{"kept.txt", "kept"}});
		File packed = FileJobs.write(new File(dir, "from/packed.txt"), "packed");
		run(2, 0, zip, packed);
		assertFalse(packed.exists());
		try (ZipFile archive = new ZipFile(zip)) {
			assertEquals("kept", new String(archive.getInputStream(archive.getEntry("kept.txt")).readAllBytes(), StandardCharsets.UTF_8));
			assertEquals("packed", new String(archive.getInputStream(archive.getEntry("packed.txt")).readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A move of a bookmarked folder within one volume: the bookmark follows the folder. */
	@Test
	public void movedFolderKeepsItsBookmark() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TransferMoveMark");
		File folder = new File(dir, "from/album");
		FileJobs.write(new File(folder, "cover.txt"), "c");
		File dst = new File(dir, "to");
		dst.mkdirs();
		AppImpl.zipHelper.insertEntry(14, folder.getPath(), "album", "*fldr*", "0", "");
		run(2, 0, dst, folder);
		File moved = new File(dst, "album");
		assertTrue(new File(moved, "cover.txt").exists());
		assertTrue(AppImpl.zipHelper.getEntry(14, moved.getPath()) != null);
		assertNull(AppImpl.zipHelper.getEntry(14, folder.getPath()));
	}

	/** A delete of a folder removes it with its files and sub folders; its siblings stay. */
	@Test
	public void deleteRemovesFolderWithContents() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TransferDelete");
		File folder = new File(dir, "album");
		FileJobs.write(new File(folder, "cover.txt"), "c");
		FileJobs.write(new File(folder, "disc1/track/01.txt"), "1");
		File sibling = FileJobs.write(new File(dir, "album.txt"), "keep");
		run(3, 0, null, folder);
		assertFalse(folder.exists());
		assertTrue(sibling.exists());
	}

	/**
	 * A damaged ZIP is refused as corrupted when browsed and extracts nothing; a TAR, which the archive
	 * add-on reads, is refused with the add-on prompt while the add-on is missing.
	 */
	@Test
	public void damagedZipAndAddOnFormatsAreRefused() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TransferDamaged");
		File zip = FileJobs.zip(new File(dir, "good.zip"), new String[][] {{"docs/readme.txt", "a text long enough to be cut in two"}});
		byte[] bytes = Files.readAllBytes(zip.toPath());
		File broken = FileJobs.write(new File(dir, "broken.zip"), Arrays.copyOf(bytes, bytes.length / 2));
		assertEquals("Corrupted archive file!", listError(broken));

		File dst = new File(dir, "target");
		dst.mkdirs();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(broken), "application/zip");
		ArchiveJob task = FileJobs.share(ExtractActivity.class, view, broken);
		BaseDialog dialog = FileJobs.extractDialog(task, dst);
		((RadioGroup) dialog.findViewById(R.string.current_folder).getParent()).check(R.string.current_folder);
		dialog.okButton.performClick();
		FileJobs.idle(400);
		FileJobs.until(100, () -> task.aborted && !task.active);
		assertTrue(task.aborted);
		// lets the ended job close its progress dialog
		FileJobs.idle(100);
		assertEquals(0, dst.list().length);

		String addOn = RuntimeEnvironment.getApplication().getString(R.string.install_update_addon);
		assertEquals(addOn, listError(FileJobs.write(new File(dir, "bundle.tar"), new byte[1024])));
	}

	/** A pack into 7z goes to the archive add-on, which asks to be installed while it is missing; nothing is written. */
	@Test
	public void packIntoAddOnFormatAsksForAddOn() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "TransferPack7z");
		File src = FileJobs.write(new File(dir, "notes.txt"), "notes");
		ArrayList items = new ArrayList();
		items.add(EncryptionChecker.open(src.getPath(), null, true, true).findEntry(src.getPath()));
		try {
			PathUtils.compressToArchive(new File(dir, "notes.7z").getPath(), items, null, 35, "", null, null);
			fail("packed");
		} catch (Exception e) {
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.install_update_addon), e.getMessage());
		}
		assertFalse(new File(dir, "notes.7z").exists());
	}

	/** Browses into the archive as the browse screen does and returns the message it fails with. */
	private static String listError(File archive) {
		try {
			AbstractFileSystem fs = EncryptionChecker.get(archive.getPath() + "/");
			fs.listEntries(archive.getPath(), new EncryptionCheckFilter(new ArrayList<>(), (byte) 0));
		} catch (Throwable e) {
			return e.getMessage();
		}
		fail("listed " + archive);
		return null;
	}

	/** Downloads: a 404 leaves no file, a redirect saves the final body under the link's name, a second download of one name keeps both. */
	@Test
	public void downloadHandlesMissingRedirectAndClash() throws Exception {
		FileJobs.installFromStore();
		// no browse screen in front (an earlier test's may still be attached)
		((ListenerHolder) AppImpl.cacheManager.listener).attach(null);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = ("body of " + path).getBytes(StandardCharsets.UTF_8);
			if (path.startsWith("/moved/")) {
				exchange.getResponseHeaders().set("Location", "/real/final.bin");
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.sendResponseHeaders(path.startsWith("/gone/") ? 404 : 200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File downloads = new File(VolumeRegistry.getDownloadDir());
			download(base + "/gone/lost-rules.txt");
			assertFalse(new File(downloads, "lost-rules.txt").exists());

			download(base + "/moved/report-rules.txt");
			assertEquals("body of /real/final.bin", text(new File(downloads, "report-rules.txt")));

			download(base + "/ok/twice-rules.txt");
			download(base + "/ok/twice-rules.txt");
			assertEquals("body of /ok/twice-rules.txt", text(new File(downloads, "twice-rules.txt")));
			assertEquals("body of /ok/twice-rules.txt", text(new File(downloads, "twice-rules (2).txt")));
		} finally {
			server.stop(0);
		}
	}

	/** Opens the link with DownloadActivity and waits until its job has ended and left the task list. */
	private static void download(String link) throws Exception {
		Robolectric.buildActivity(DownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		FileJobs.until(200, () -> FileJobs.findTask(link) == null);
		assertNull(FileJobs.findTask(link));
	}
}
