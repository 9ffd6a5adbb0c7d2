package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libs.ArchiveJob;
import libs.BaseDialog;
import libs.LocaleHelper;
import libs.VolumeRegistry;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ExtractActivityTest {
	/** No extract choice is remembered from an earlier test, nor left for a later one. */
	@Before
	@After
	public void forgetChoice() {
		AppImpl.storage.setCustomKey("EXTRACT_REM_KEY", "");
	}

	/** The ZIP file, opened with ExtractActivity; returns its extract task. */
	private static ArchiveJob share(File zip) throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
		ArchiveJob task = FileJobs.share(ExtractActivity.class, view, zip);
		assertEquals(5, task.action);
		return task;
	}

	/**
	 * "Extract to": a ZIP file opened with ExtractActivity becomes an extract task; started on a folder it asks how: a
	 * separate folder with "delete source" unpacks into a folder named after the archive and deletes it; the remembered
	 * choice presets the next dialog, where the current folder unpacks right into the folder and keeps the archive.
	 */
	@Test
	public void openedZipIsExtractedIntoOpenedFolder() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ExtractTo");
		dir.mkdirs();
		File zip = new File(dir, "bundle.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("docs/readme.txt"));
			out.write("unpacked".getBytes("UTF-8"));
		}
		File dst = new File(dir, "target");
		dst.mkdirs();

		BaseDialog dialog = FileJobs.extractDialog(share(zip), dst);
		assertEquals(R.string.separate_folder, ((RadioGroup) dialog.findViewById(R.string.separate_folder).getParent()).getCheckedRadioButtonId());
		assertNull(dialog.findViewById(R.string.enter_key));
		((CheckBox) dialog.findViewById(R.string.delete_source)).setChecked(true);
		((CheckBox) dialog.findViewById(R.string.remember)).setChecked(true);
		dialog.okButton.performClick();
		FileJobs.idle(400);
		File entry = FileJobs.await(new File(dst, "bundle/docs/readme.txt"));
		assertEquals("unpacked", new String(Files.readAllBytes(entry.toPath()), "UTF-8"));
		FileJobs.until(100, () -> !zip.exists());
		assertFalse(zip.exists());
		assertFalse(new File(dst, "docs").exists());

		File other = FileJobs.zip(new File(dir, "other.zip"), new String[][] {{"notes.txt", "kept"}});
		dialog = FileJobs.extractDialog(share(other), dst);
		assertTrue(((CheckBox) dialog.findViewById(R.string.delete_source)).isChecked() && ((CheckBox) dialog.findViewById(R.string.remember)).isChecked());
		((RadioGroup) dialog.findViewById(R.string.current_folder).getParent()).check(R.string.current_folder);
		((CheckBox) dialog.findViewById(R.string.delete_source)).setChecked(false);
		dialog.okButton.performClick();
		FileJobs.idle(400);
		assertEquals("kept", new String(Files.readAllBytes(FileJobs.await(new File(dst, "notes.txt")).toPath()), "UTF-8"));
		assertTrue(other.exists());
	}

	/** An encrypted ZIP asks for its key: an empty or wrong key keeps the dialog open with a toast, the right one extracts it. */
	@Test
	public void encryptedZipAsksForItsKey() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ExtractLocked");
		File plain = FileJobs.write(new File(dir, "src/secret.txt"), "hidden");
		File zip = new File(dir, "locked.zip");
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.AES);
		try (ZipFile out = new ZipFile(zip, "right-key".toCharArray())) {
			out.addFile(plain, parameters);
		}
		File dst = new File(dir, "target");
		dst.mkdirs();

		BaseDialog dialog = FileJobs.extractDialog(share(zip), dst);
		EditText key = (EditText) dialog.findViewById(R.string.enter_key);
		dialog.okButton.performClick();
		assertEquals(LocaleHelper.getString(R.string.enter_key), ShadowToast.getTextOfLatestToast());
		key.setText("wrong-key");
		dialog.okButton.performClick();
		FileJobs.until(100, () -> LocaleHelper.getString(R.string.wrong_key).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LocaleHelper.getString(R.string.wrong_key), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		key.setText("right-key");
		dialog.okButton.performClick();
		FileJobs.until(100, () -> !dialog.isShowing());
		FileJobs.idle(400);
		assertEquals("hidden", new String(Files.readAllBytes(FileJobs.await(new File(dst, "locked/secret.txt")).toPath()), "UTF-8"));
	}
}
