package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import com.fenbemex.widgets.MiEditor;

import java.io.File;
import java.util.regex.Pattern;

import libs.SearchState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A text file opened with ACTION_VIEW loads into the editor view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class TextEditorActivityTest {
	@Test
	public void loadsViewedFileIntoEditor() throws Exception {
		String text = "first line\nsecond line\n";
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEdit/todo.txt"), text);
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && text.equals(activity.currentEditor.getText().toString()));
		assertNotNull(activity.currentEditor);
		assertEquals(text, activity.currentEditor.getText().toString());
		assertEquals(file.getAbsolutePath(), activity.currentEditor.path);
	}

	/** In the windowed view a backward search finds a match in an earlier window, and ends when there is none. */
	@Test
	public void backwardSearchInWindowedViewEnds() throws Exception {
		StringBuilder text = new StringBuilder("NEEDLE\n");
		for (int i = 0; text.length() < 1200000; i++)
			text.append(i == 20000 ? "MIDDLE\n" : "line " + i + " of some filler text\n");
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditBig/big.txt"), text.toString());
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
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
