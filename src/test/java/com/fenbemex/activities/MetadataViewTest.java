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
	/**
	 * A zip archive shows its file count and comment; an MP3 shows the title and artist that the
	 * system's media retriever reads from it (Robolectric's retriever answers what the test gives
	 * it for the file's descriptor).
	 */
	@Test
	public void archiveAndAudioShowTheirFields() throws Exception {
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
		FileJobs.write(new File(dir, "song.mp3"), new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
		DataSource.setFileDescriptorTransform((fd, offset) -> "song.mp3");
		ShadowMediaMetadataRetriever.addMetadata("song.mp3", MediaMetadataRetriever.METADATA_KEY_TITLE, "Night Drive");
		ShadowMediaMetadataRetriever.addMetadata("song.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");

		BrowseActivity activity = FileJobs.openFolder(dir);
		FileJobs.longPress(activity, "pack.zip");
		activity.drawer.getNavigator().performClick(R.id.menu_metadata);
		String zipText = dialogText(dialog -> dialog.contains("Holiday pictures"));
		assertTrue(zipText, zipText.contains(LocaleHelper.getString(R.string.files) + ": 3"));
		ShadowDialog.getLatestDialog().dismiss();
		// The archive's action has ended (one action runs at a time; a click before that is dropped).
		FileJobs.until(100, TaskRunner.running::get);
		activity.getCurrentGrid().getIAdapter().clearSelection();

		FileJobs.longPress(activity, "song.mp3");
		activity.drawer.getNavigator().performClick(R.id.menu_metadata);
		String songText = dialogText(dialog -> dialog.contains("Night Drive"));
		assertTrue(songText, songText.contains(LocaleHelper.getString(R.string.meta_title) + ": Night Drive"));
		assertTrue(songText, songText.contains(LocaleHelper.getString(R.string.meta_artist) + ": The Band"));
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
