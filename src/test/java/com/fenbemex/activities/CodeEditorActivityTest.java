package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A source file opened with ACTION_VIEW loads into the code editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class CodeEditorActivityTest {
	@Test
	public void loadsViewedFileIntoEditor() throws Exception {
		String text = "var a = 1;\nconsole.log(a);\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEdit/main.js"), text);
		CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, "application/javascript");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null
				&& activity.currentEditor.layout.text != null && text.equals(activity.currentEditor.layout.text.toString()));
		assertNotNull(activity.currentEditor);
		assertEquals(text, String.valueOf(activity.currentEditor.layout.text));
		assertEquals(file.getAbsolutePath(), activity.currentEditor.filePath);
	}
}
