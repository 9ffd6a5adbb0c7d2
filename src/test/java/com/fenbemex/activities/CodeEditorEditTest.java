package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.fenbemex.beta.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import libs.CodeEditorView;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Typing in the code editor: undo takes it back, redo brings it again, and save writes it into the file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class CodeEditorEditTest {
	/** Text typed through the keyboard's input connection is undone and redone with the toolbar, then saved into the file. */
	@Test
	public void typedTextIsUndoneRedoneAndSaved() throws Exception {
		String text = "let a = 1;\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditSave/main.js"), text);
		CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, "application/javascript");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null
				&& activity.currentEditor.layout.text != null && text.equals(activity.currentEditor.layout.text.toString()));
		CodeEditorView editor = activity.currentEditor;
		assertEquals(text, String.valueOf(editor.layout.text));
		InputConnection keyboard = editor.editorView.onCreateInputConnection(new EditorInfo());
		keyboard.setSelection(text.length(), text.length());
		keyboard.commitText("a++;", 1);
		assertEquals(text + "a++;", String.valueOf(editor.layout.text));
		FileJobs.idle(400);
		assertTrue(editor.modified && activity.saveButton.isEnabled() && activity.undoButton.isEnabled());

		activity.undoButton.performClick();
		assertEquals(text, String.valueOf(editor.layout.text));
		assertTrue(activity.redoButton.isEnabled());
		assertFalse(activity.undoButton.isEnabled());
		activity.redoButton.performClick();
		assertEquals(text + "a++;", String.valueOf(editor.layout.text));
		assertFalse(activity.redoButton.isEnabled());
		assertTrue(activity.undoButton.isEnabled());

		activity.findViewById(R.id.save).performClick();
		FileJobs.until(200, () -> {
			try {
				return (text + "a++;").equals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				return false;
			}
		});
		assertEquals(text + "a++;", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(file.getAbsolutePath(), editor.filePath);
	}
}
