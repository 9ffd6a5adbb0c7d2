package com.fenbemex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenbemex.beta.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import libs.ArchiveJob;
import libs.BaseDialog;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The browse screen's Encrypt and Decrypt (AES Crypt files): a selected file, queued from the menu and pasted on a folder, asks for a key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class AesCryptJobsTest {
	/** "made by another AES Crypt tool", written by another program in the AES Crypt format (version 2) with the key right-key. */
	private static final String MADE = "QUVTAgAAHkNSRUFURURfQlkAbm9kZS1hZXNjcnlwdCAxLjAuOACAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
			+ "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADR+6px/Naetk212"
			+ "DJ7XbS2BblUayo+ucIavlOaTxK8uV+crsUwRFoeHZP1DUreaFWL9RkHn0rbrvQn1a8vfji9OC1uQUK7St7S2BLqWM7mDgbDdPLp9BL/yCR8rodM8zTrhTNLO"
			+ "DL/WrlgdDm7LSW8HprBp76ZsDe2Y1I3E6jwMDvrqQwG2c2WmvTk2wmScHZCoEJ6mdnTeL/pvF5UoIp2O";

	/** The job that keyDialog queued. */
	private ArchiveJob task;

	/**
	 * Opens the folder, selects the named file, queues the menu's job on it and pastes it on the folder; returns the
	 * key dialog once it shows, its key typed (and typed again where it asks).
	 */
	private BaseDialog keyDialog(File dir, String name, int menu, String key) throws Exception {
		// An asked-for dialog within 500 ms (real time) of the last one is dropped (BaseDialog.show).
		Thread.sleep(500);
		BrowseActivity activity = FileJobs.openFolder(dir);
		FileJobs.longPress(activity, name);
		activity.drawer.getNavigator().performClick(menu);
		task = FileJobs.findTask(new File(dir, name).getPath());
		assertNotNull(task);
		activity.drawer.executeTask(task.id, dir.getPath(), activity.getCurrentGrid().getIAdapter().getFileSystem(), null);
		FileJobs.until(100, () -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.string.enter_key) != null);
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.enter_key)).setText(key);
		if (dialog.findViewById(R.string.reenter) != null) {
			((EditText) dialog.findViewById(R.string.reenter)).setText(key);
		}
		return dialog;
	}

	/** Presses OK and waits until the job, which starts 300 ms (looper time) later, has ended. */
	private void run(BaseDialog dialog) throws Exception {
		dialog.okButton.performClick();
		FileJobs.idle(400);
		FileJobs.until(100, () -> task.aborted);
		assertTrue(task.aborted);
	}

	/**
	 * Encrypt writes name.aes in the AES Crypt format (no plain text in it) and keeps the source; Decrypt into a
	 * separate folder, with "delete source", gives the same bytes back and deletes the .aes file.
	 */
	@Test
	public void encryptedFileDecryptsToSameBytes() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "AesRoundTrip");
		String text = "a plain secret that is longer than one block";
		File plain = FileJobs.write(new File(dir, "secret.txt"), text);

		run(keyDialog(dir, "secret.txt", R.id.menu_encrypt, "secret-key"));
		File sealed = FileJobs.await(new File(dir, "secret.txt.aes"));
		byte[] data = Files.readAllBytes(sealed.toPath());
		assertEquals("AES", new String(data, 0, 3, StandardCharsets.US_ASCII));
		assertEquals(2, data[3]);
		assertFalse(new String(data, StandardCharsets.ISO_8859_1).contains("plain secret"));
		assertTrue(plain.exists());

		BaseDialog dialog = keyDialog(dir, "secret.txt.aes", R.id.menu_decrypt, "secret-key");
		assertEquals(R.string.separate_folder, ((RadioGroup) dialog.findViewById(R.string.separate_folder).getParent()).getCheckedRadioButtonId());
		((CheckBox) dialog.findViewById(R.string.delete_source)).setChecked(true);
		run(dialog);
		assertEquals(text, new String(Files.readAllBytes(FileJobs.await(new File(dir, "secret/secret.txt")).toPath()), StandardCharsets.UTF_8));
		assertFalse(sealed.exists());
	}

	/** Decrypt reads another program's AES Crypt file into the current folder; a wrong key is refused and writes nothing. */
	@Test
	public void decryptReadsAesCryptFileAndRefusesWrongKey() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "AesMade");
		File sealed = FileJobs.write(new File(dir, "made.txt.aes"), Base64.getDecoder().decode(MADE));
		File out = new File(dir, "made.txt");

		BaseDialog dialog = keyDialog(dir, "made.txt.aes", R.id.menu_decrypt, "wrong-key");
		((RadioGroup) dialog.findViewById(R.string.current_folder).getParent()).check(R.string.current_folder);
		run(dialog);
		assertArrayEquals(new String[] {"made.txt.aes"}, dir.list());

		dialog = keyDialog(dir, "made.txt.aes", R.id.menu_decrypt, "right-key");
		((RadioGroup) dialog.findViewById(R.string.current_folder).getParent()).check(R.string.current_folder);
		run(dialog);
		assertArrayEquals("made by another AES Crypt tool".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(FileJobs.await(out).toPath()));
		assertTrue(sealed.exists());
	}
}
