package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import libs.CharsetEntry;
import libs.ChoiceDialog;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.MessageDialog;
import libs.OptionDialog;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edits in the text editor: undo and redo, and a save in the charset the file was read with. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class TextEditorSaveTest {
	private static TextEditorActivity open(File file, String text) throws InterruptedException {
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && text.equals(activity.currentEditor.getText().toString()));
		assertEquals(text, activity.currentEditor.getText().toString());
		return activity;
	}

	/**
	 * A Latin-1 file read in ISO-8859-1, picked from the charset menu, is saved back in ISO-8859-1
	 * with the edit; the settings that choice saves keep the editor in edit mode.
	 */
	@Test
	public void savesEditInChosenCharset() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "TextCharset/menu.txt"), "caf\u00e9 cr\u00e8me\n".getBytes(StandardCharsets.ISO_8859_1));
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		MiEditor editor = activity.currentEditor;
		try {
			// Not UTF-8: the bytes are first decoded with the default charset, and é is lost.
			assertFalse(editor.getText().toString().contains("\u00e9"));
			activity.showOverflowMenu(editor);
			pick(activity.popup.popup.listView.getAdapter(), R.id.menu_text_charset, activity.popup.popup.listView);
			OptionDialog charsets = (OptionDialog) ShadowDialog.getLatestDialog();
			ListAdapter items = charsets.listView.getAdapter();
			int row = -1;
			for (int i = 0; i < items.getCount(); i++) {
				CharsetEntry entry = (CharsetEntry) ((ListEntry) items.getItem(i)).getDataAt(0);
				if ("ISO-8859-1".equals(entry.charset)) {
					row = i;
				}
			}
			charsets.listView.performItemClick(null, row, 0);
			waitFor(() -> "caf\u00e9 cr\u00e8me\n".equals(editor.getText().toString()));
			assertEquals("caf\u00e9 cr\u00e8me\n", editor.getText().toString());

			editor.getText().append("na\u00efve\n");
			activity.findViewById(R.id.save).performClick();
			FileJobs.until(200, () -> LocaleHelper.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(LocaleHelper.getString(R.string.done), ShadowToast.getTextOfLatestToast());
			assertEquals("caf\u00e9 cr\u00e8me\nna\u00efve\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
			assertFalse(editor.hasUndoHistory());

			// The charset choice saved the editor's settings: the next file still opens for editing.
			TextEditorActivity next = open(FileJobs.write(new File(VolumeRegistry.getExternalPath(), "TextCharset/next.txt"), "next\n"), "next\n");
			assertTrue(next.currentEditor.editable);
		} finally {
			// The charset choice is a setting for every file: back to automatic.
			activity.saveSettings(editor, "");
		}
	}

	/** Save as offers the charset the file was read in and writes the copy in it, whatever charset list was built before. */
	@Test
	public void saveAsKeepsFileCharset() throws Exception {
		String text = "caf\u00e9\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "TextSaveAs/utf.txt"), text);
		TextEditorActivity activity = open(file, text);
		// A list built earlier for another charset, as the charset menu builds it
		CharsetEntry.buildList("ISO-8859-1", true);
		activity.showSaveAsDialog(activity.currentEditor, false);
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		assertEquals("UTF-8", ((TextView) dialog.findViewById(R.string.charset)).getText().toString());
		((EditText) dialog.findViewById(R.string.enter_name)).setText("copy.txt");
		dialog.okButton.performClick();
		File copy = new File(file.getParentFile(), "copy.txt");
		FileJobs.until(200, () -> copy.length() > 0);
		assertEquals(text, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}

	/** Undo takes two typed edits back one by one and redo brings them again, the buttons following the history. */
	@Test
	public void undoAndRedoFollowHistory() throws Exception {
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextUndo/list.txt"), "one\n");
		TextEditorActivity activity = open(file, "one\n");
		MiEditor editor = activity.currentEditor;
		assertFalse(activity.undoButton.isEnabled());
		editor.getText().append("two\n");
		editor.getText().append("three\n");
		waitFor(() -> activity.undoButton.isEnabled());
		assertTrue(activity.undoButton.isEnabled());
		assertTrue(editor.hasUndoHistory());

		for (String before : new String[] {"one\ntwo\n", "one\n"}) {
			activity.undoButton.performClick();
			assertEquals(before, editor.getText().toString());
		}
		assertFalse(editor.hasUndoHistory());
		waitFor(() -> !activity.undoButton.isEnabled());
		assertFalse(activity.undoButton.isEnabled());
		assertTrue(activity.redoButton.isEnabled());

		activity.redoButton.performClick();
		assertEquals("one\ntwo\n", editor.getText().toString());
		assertTrue(editor.hasUndoHistory());
		waitFor(() -> activity.undoButton.isEnabled());
		assertTrue(activity.redoButton.isEnabled());
	}

	/** Back after typing asks to save: Yes writes the file and closes; Close after typing asks too, and No closes without saving. */
	@Test
	public void closingWithEditsAsksToSave() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "TextClose/list.txt"), "one\n");
		TextEditorActivity activity = open(file, "one\n");
		activity.currentEditor.getText().append("two\n");
		waitFor(() -> activity.currentEditor.hasUndoHistory());
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		((MessageDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		FileJobs.until(100, activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("one\ntwo\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		TextEditorActivity again = open(file, "one\ntwo\n");
		again.currentEditor.getText().append("three\n");
		waitFor(() -> again.currentEditor.hasUndoHistory());
		again.findViewById(R.id.toggle).performClick();
		MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.cancelButton.performClick();
		FileJobs.until(100, again::isFinishing);
		assertTrue(again.isFinishing());
		assertEquals("one\ntwo\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** Typing after undoing past the save leaves the text unsaved even when undone back: Back asks, and No closes. */
	@Test
	public void editAfterUndoPastSaveStaysUnsaved() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "TextResave/list.txt"), "one\n");
		TextEditorActivity activity = open(file, "one\n");
		MiEditor editor = activity.currentEditor;
		editor.getText().append("two\n");
		activity.findViewById(R.id.save).performClick();
		FileJobs.until(200, () -> !editor.hasUndoHistory());
		activity.undoButton.performClick();
		editor.getText().append("three\n");
		activity.undoButton.performClick();
		assertEquals("one\n", editor.getText().toString());
		assertTrue(editor.hasUndoHistory());
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		((MessageDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
		FileJobs.until(100, activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("one\ntwo\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** Ctrl+B (a key the editor view leaves to the screen) puts bold tags around the selected text. */
	@Test
	public void ctrlBWrapsSelectionInBoldTags() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "TextBold/note.txt"), "hello world\n");
		TextEditorActivity activity = open(file, "hello world\n");
		FileJobs.frame();
		activity.currentEditor.setSelection(0, 5);
		int ctrl = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 0, ctrl)));
		assertEquals("[b]hello[/b] world\n", activity.currentEditor.getText().toString());
	}

	/** A file that is gone opens no editor text and says so. */
	@Test
	public void missingFileIsReported() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "TextMissing/gone.txt");
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(100, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(LocaleHelper.getString(R.string.not_possible), ShadowToast.getTextOfLatestToast());
		assertEquals("", activity.currentEditor.getText().toString());
		assertFalse(activity.currentEditor.hasUndoHistory());
	}

	/** Waits up to 10 s while the main looper's clock runs on, so that layout passes and delayed messages come. */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			FileJobs.idle(50);
		}
	}

	private static void pick(ListAdapter menu, int id, android.widget.AdapterView<?> list) {
		for (int i = 0; i < menu.getCount(); i++) {
			if (((ListEntry) menu.getItem(i)).itemId == id) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no menu item " + id);
	}
}
