package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import libs.BaseDialog;
import libs.BaseFileModel;
import libs.CheckGroup;
import libs.FileEntry7;
import libs.ListEntry;
import libs.OptionDialog;
import libs.Registry;
import libs.TaskRunner;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The recycle bin: a delete that trashes an item, and the restore that brings it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class TrashJobsTest {
	private BrowseActivity activity;

	private static void await(BooleanSupplier done) throws InterruptedException {
		FileJobs.until(100, done);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * A fresh screen on dir once no file job runs: a screen closes 350 ms (looper time) after it
	 * starts, and a running job's progress moves the looper's clock. The screen left closes first:
	 * its check closes the newest screen, which would be the fresh one.
	 */
	private static BrowseActivity reopen(File dir) throws Exception {
		await(() -> ((Registry) AppImpl.cacheManager.registry).activeCount() == 0 && TaskRunner.running.get());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350));
		return FileJobs.openFolder(dir);
	}

	/**
	 * Selects the named item and deletes it with the trash option of the delete dialog; again on a new screen
	 * when the screen closed first and took the dialog or the queued delete with it.
	 */
	private void trash(String name) throws Exception {
		File file = new File(activity.getCurrentGrid().getIAdapter().path, name);
		for (int i = 0; i < 5 && file.exists(); i++) {
			if (i > 0) {
				activity = reopen(file.getParentFile());
			}
			BaseDialog dialog = askDelete(name);
			if (dialog != null && dialog.isShowing()) {
				((CheckGroup) dialog.findViewById(R.string.trash).getParent()).check(R.string.trash);
				dialog.okButton.performClick();
				FileJobs.until(60, () -> !file.exists());
			}
		}
	}

	/** Selects the named item and asks to delete it; the dialog that shows then. */
	private BaseDialog askDelete(String name) throws Exception {
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		await(() -> model.getItems().stream().anyMatch(e -> name.equals(e.getName())));
		ArrayList<FileEntry7> items = model.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) {
				activity.drawer.getFileForResult(activity.getCurrentGrid(), i, true, null);
			}
		}
		activity.drawer.getNavigator().performClick(R.id.menu_delete);
		return (BaseDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Restores the trashed file through the undo recycle menu; again on a new screen when the screen
	 * closed first and took the dialog or the queued restore with it.
	 */
	private void restore(File file) throws Exception {
		for (int i = 0; i < 5 && !file.exists(); i++) {
			if (i > 0) {
				activity = reopen(file.getParentFile());
			}
			android.app.Dialog before = ShadowDialog.getLatestDialog();
			activity.drawer.getNavigator().performClick(R.id.menu_undo_recycle);
			FileJobs.until(100, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof OptionDialog);
			if (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof OptionDialog && ShadowDialog.getLatestDialog().isShowing()) {
				OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
				for (Object row : dialog.getItems()) {
					if (file.getName().equals(String.valueOf(((ListEntry) row).title))) {
						((ListEntry) row).setChecked(true);
					}
				}
				dialog.okButton.performClick();
				FileJobs.until(60, file::exists);
			}
		}
	}

	/** Delete to trash moves the file into the volume's .recycle bin; undo recycle puts it back. */
	@Test
	public void trashedFileIsRestored() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TrashJobs/Restore");
		File note = FileJobs.write(new File(dir, "trashed-note.txt"), "keep me");
		activity = FileJobs.openFolder(dir);
		trash("trashed-note.txt");
		await(() -> !note.exists());
		File bin = new File(VolumeRegistry.getExternalPath(), ".recycle");
		await(() -> new File(bin, ".data").isFile());
		Thread.sleep(500);
		activity = reopen(dir);
		restore(note);
		await(note::exists);
		assertEquals("keep me", new String(java.nio.file.Files.readAllBytes(note.toPath()), "UTF-8"));
	}


	/** With the trash setting off the delete dialog offers no trash, and the file is deleted for good. */
	@Test
	public void trashSettingOffDeletesForGood() throws Exception {
		FileJobs.installFromStore();
		AppImpl.storage.editor.putBoolean("can_trash", false).commit();
		AppImpl.storage.canTrash = null;
		try {
			File dir = new File(VolumeRegistry.getExternalPath(), "TrashJobs/Off");
			File note = FileJobs.write(new File(dir, "off-note.txt"), "gone");
			activity = FileJobs.openFolder(dir);
			FileJobs.longPress(activity, "off-note.txt");
			activity.drawer.getNavigator().performClick(R.id.menu_delete);
			BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
			assertNull(dialog.findViewById(R.string.trash));
			dialog.okButton.performClick();
			await(() -> !note.exists());
			File[] kept = new File(VolumeRegistry.getExternalPath(), ".recycle").listFiles();
			for (int i = 0; kept != null && i < kept.length; i++) {
				assertFalse(new File(kept[i], "off-note.txt").exists());
			}
		} finally {
			AppImpl.storage.editor.putBoolean("can_trash", true).commit();
			AppImpl.storage.canTrash = null;
		}
	}

	/** Goes to the trash listing (content://mix/trash) as the drawer's Trash row does; the named entry's row, once listed. */
	private int listedInTrash(String name) throws Exception {
		String trash = "content://mix/trash";
		activity.drawer.openInCurrent(trash);
		await(() -> trash.equals(activity.getCurrentGrid().getIAdapter().path) && !activity.getCurrentGrid().getIAdapter().loading
				&& activity.getCurrentGrid().getIAdapter().getItems().stream().anyMatch(e -> name.equals(e.getName())));
		ArrayList<FileEntry7> items = activity.getCurrentGrid().getIAdapter().getItems();
		// The grid shows every row, laid out with the listing's view settings.
		FileJobs.until(100, () -> activity.getCurrentGrid().getIAdapter().getCount() == items.size());
		assertEquals(items.size(), activity.getCurrentGrid().getIAdapter().getCount());
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** In the trash listing a tap on a trashed file asks to restore it and OK puts it back; so does Restore on a selected one. */
	@Test
	public void trashListingRestores() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "TrashJobs/Listing");
		File tapped = FileJobs.write(new File(dir, "tapped-note.txt"), "tapped");
		File picked = FileJobs.write(new File(dir, "picked-note.txt"), "picked");
		activity = reopen(dir);
		trash("tapped-note.txt");
		await(() -> !tapped.exists());
		// A dialog asked for within 500 ms of the last one is dropped (BaseDialog.show): the user takes longer.
		Thread.sleep(500);
		activity = reopen(dir);
		trash("picked-note.txt");
		await(() -> !picked.exists());

		Thread.sleep(500);
		// The signing check closes a screen 350 ms (looper time) after it starts, and its dialogs with it: the tap
		// is tried again on a new screen when that came first.
		BaseDialog dialog = null;
		for (int i = 0; i < 3 && (dialog == null || !dialog.isShowing()); i++) {
			activity = reopen(dir);
			int row = listedInTrash("tapped-note.txt");
			activity.drawer.openItem(activity.getCurrentGrid(), activity.getCurrentGrid().getIAdapter().getItems().get(row), row);
			dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		}
		assertTrue(dialog.isShowing());
		dialog.okButton.performClick();
		await(tapped::exists);
		assertEquals("tapped", new String(java.nio.file.Files.readAllBytes(tapped.toPath()), "UTF-8"));

		activity = reopen(dir);
		listedInTrash("picked-note.txt");
		FileJobs.longPress(activity, "picked-note.txt");
		activity.drawer.getNavigator().performClick(R.id.menu_restore);
		await(picked::exists);
	}
}
