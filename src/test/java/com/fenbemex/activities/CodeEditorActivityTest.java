package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A source file opened with ACTION_VIEW loads into the code editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class CodeEditorActivityTest {
	@Test
	public void loadsViewedFileIntoEditor() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "CodeEdit");
		dir.mkdirs();
		File file = new File(dir, "main.js");
		String text = "var a = 1;\nconsole.log(a);\n";
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/javascript")
				.setClass(RuntimeEnvironment.getApplication(), CodeEditorActivity.class);
		CodeEditorActivity activity = Robolectric.buildActivity(CodeEditorActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && (activity.currentEditor == null || activity.currentEditor.layout == null
				|| activity.currentEditor.layout.text == null || !text.equals(activity.currentEditor.layout.text.toString())); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(activity.currentEditor);
		assertEquals(text, String.valueOf(activity.currentEditor.layout.text));
		assertEquals(file.getAbsolutePath(), activity.currentEditor.filePath);
	}
}
