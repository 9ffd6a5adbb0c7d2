package com.fenbemex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipFile;

import libs.ArchiveDialog;
import libs.ArchiveJob;
import libs.VolumeRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ArchiveActivityTest {
	/** The task that archiveDialog queued. */
	private ArchiveJob task;

	/** The archive dialog's choices (level, encryption) for Zip, which it saves, are not left for a later test. */
	@After
	public void forgetChoices() {
		AppImpl.storage.setCustomKey("ARCHIVE-0", "");
		AppImpl.storage.setCustomKey("ARCHIVE--FORMAT", "");
	}

	/**
	 * Shares the file to ArchiveActivity and pastes the archive task on the folder; returns the archive dialog once it
	 * shows. The dialog shows only on a screen that is not closing: all this happens before the signing check closes
	 * the unsigned build's browse screen (350 ms of looper time).
	 */
	private ArchiveDialog archiveDialog(File src, File dst) throws Exception {
		return archiveDialog(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src)).setType("text/plain"), src, dst);
	}

	/** As archiveDialog, for the share intent, which holds src. */
	private ArchiveDialog archiveDialog(Intent share, File src, File dst) throws Exception {
		task = FileJobs.share(ArchiveActivity.class, share, src);
		assertEquals(6, task.action);
		// What the paste runs 70 ms (looper time) later (TaskStarter), run at once.
		BrowseActivity browse = FileJobs.openFolder(dst);
		browse.drawer.executeTask(task.id, dst.getPath(), browse.getCurrentGrid().getIAdapter().getFileSystem(), null);
		FileJobs.step(100, () -> ShadowDialog.getLatestDialog() instanceof ArchiveDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(dialog), dialog instanceof ArchiveDialog && dialog.isShowing());
		return (ArchiveDialog) dialog;
	}

	/** "Archive to": a shared file becomes an archive task; pasted into a folder, its dialog packs the file into a ZIP there. */
	@Test
	public void sharedFileIsPackedIntoZipInOpenedFolder() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ArchiveTo");
		File src = FileJobs.write(new File(dir, "report.txt"), "pack me");
		File dst = new File(dir, "target");
		dst.mkdirs();

		archiveDialog(src, dst).findViewById(R.id.ok).performClick();
		FileJobs.idle(400);

		File zip = FileJobs.await(new File(dst, "report.zip"));
		try (ZipFile archive = new ZipFile(zip)) {
			assertEquals("pack me", new String(archive.getInputStream(archive.getEntry("report.txt")).readAllBytes(), "UTF-8"));
		}
	}

	/**
	 * The dialog's name, level Store, key and a split length of 64 KB: the file is stored encrypted in parts of 64 KB
	 * at most (name.z01, name.z02 ... and name.zip) that read back with the key.
	 */
	@Test
	public void storedSplitArchiveKeepsPartLength() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ArchiveSplit");
		byte[] data = new byte[200000];
		new Random(7).nextBytes(data);
		File src = FileJobs.write(new File(dir, "data.bin"), data);
		File dst = new File(dir, "target");
		dst.mkdirs();

		ArchiveDialog dialog = archiveDialog(src, dst);
		dialog.nameInput.setText("parts");
		dialog.levelCombo.onItemClick(null, null, 0, 0);
		dialog.keyInput.setText("part-key");
		dialog.keyReenterInput.setText("part-key");
		dialog.splitLengthInput.setText("64");
		dialog.splitUnitCombo.onItemClick(null, null, 0, 0);
		dialog.findViewById(R.id.ok).performClick();
		FileJobs.idle(400);

		// The job, which starts 300 ms (looper time) after OK, has ended.
		FileJobs.until(100, () -> task.aborted);
		assertTrue(task.aborted);
		File zip = new File(dst, "parts.zip");
		File[] parts = dst.listFiles();
		assertTrue(parts.length >= 4);
		for (File part : parts) {
			assertTrue(part.getName() + " " + part.length(), part.length() <= 65536);
		}
		try (net.lingala.zip4j.ZipFile archive = new net.lingala.zip4j.ZipFile(zip, "part-key".toCharArray())) {
			assertTrue(archive.isSplitArchive() && archive.isEncrypted());
			archive.extractFile("data.bin", new File(dir, "check").getPath());
		}
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "check/data.bin").toPath()));
	}

	/** Two shared files, "archive files separately" with "delete source": each goes into its own ZIP named after it, and the files are gone. */
	@Test
	public void filesArchivedSeparatelyAndDeleted() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ArchiveApart");
		File one = FileJobs.write(new File(dir, "one.txt"), "first");
		File two = FileJobs.write(new File(dir, "two.txt"), "second");
		File dst = new File(dir, "target");
		dst.mkdirs();
		ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(one), Uri.fromFile(two)));

		ArchiveDialog dialog = archiveDialog(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).setType("text/plain"), one, dst);
		dialog.separatelyCheck.performClick();
		dialog.deleteSourceCheck.setChecked(true);
		dialog.findViewById(R.id.ok).performClick();
		FileJobs.idle(400);
		FileJobs.until(100, () -> task.aborted);
		assertTrue(task.aborted);

		assertEquals("[one.txt.zip, two.txt.zip]", new java.util.TreeSet<>(Arrays.asList(dst.list())).toString());
		for (File file : new File[] {one, two}) {
			try (ZipFile archive = new ZipFile(new File(dst, file.getName() + ".zip"))) {
				assertEquals(1, archive.size());
				assertNotNull(archive.getEntry(file.getName()));
			}
			assertFalse(file.exists());
		}
	}

	/** One file: the single-file formats (Gzip ... Brotli) are offered after Zip, 7z and Tar. */
	@Test
	public void oneFileOffersSingleFileFormats() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "ArchiveFormats");
		File src = FileJobs.write(new File(dir, "one.txt"), "first");
		File dst = new File(dir, "target");
		dst.mkdirs();

		assertEquals(11, archiveDialog(src, dst).formatCombo.getItemCount());
	}
}
