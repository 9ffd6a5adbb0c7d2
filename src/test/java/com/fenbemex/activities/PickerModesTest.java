package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import libs.BaseFileModel;
import libs.ChoiceDialog;
import libs.FileEntry7;
import libs.VolumeRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The browse screen started by another app as a picker: what a tap or the confirm button hands back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class PickerModesTest {
	private File dir;

	@After
	public void resetStatics() {
		ChoiceDialog.lastPath = null;
		BrowseActivity.pendingMimeFilter = null;
	}

	/** Starts the screen with the caller's intent and goes to a folder of note.txt, song.mp3 and a sub folder. */
	private BrowseActivity start(String name, Intent intent) throws Exception {
		FileJobs.installFromStore();
		dir = new File(VolumeRegistry.getExternalPath(), "PickerModes/" + name);
		FileJobs.write(new File(dir, "note.txt"), "note");
		FileJobs.write(new File(dir, "song.mp3"), "ID3");
		new File(dir, "sub").mkdirs();
		// File pickers open where the last pick was made.
		ChoiceDialog.lastPath = dir.getPath();
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class)).setup().get();
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		FileJobs.until(100, () -> !model.loading && model.getFileSystem() != null);
		if (!dir.getPath().equals(model.path)) {
			activity.drawer.navigateTo(activity.getCurrentGrid(), dir.getPath(), null, true, null);
		}
		FileJobs.until(100, () -> dir.getPath().equals(activity.getCurrentGrid().getIAdapter().path) && !activity.getCurrentGrid().getIAdapter().loading
				&& activity.getCurrentGrid().getIAdapter().getCount() > 0);
		assertEquals(dir.getPath(), activity.getCurrentGrid().getIAdapter().path);
		return activity;
	}

	private static ArrayList<String> names(BrowseActivity activity) {
		ArrayList<String> names = new ArrayList<>();
		for (FileEntry7 entry : activity.getCurrentGrid().getIAdapter().getItems()) {
			names.add(entry.getName());
		}
		return names;
	}

	/** Taps the named item (or, with select, adds it to the selection) as the user does. */
	private static void tap(BrowseActivity activity, String name, boolean select) {
		ArrayList<FileEntry7> items = activity.getCurrentGrid().getIAdapter().getItems();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) {
				if (select) {
					activity.drawer.getFileForResult(activity.getCurrentGrid(), i, false, null);
				} else {
					activity.drawer.openItem(activity.getCurrentGrid(), items.get(i), i);
				}
				return;
			}
		}
	}

	/** The intent handed back to the caller, once the screen finishes with RESULT_OK. */
	private static Intent result(BrowseActivity activity) throws InterruptedException {
		FileJobs.until(40, activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	/** GET_CONTENT lists the files of the asked type; a tapped one comes back as the app's content Uri, readable. */
	@Test
	public void picksFileOfTypeAsContentUri() throws Exception {
		BrowseActivity activity = start("Content", new Intent(Intent.ACTION_GET_CONTENT).setType("text/plain"));
		ArrayList<String> names = names(activity);
		assertTrue(names.toString(), names.contains("note.txt") && names.contains("sub") && !names.contains("song.mp3"));
		tap(activity, "note.txt", false);
		Intent picked = result(activity);
		assertEquals(FileProvider.AUTHORITY, picked.getData().getAuthority());
		assertTrue(picked.getData().getPath(), picked.getData().getPath().endsWith("/Content/note.txt"));
		assertTrue((picked.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	/** Several selected files, confirmed with the check button, come back as EXTRA_STREAM and clip data. */
	@Test
	public void picksSelectedFilesAsStream() throws Exception {
		BrowseActivity activity = start("Several", new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
		FileJobs.longPress(activity, "note.txt");
		tap(activity, "song.mp3", true);
		activity.drawer.getNavigator().onClickAction(R.id.toggle, null, false);
		Intent picked = result(activity);
		ArrayList<Uri> uris = picked.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertEquals(2, picked.getClipData().getItemCount());
	}

	/** CREATE_DOCUMENT: the confirm button makes the titled file in the open folder, and the caller writes it through the Uri. */
	@Test
	public void createsDocumentThatCallerWrites() throws Exception {
		Robolectric.setupContentProvider(FileProvider.class, FileProvider.AUTHORITY);
		BrowseActivity activity = start("Create", new Intent(Intent.ACTION_CREATE_DOCUMENT).setType("text/plain").putExtra(Intent.EXTRA_TITLE, "made"));
		activity.drawer.getNavigator().onClickAction(R.id.toggle, null, false);
		Uri made = result(activity).getData();
		assertTrue(made.getPath(), made.getPath().endsWith("/Create/made.txt"));
		try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(made)) {
			out.write("written".getBytes(StandardCharsets.UTF_8));
		}
		File file = new File(dir, "made.txt");
		FileJobs.until(40, () -> file.length() == 7);
		assertEquals("written", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** PICK_DIRECTORY: the confirm button hands back the open folder. */
	@Test
	public void picksOpenFolder() throws Exception {
		BrowseActivity activity = start("Folder", new Intent("org.openintents.action.PICK_DIRECTORY"));
		activity.drawer.getNavigator().onClickAction(R.id.toggle, null, false);
		Uri folder = result(activity).getData();
		assertEquals("file", folder.getScheme());
		assertEquals(dir.getPath(), folder.getPath());
	}

	/** The ringtone picker lists sounds and answers with the tapped one; the shortcut picker with a shortcut that opens the tapped file. */
	@Test
	public void ringtoneAndShortcutPickersAnswerTap() throws Exception {
		BrowseActivity ringtone = start("Ringtone", new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
				.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION));
		assertFalse(names(ringtone).contains("note.txt"));
		tap(ringtone, "song.mp3", false);
		Uri sound = result(ringtone).getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		assertTrue(String.valueOf(sound), sound.getPath().endsWith("/Ringtone/song.mp3"));

		BrowseActivity shortcut = start("Shortcut", new Intent(Intent.ACTION_CREATE_SHORTCUT));
		tap(shortcut, "note.txt", false);
		Intent made = result(shortcut);
		assertEquals("note.txt", made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent open = made.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShortcutActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getData().getPath(), open.getData().getPath().endsWith("/Shortcut/note.txt"));
	}

	/** BROWSE from another app with a folder's Uri finds this screen and lists that folder as a plain browse screen, no picker. */
	@Test
	public void browseActionListsFolder() throws Exception {
		FileJobs.installFromStore();
		File folder = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "PickerModes/Browse/seen.txt"), "seen").getParentFile();
		Intent intent = new Intent("android.provider.action.BROWSE", Uri.fromFile(folder)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		FileJobs.until(100, () -> !model.loading && model.getCount() > 0);
		assertEquals(folder.getPath(), model.path);
		assertTrue(names(activity).contains("seen.txt"));
		assertEquals(0, activity.pickMode);
		// Another app's request with the folder's address finds this screen.
		Intent outside = new Intent("android.provider.action.BROWSE", Uri.fromFile(folder));
		assertFalse(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(outside, 0).isEmpty());
	}
}
