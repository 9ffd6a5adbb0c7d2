package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenbemex.AppImpl;
import com.fenbemex.widgets.MiEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import libs.SearchState;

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

	/** In the windowed view a backward search finds a match in an earlier window, and ends when there is none. */
	@Test
	public void backwardSearchInWindowedViewEnds() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "TextEditBig");
		dir.mkdirs();
		File file = new File(dir, "big.txt");
		StringBuilder text = new StringBuilder("NEEDLE\n");
		for (int i = 0; text.length() < 1200000; i++)
			text.append(i == 20000 ? "MIDDLE\n" : "line " + i + " of some filler text\n");
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
				.setClass(RuntimeEnvironment.getApplication(), TextEditorActivity.class);
		TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && (activity.currentEditor == null || activity.currentEditor.length() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		MiEditor editor = activity.currentEditor;
		assertFalse(editor.fullView);
		// Forward to the window holding MIDDLE, back to the first window for NEEDLE, then back for a missing word.
		for (String query : new String[] {"MIDDLE", "NEEDLE", "ABSENT"}) {
			activity.searchState = new SearchState(activity, query, 24, false, null, false);
			activity.searchState.pattern = Pattern.compile(query, 24);
			if (query.equals("MIDDLE"))
				activity.findNext(editor);
			else
				activity.findPrevious(editor);
			activity.searchThread.join(15000);
			assertFalse(query, activity.searchThread.isAlive());
			assertEquals(query, query.equals("ABSENT") ? 0 : 1, activity.searchState.matches.size());
			if (query.equals("NEEDLE"))
				assertTrue(editor.textBuilder.toString().startsWith("NEEDLE"));
		}
	}
}
