package com.fenbemex.activities;

import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.fenbemex.beta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libs.LocaleHelper;
import libs.MessageDialog;
import libs.TaskRunner;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The metadata view of the action bar, which picks its reader by the selected file's type. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class MetadataViewTest {
	/** A zip archive shows its file count and comment. */
	@Test
	public void archiveShowsCountAndComment() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "MetadataView" + System.nanoTime());
		dir.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pack.zip")))) {
			for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			zip.setComment("Holiday pictures");
		}
		String zipText = showMetadata(dir, "pack.zip", dialog -> dialog.contains("Holiday pictures"));
		assertTrue(zipText, zipText.contains(LocaleHelper.getString(R.string.files) + ": 3"));
	}

	/**
	 * An MP3 shows the title and artist that the system's media retriever reads from it
	 * (Robolectric's retriever answers what the test gives it for the file's descriptor).
	 */
	@Test
	public void audioShowsTitleAndArtist() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "MetadataView" + System.nanoTime());
		FileJobs.write(new File(dir, "song.mp3"), new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
		DataSource.setFileDescriptorTransform((fd, offset) -> "song.mp3");
		ShadowMediaMetadataRetriever.addMetadata("song.mp3", MediaMetadataRetriever.METADATA_KEY_TITLE, "Night Drive");
		ShadowMediaMetadataRetriever.addMetadata("song.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		String songText = showMetadata(dir, "song.mp3", dialog -> dialog.contains("Night Drive"));
		assertTrue(songText, songText.contains(LocaleHelper.getString(R.string.meta_title) + ": Night Drive"));
		assertTrue(songText, songText.contains(LocaleHelper.getString(R.string.meta_artist) + ": The Band"));
	}

	/**
	 * Selects the named file of the folder on a new browse screen, picks the metadata item and
	 * returns the dialog's message once it passes the check. One action a screen: unsigned, as
	 * under test, the app ends its screen 350 ms of looper time after it opens (ActionRunnable5),
	 * and each frame drawn moves that clock on by 15 ms.
	 */
	private static String showMetadata(File dir, String name, Predicate<String> check) throws InterruptedException {
		BrowseActivity activity = FileJobs.openFolder(dir);
		// An action left running by an earlier test has ended (one runs at a time; a click before that is dropped).
		FileJobs.until(100, TaskRunner.running::get);
		FileJobs.longPress(activity, name);
		activity.drawer.getNavigator().performClick(R.id.menu_metadata);
		return dialogText(check);
	}

	/** Waits until a shown metadata dialog's message passes the check and returns that message. */
	private static String dialogText(Predicate<String> check) throws InterruptedException {
		FileJobs.until(100, () -> check.test(message()));
		return message();
	}

	private static String message() {
		if (!(ShadowDialog.getLatestDialog() instanceof MessageDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
			return "";
		}
		TextView view = ShadowDialog.getLatestDialog().findViewById(R.string.metadata);
		return view == null ? "" : view.getText().toString();
	}
}
