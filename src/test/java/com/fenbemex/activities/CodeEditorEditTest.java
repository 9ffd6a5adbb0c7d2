package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import libs.ChoiceDialog;
import libs.CodeEditorView;
import libs.DocumentHandler;
import libs.HsvColorPicker;
import libs.IntArrayList;
import libs.ListEntry;
import libs.MessageDialog;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Typing in the code editor: undo takes it back, redo brings it again, and save writes it into the file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class CodeEditorEditTest {
	/** Text typed through the keyboard's input connection is undone and redone with the toolbar, then saved into the file. */
	@Test
	public void typedTextIsUndoneRedoneAndSaved() throws Exception {
		String text = "let a = 1;\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditSave/main.js"), text);
		CodeEditorActivity activity = openLaidOut(file, "application/javascript", text);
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

	/** In search mode the save button is "replace": it replaces the selected match, steps to the next, and writes nothing to the file. */
	@Test
	public void replaceButtonReplacesMatchAndSteps() throws Exception {
		String text = "one two one\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditReplace/words.js"), text);
		CodeEditorActivity activity = openLaidOut(file, "application/javascript", text);
		CodeEditorView editor = activity.currentEditor;
		activity.showReplaceDialog(editor);
		MessageDialog dialog = activity.findDialog;
		((TextView) dialog.findViewById(R.string.enter_text)).setText("one");
		((TextView) dialog.findViewById(R.string.replace)).setText("1");
		dialog.okButton.performClick();
		FileJobs.idle(200);
		assertTrue(activity.searchMode);
		assertEquals(0, editor.getSelectionStart());

		activity.findViewById(R.id.save).performClick();
		FileJobs.idle(200);
		assertEquals("1 two one\n", String.valueOf(editor.layout.text));
		assertTrue(activity.searchMode);
		assertEquals(6, editor.getSelectionStart());
		activity.findViewById(R.id.save).performClick();
		FileJobs.idle(200);
		assertEquals("1 two 1\n", String.valueOf(editor.layout.text));
		assertEquals(text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** Replace with Regex on and Match case off fills a group reference from a match whose case differs from the query. */
	@Test
	public void replaceButtonFillsGroupIgnoringCase() throws Exception {
		String text = "Hello hello\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditReplaceGroup/words.js"), text);
		CodeEditorActivity activity = openLaidOut(file, "application/javascript", text);
		CodeEditorView editor = activity.currentEditor;
		activity.showReplaceDialog(editor);
		MessageDialog dialog = activity.findDialog;
		((TextView) dialog.findViewById(R.string.enter_text)).setText("h(el)lo");
		((TextView) dialog.findViewById(R.string.replace)).setText("[$1]");
		((CheckBox) dialog.findViewById(R.string.regex)).setChecked(true);
		dialog.okButton.performClick();
		FileJobs.idle(200);
		assertTrue(activity.searchMode);

		activity.findViewById(R.id.save).performClick();
		FileJobs.idle(200);
		assertEquals("[el] hello\n", String.valueOf(editor.layout.text));
	}

	/** Find in the overflow menu with Match case on selects the first match of the query's own case. */
	@Test
	public void findFromMenuMatchesCase() throws Exception {
		CodeEditorActivity activity = findFromMenu("CodeEditFind/words.js", "One one\n", "one", R.string.match_case);
		assertEquals(4, activity.currentEditor.getSelectionStart());
		assertEquals(7, activity.currentEditor.getSelectionEnd());
	}

	/** Find with Whole words on and Regex off takes the query as plain text: "a.b" selects "a.b", not "axb". */
	@Test
	public void findWholeWordsTakesQueryLiterally() throws Exception {
		CodeEditorActivity activity = findFromMenu("CodeEditFindWords/words.js", "axb a.b\n", "a.b", R.string.words);
		assertEquals(4, activity.currentEditor.getSelectionStart());
	}

	/** Opens a .js file of the text, runs Find from the overflow menu on the query with one box checked, and waits for search mode. */
	private static CodeEditorActivity findFromMenu(String path, String text, String query, int checkId) throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), path), text);
		CodeEditorActivity activity = openLaidOut(file, "application/javascript", text);
		FileJobs.idle(400);
		activity.findViewById(R.id.overflow).performClick();
		FileJobs.tapMenuItem(activity.popup.popup.listView, R.id.menu_find);
		MessageDialog dialog = activity.findDialog;
		((TextView) dialog.findViewById(R.string.enter_text)).setText(query);
		((CheckBox) dialog.findViewById(checkId)).setChecked(true);
		dialog.okButton.performClick();
		FileJobs.until(100, () -> activity.searchMode);
		assertTrue(activity.searchMode);
		return activity;
	}

	/** Replace all from the overflow menu keeps the case when Match case is on, and replaces only whole words when Whole words is on. */
	@Test
	public void replaceAllHonoursMatchCaseAndWholeWords() throws Exception {
		String text = "One one oneself\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditReplaceAll/words.js"), text);
		CodeEditorActivity activity = openLaidOut(file, "application/javascript", text);
		CodeEditorView editor = activity.currentEditor;
		replaceAll(activity, "one", "two", R.string.match_case);
		FileJobs.until(200, () -> !text.equals(String.valueOf(editor.layout.text)));
		assertEquals("One two twoself\n", String.valueOf(editor.layout.text));
		replaceAll(activity, "two", "2", R.string.words);
		FileJobs.until(200, () -> String.valueOf(editor.layout.text).contains("2"));
		assertEquals("One 2 twoself\n", String.valueOf(editor.layout.text));
	}

	/** Opens Replace from the overflow menu and runs Replace all of query by replacement with the given box ticked. */
	private static void replaceAll(CodeEditorActivity activity, String query, String replacement, int box) throws InterruptedException {
		FileJobs.idle(400);
		activity.findViewById(R.id.overflow).performClick();
		FileJobs.tapMenuItem(activity.popup.popup.listView, R.id.menu_replace);
		MessageDialog dialog = activity.findDialog;
		((TextView) dialog.findViewById(R.string.enter_text)).setText(query);
		((TextView) dialog.findViewById(R.string.replace)).setText(replacement);
		((CheckBox) dialog.findViewById(box)).setChecked(true);
		((CheckBox) dialog.findViewById(R.string.replace_all)).setChecked(true);
		dialog.okButton.performClick();
	}

	/** Save as in the overflow menu writes the text under the name typed, with the line breaks picked, and the editor goes on with the copy. */
	@Test
	public void saveAsWritesCopyWithPickedLineBreaks() throws Exception {
		String text = "let a;\nlet b;\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditSaveAs/main.js"), text);
		CodeEditorActivity activity = openLaidOut(file, "application/javascript", text);
		activity.findViewById(R.id.overflow).performClick();
		FileJobs.tapMenuItem(activity.popup.popup.listView, R.id.menu_save_as);
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.enter_name)).setText("copy.js");
		// Auto, LF, CRLF, CR
		((MiCombo) dialog.findViewById(R.string.line_break)).onItemClick(null, null, 2, 0);
		dialog.okButton.performClick();
		File copy = new File(file.getParentFile(), "copy.js");
		FileJobs.until(200, () -> copy.getPath().equals(activity.currentEditor.filePath));
		assertEquals("let a;\r\nlet b;\r\n", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		assertEquals(text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(copy.getPath(), activity.currentEditor.filePath);
	}

	/** Typing and deleting re-highlight the edited text and shift the later tokens: the colours match a fresh highlight of the new text. */
	@Test
	public void editsKeepSyntaxColoursInPlace() throws Exception {
		String text = "let a = 1;\n// note\nlet b = \"s\";\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditColours/main.js"), text);
		CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, "application/javascript");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null
				&& activity.currentEditor.layout.text != null && activity.currentEditor.layout.text.documentHandler != null
				&& ((IntArrayList) activity.currentEditor.layout.text.documentHandler.state).size > 0);
		CodeEditorView editor = activity.currentEditor;
		assertEquals(tokens(file.getPath(), text), tokens(editor.layout.text.documentHandler));
		InputConnection keyboard = editor.editorView.onCreateInputConnection(new EditorInfo());
		keyboard.setSelection(0, 0);
		keyboard.commitText("var c;\n", 1);
		String typed = "var c;\n" + text;
		assertEquals(typed, String.valueOf(editor.layout.text));
		assertEquals(tokens(file.getPath(), typed), tokens(editor.layout.text.documentHandler));

		keyboard.setSelection(18, 26);
		keyboard.commitText("", 1);
		String cut = typed.substring(0, 18) + typed.substring(26);
		assertEquals(cut, String.valueOf(editor.layout.text));
		assertEquals(tokens(file.getPath(), cut), tokens(editor.layout.text.documentHandler));

		// In markup the text read again is the tag around the edit.
		String page = "<p class=\"a\">hi</p>\n<b>x</b>\n";
		File html = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditColours/page.html"), page);
		CodeEditorActivity viewer = FileJobs.view(CodeEditorActivity.class, html, "text/html");
		FileJobs.until(200, () -> viewer.currentEditor != null && viewer.currentEditor.layout != null
				&& viewer.currentEditor.layout.text != null && viewer.currentEditor.layout.text.documentHandler != null
				&& ((IntArrayList) viewer.currentEditor.layout.text.documentHandler.state).size > 0);
		CodeEditorView markup = viewer.currentEditor;
		InputConnection keys = markup.editorView.onCreateInputConnection(new EditorInfo());
		keys.setSelection(2, 2);
		keys.commitText(" id=\"b\"", 1);
		String tagged = "<p id=\"b\"" + page.substring(2);
		assertEquals(tagged, String.valueOf(markup.layout.text));
		assertEquals(tokens(html.getPath(), tagged), tokens(markup.layout.text.documentHandler));
	}

	/**
	 * On the app's own theme each kind of token has its own colour, none the fallback black: keyword, comment,
	 * string and symbol in Java, tag, attribute and its value in XML.
	 */
	@Test
	public void defaultThemeColoursEachTokenKind() throws Exception {
		String source = "class Hello { // hi\n}\nString s = \"x\";\n";
		String xml = "<tree id=\"a\"/>\n";
		DocumentHandler code = highlighted(FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditKinds/Hello.java"), source), "text/x-java", source);
		DocumentHandler tags = highlighted(FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditKinds/tree.xml"), xml), "text/xml", xml);
		int keyword = colourAt(code, source.indexOf("class"));
		assertEquals(keyword, colourAt(tags, xml.indexOf("tree")));
		// Six kinds, then black (the callers' fallback) and 0 (no token): eight colours if each kind has its own.
		assertEquals(8, new HashSet<>(Arrays.asList(keyword, colourAt(code, source.indexOf("//")), colourAt(code, source.indexOf("\"x")),
				colourAt(code, source.indexOf("{")), colourAt(tags, xml.indexOf("id")), colourAt(tags, xml.indexOf("\"a")), 0xFF000000, 0)).size());
	}

	/** The handler of the file viewed in the code editor once it holds the file's tokens. */
	private static DocumentHandler highlighted(File file, String type, String text) throws InterruptedException {
		CodeEditorActivity activity = openLaidOut(file, type, text);
		FileJobs.until(200, () -> activity.currentEditor.layout.text.documentHandler != null
				&& ((IntArrayList) activity.currentEditor.layout.text.documentHandler.state).size > 0);
		return activity.currentEditor.layout.text.documentHandler;
	}

	/** The colour of the token at offset, 0 when none covers it. */
	private static int colourAt(DocumentHandler handler, int offset) {
		IntArrayList colours = (IntArrayList) handler.state;
		for (int i = 0; i < colours.size; i++) {
			if (((IntArrayList) handler.secondary).values[i] <= offset && offset < ((IntArrayList) handler.extra).values[i]) {
				return colours.values[i];
			}
		}
		return 0;
	}

	/** Back after typing asks to save first; Yes writes the file and closes the screen. */
	@Test
	public void backAsksToSaveTypedText() throws Exception {
		String text = "let a;\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditBack/main.js"), text);
		CodeEditorActivity activity = openLaidOut(file, "application/javascript", text);
		// The consent question the start may ask is declined first, as a user answers it.
		FileJobs.until(40, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			((MessageDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
		}
		CodeEditorView editor = activity.currentEditor;
		InputConnection keyboard = editor.editorView.onCreateInputConnection(new EditorInfo());
		keyboard.setSelection(text.length(), text.length());
		keyboard.commitText("b", 1);
		FileJobs.idle(400);
		assertTrue(editor.editorView.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.okButton.performClick();
		FileJobs.until(100, activity::isFinishing);
		assertEquals(text + "b", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertTrue(activity.isFinishing());
	}

	/** The colour, start and end of each token of a fresh highlight of text. */
	private static String tokens(String path, String text) {
		DocumentHandler fresh = new DocumentHandler(path, text);
		fresh.insertLines(text, 0, false, null);
		return tokens(fresh);
	}

	/** The colour, start and end of each token the handler holds. */
	private static String tokens(DocumentHandler handler) {
		StringBuilder out = new StringBuilder();
		IntArrayList colours = (IntArrayList) handler.state;
		for (int i = 0; i < colours.size; i++) {
			out.append(colours.values[i]).append(':').append(((IntArrayList) handler.secondary).values[i])
					.append('-').append(((IntArrayList) handler.extra).values[i]).append(' ');
		}
		return out.toString();
	}

	/** Insert color from the menu: the hex field follows the picker, and Insert writes the picked color at the caret. */
	@Test
	public void insertColorWritesPickedColor() throws Exception {
		String text = "a { color: ; }\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditColor/style.css"), text);
		CodeEditorActivity activity = openLaidOut(file, "text/css", text);
		CodeEditorView editor = activity.currentEditor;
		FileJobs.idle(400);
		editor.editorView.onCreateInputConnection(new EditorInfo()).setSelection(11, 11);
		ListView menu = new ListView(activity);
		menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.menu_insert_color)}));
		activity.menuListener.onItemClick(menu, null, 0, 0);
		FileJobs.idle(200);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		TextView hex = dialog.findViewById(R.string.color);
		assertEquals("CCCCCC", hex.getText().toString());

		HsvColorPicker picker = (HsvColorPicker) findPicker(dialog.getWindow().getDecorView());
		picker.setColor(0xFF336699);
		FileJobs.idle(200);
		assertEquals("336699", hex.getText().toString());
		assertEquals(11, editor.getSelectionStart());
		dialog.okButton.performClick();
		FileJobs.until(100, () -> String.valueOf(editor.layout.text).contains("#"));
		assertEquals("a { color: #FF336699; }\n", String.valueOf(editor.layout.text));
	}

	/** A tap on a palette swatch beside the colour wheel picks that swatch's colour. */
	@Test
	public void paletteSwatchPicksItsColor() throws Exception {
		String text = "a { }\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditSwatch/style.css"), text);
		CodeEditorActivity activity = openLaidOut(file, "text/css", text);
		FileJobs.idle(400);
		activity.findViewById(R.id.overflow).performClick();
		FileJobs.tapMenuItem(activity.popup.popup.listView, R.id.menu_insert_color);
		FileJobs.idle(200);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		HsvColorPicker picker = (HsvColorPicker) findPicker(dialog.getWindow().getDecorView());
		// The third swatch: first column, second row (a swatch and a gap below the first).
		int x = picker.paletteStartX + picker.swatchSize / 2;
		int y = picker.swatchSize * 5 / 2 + picker.swatchSize / 4;
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		FileJobs.idle(200);
		assertEquals(picker.palette.get(2).intValue(), picker.getColor());
		assertEquals(String.format("%06X", picker.palette.get(2) & 0xFFFFFF), ((TextView) dialog.findViewById(R.string.color)).getText().toString());
	}

	/** The color picker among the dialog's views. */
	private static View findPicker(View view) {
		if (view instanceof HsvColorPicker) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findPicker(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The key bar's "{}" puts the pair in at the cursor and the cursor between them, where ";" then goes. */
	@Test
	public void keyBarInsertsPairAroundCursor() throws Exception {
		String text = "if (a) ";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditKeys/main.js"), text);
		CodeEditorActivity activity = openLaidOut(file, "application/javascript", text);
		CodeEditorView editor = activity.currentEditor;
		editor.editorView.onCreateInputConnection(new EditorInfo()).setSelection(text.length(), text.length());
		tapKey(activity, R.id.ch_braces);
		tapKey(activity, R.id.ch_semicolon);
		assertEquals(text + "{;}", String.valueOf(editor.layout.text));
	}

	private static void tapKey(CodeEditorActivity activity, int id) {
		View key = activity.findViewById(id);
		key.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1, 1, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Opens the file in the code editor and waits until its editor has laid out the text. */
	private static CodeEditorActivity openLaidOut(File file, String type, String text) throws InterruptedException {
		CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, type);
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null
				&& activity.currentEditor.layout.text != null && text.equals(activity.currentEditor.layout.text.toString()));
		return activity;
	}
}
