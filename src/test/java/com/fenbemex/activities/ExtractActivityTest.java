package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libs.ArchiveJob;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ExtractActivityTest {
	/** "Extract to": a ZIP file opened with ExtractActivity becomes an extract task that unpacks it into the folder the user opens. */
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

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
		ArchiveJob task = FileJobs.share(ExtractActivity.class, view, zip);
		assertEquals(5, task.action);

		FileJobs.paste(task, dst);
		FileJobs.idle(100);
		File entry = FileJobs.await(new File(dst, "docs/readme.txt"));
		assertEquals("unpacked", new String(Files.readAllBytes(entry.toPath()), "UTF-8"));
	}
}
