package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import libs.AppUtils4;
import libs.ArchiveJob;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class CopyActivityTest {
	/** "Copy to": a shared file becomes a copy task on the browse screen, pasted into the folder the user opens. */
	@Test
	public void sharedFileIsPastedIntoOpenedFolder() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "CopyTo");
		File src = FileJobs.write(new File(dir, "notes.txt"), "copy me");
		File dst = new File(dir, "target");
		dst.mkdirs();

		ArchiveJob task = FileJobs.send(CopyActivity.class, src);
		assertEquals(1, task.action);

		FileJobs.paste(task, dst);
		FileJobs.idle(100);
		File copy = FileJobs.await(new File(dst, "notes.txt"));
		assertTrue(copy.exists());
		assertEquals("copy me", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		assertTrue(src.exists());
	}

	/** The trusted-store check stays in force: outside an install from a trusted store, the paste is refused. */
	@Test
	public void pasteIsRefusedOutsideTrustedStore() throws Exception {
		FileJobs.installFromStore();
		AppUtils4.pendingItems.clear();
		File dir = new File(VolumeRegistry.getExternalPath(), "CopyRefused");
		File src = FileJobs.write(new File(dir, "notes.txt"), "copy me");
		File dst = new File(dir, "target");
		dst.mkdirs();

		ArchiveJob task = FileJobs.send(CopyActivity.class, src);
		FileJobs.paste(task, dst);
		FileJobs.idle(100);
		assertFalse(FileJobs.await(new File(dst, "notes.txt")).exists());
	}
}
