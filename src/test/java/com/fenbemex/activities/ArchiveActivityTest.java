package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.fenbemex.beta.R;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import libs.ArchiveDialog;
import libs.ArchiveJob;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ArchiveActivityTest {
	/** "Archive to": a shared file becomes an archive task; pasted into a folder, its dialog packs the file into a ZIP there. */
	@Test
	public void sharedFileIsPackedIntoZipInOpenedFolder() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "ArchiveTo");
		File src = FileJobs.write(new File(dir, "report.txt"), "pack me");
		File dst = new File(dir, "target");
		dst.mkdirs();

		ArchiveJob task = FileJobs.send(ArchiveActivity.class, src);
		assertEquals(6, task.action);

		// The archive dialog shows only on a screen that is not closing: all this happens before
		// the signing check closes the unsigned build's browse screen (350 ms of looper time).
		FileJobs.paste(task, dst);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
		Dialog dialog = null;
		for (int i = 0; i < 100 && !(dialog instanceof ArchiveDialog); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		assertTrue(String.valueOf(dialog), dialog instanceof ArchiveDialog && dialog.isShowing());
		dialog.findViewById(R.id.ok).performClick();
		FileJobs.idle(400);

		File zip = FileJobs.await(new File(dst, "report.txt.zip"));
		Thread.sleep(200);
		try (ZipFile archive = new ZipFile(zip)) {
			assertEquals("pack me", new String(archive.getInputStream(archive.getEntry("report.txt")).readAllBytes(), "UTF-8"));
		}
	}
}
