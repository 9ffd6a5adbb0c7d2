package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A text file opened with ACTION_VIEW loads into the editor view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class TextEditorActivityTest {
	@Test
	public void loadsViewedFileIntoEditor() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "TextEdit");
		dir.mkdirs();
		File file = new File(dir, "todo.txt");
		String text = "first line\nsecond line\n";
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
				.setClass(RuntimeEnvironment.getApplication(), TextEditorActivity.class);
		TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && (activity.currentEditor == null
				|| !text.equals(activity.currentEditor.getText().toString())); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(activity.currentEditor);
		assertEquals(text, activity.currentEditor.getText().toString());
		assertEquals(file.getAbsolutePath(), activity.currentEditor.path);
	}
}
