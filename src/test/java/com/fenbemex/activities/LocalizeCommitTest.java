package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.fenbemex.beta.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The localizer's commit when there is nothing to save and when the translation's file can't be written back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class LocalizeCommitTest {
	/** Commit with no edits only says so; commit after the translation's folder turned into a file reports failure and keeps the edit pending. */
	@Test
	public void commitReportsNothingToSaveAndFailedWrite() throws Exception {
		File res = new File(VolumeRegistry.getExternalPath(), "LocalizeCommit/res");
		FileJobs.write(new File(res, "values/strings.xml"), "<resources><string name=\"hello\">Hello</string></resources>");
		File german = FileJobs.write(new File(res, "values-de/strings.xml"), "<resources><string name=\"hello\">Hallo</string></resources>");
		Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(german), "text/xml");
		LocalizeActivity activity = Robolectric.buildActivity(LocalizeActivity.class, open).setup().get();
		FileJobs.until(60, () -> activity.resultCursor != null && activity.resultCursor.getCount() == 1);
		assertEquals(1, activity.resultCursor.getCount());

		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.commit_changes).performClick();
		FileJobs.idle(100);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_changes), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == before);

		// The folder of the translation is gone, and a file of its name stands in its place.
		assertTrue(german.delete() && german.getParentFile().delete());
		FileJobs.write(german.getParentFile(), "not a folder");
		synchronized (activity.defaultValues) {
			activity.defaultValues.put("hello", "Servus");
		}
		activity.hasChanges = true;
		activity.findViewById(R.id.commit_changes).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.failed);
		FileJobs.until(60, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertTrue(activity.hasChanges);
		assertFalse(german.exists());
	}

	/** A translated string array whose items are all cleared is saved as an empty, well-formed resources file. */
	@Test
	public void clearedArrayIsSavedWellFormed() throws Exception {
		File res = new File(VolumeRegistry.getExternalPath(), "LocalizeClearArray/res");
		FileJobs.write(new File(res, "values/arrays.xml"), "<resources>\n<string-array name=\"days\">\n<item>Mon</item>\n<item>Tue</item>\n</string-array>\n</resources>");
		File german = FileJobs.write(new File(res, "values-de/arrays.xml"), "<resources>\n<string-array name=\"days\">\n<item>Mo</item>\n<item>Di</item>\n</string-array>\n</resources>");
		Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(german), "text/xml");
		LocalizeActivity activity = Robolectric.buildActivity(LocalizeActivity.class, open).setup().get();
		FileJobs.until(60, () -> activity.resultCursor != null && activity.resultCursor.getCount() == 2);
		synchronized (activity.defaultValues) {
			activity.defaultValues.replaceAll((key, value) -> "");
		}
		activity.hasChanges = true;
		activity.findViewById(R.id.commit_changes).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		FileJobs.until(60, () -> !activity.hasChanges);
		assertFalse(activity.hasChanges);
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n</resources>", new String(Files.readAllBytes(german.toPath()), StandardCharsets.UTF_8));
	}
}
