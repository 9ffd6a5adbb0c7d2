package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.CancellationSignal;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import libs.EditorClickListener4;
import libs.ListEntry;
import libs.MessageDialog;
import libs.SearchState;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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

	/** A file with old Mac line ends (lone CR) and an empty line loads with each CR as a line end. */
	@Test
	public void loneCarriageReturnsAroundEmptyLineLoadAsLineEnds() throws Exception {
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditCr/mac.txt"), "first\r\rthird");
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		assertEquals("first\n\nthird", activity.currentEditor.getText().toString());
	}

	/** Turning the device keeps the editor's unsaved text (the screen handles the rotation itself). */
	@Test
	public void rotationKeepsUnsavedText() throws Exception {
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextRotate/a.txt"), "hello");
		ActivityController<TextEditorActivity> screen = Robolectric.buildActivity(TextEditorActivity.class, FileJobs.viewIntent(TextEditorActivity.class, file, "text/plain")).setup();
		TextEditorActivity activity = screen.get();
		FileJobs.until(200, () -> activity.currentEditor != null && "hello".equals(activity.currentEditor.getText().toString()));
		activity.currentEditor.getText().append(" world");
		Configuration turned = new Configuration((Configuration) ReflectionHelpers.getField(activity, "mCurrentConfig"));
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		assertEquals("hello world", screen.get().currentEditor.getText().toString());
	}

	/** A file opened with a search word in the intent's extras loads with the first match after the caret selected. */
	@Test
	public void searchWordFromIntentSelectsMatch() throws Exception {
		String text = "alpha beta\ngamma beta\n";
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditSearch/words.txt"), text);
		Intent intent = FileJobs.viewIntent(TextEditorActivity.class, file, "text/plain").putExtra("search_word", "BETA");
		TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
		FileJobs.until(200, () -> activity.searchState != null && activity.searchState.matches.size() == 2
				&& activity.currentEditor.getSelectionEnd() == 10);
		MiEditor editor = activity.currentEditor;
		assertEquals(text, editor.getText().toString());
		// Case is ignored unless "match_word" is set, and no replacement makes it a plain search.
		assertEquals(6, editor.getSelectionStart());
		assertEquals(10, editor.getSelectionEnd());
		assertFalse(activity.searchState.replaceAll);

		// With a replacement word the intent replaces every match.
		File other = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditSearch/replace.txt"), text);
		Intent replace = FileJobs.viewIntent(TextEditorActivity.class, other, "text/plain").putExtra("search_word", "beta").putExtra("replace_word", "delta");
		TextEditorActivity replacing = Robolectric.buildActivity(TextEditorActivity.class, replace).setup().get();
		FileJobs.until(200, () -> replacing.currentEditor != null && replacing.currentEditor.getText().toString().contains("delta"));
		assertEquals("alpha delta\ngamma delta\n", replacing.currentEditor.getText().toString());
	}

	/** Reload from the menu reads the changed file again and keeps the caret where it was. */
	@Test
	public void menuReloadKeepsCaret() throws Exception {
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditReload/notes.txt"), "first line\nsecond line\n");
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		MiEditor editor = activity.currentEditor;
		editor.setSelection(14);
		String changed = "first row\nsecond row\n";
		FileJobs.write(file, changed);
		ListView menu = new ListView(activity);
		menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.menu_reload)}));
		activity.overflowListener.onItemClick(menu, null, 0, 0);
		FileJobs.until(200, () -> changed.equals(activity.currentEditor.getText().toString()));
		FileJobs.idle(200);
		assertEquals(changed, activity.currentEditor.getText().toString());
		assertEquals(14, activity.currentEditor.getSelectionStart());
	}

	/** Start at last position opens a file again with the caret where it was left, and Start at end with the caret after the text. */
	@Test
	public void reopenStartsAtLastPositionOrEnd() throws Exception {
		String text = "first line\nsecond line\nthird line\n";
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditLastPos/notes.txt"), text);
		ActivityController<TextEditorActivity> screen = reopen(file, text, 0);
		// As the settings list turns them on: each turns the other off.
		screen.get().saveOffsets = true;
		screen.get().currentEditor.setSelection(14);
		screen.pause();
		screen = reopen(file, text, 14);
		try {
			screen.get().saveOffsets = false;
			screen.get().startAtEnd = true;
			screen.pause();
			screen = reopen(file, text, text.length());
		} finally {
			screen.get().saveOffsets = screen.get().startAtEnd = false;
			screen.get().saveSettings(screen.get().currentEditor, null);
		}
	}

	/** Opens file in the text editor and checks that it shows text with the caret at caret. */
	private static ActivityController<TextEditorActivity> reopen(File file, String text, int caret) throws InterruptedException {
		ActivityController<TextEditorActivity> screen = Robolectric.buildActivity(TextEditorActivity.class, FileJobs.viewIntent(TextEditorActivity.class, file, "text/plain")).setup();
		FileJobs.until(200, () -> screen.get().currentEditor != null && text.equals(screen.get().currentEditor.getText().toString()) && screen.get().currentEditor.getSelectionStart() == caret);
		MiEditor editor = screen.get().currentEditor;
		assertEquals(text, editor.getText().toString());
		assertEquals(caret, editor.getSelectionStart());
		return screen;
	}

	/** In the windowed view a search finds a match in a later window, and a backward search ends when there is none. */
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
		// Forward to the window holding MIDDLE, then back for a missing word.
		for (String query : new String[] {"MIDDLE", "ABSENT"}) {
			activity.searchState = new SearchState(activity, query, 24, false, null, false);
			activity.searchState.pattern = Pattern.compile(query, 24);
			if (query.equals("MIDDLE"))
				activity.findNext(editor);
			else
				activity.findPrevious(editor);
			activity.searchThread.join(15000);
			assertFalse(query, activity.searchThread.isAlive());
			assertEquals(query, query.equals("ABSENT") ? 0 : 1, activity.searchState.matches.size());
		}
	}

	/**
	 * Paging back in a windowed file (save prompt "No") loads the window at the offset handed over;
	 * the status line counts its lines from the file's start, and its columns from 1.
	 */
	@Test
	public void pageBackLoadsWindowAtOffset() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 1200000; i++)
			text.append("row " + i + " of the paged file\n");
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditPage/big.txt"), text.toString());
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		MiEditor editor = activity.currentEditor;
		assertFalse(editor.fullView);
		new EditorClickListener4(activity, false, editor, 600000L, 1).onClick(null);
		assertEquals(text.substring(600000, 600100), editor.textBuilder.substring(0, 100));
		String window = editor.textBuilder.toString();
		FileJobs.until(200, () -> window.equals(editor.getText().toString()));
		activity.updateStatus(0, 0, editor);
		int lines = text.substring(0, 600000).split("\n", -1).length;
		assertTrue(activity.statusText.getText().toString(), activity.statusText.getText().toString().startsWith("  Ln:" + lines + "  Col:1 "));
	}

	/** Go to a character or a line of a windowed file loads the window around it and puts the caret on it. */
	@Test
	public void goToCharLoadsWindowWithCaretOnIt() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 1200000; i++)
			text.append("item " + i + " of the go-to file\n");
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditGoTo/big.txt"), text.toString());
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		MiEditor editor = activity.currentEditor;
		assertFalse(editor.fullView);
		activity.showGoToDialog(editor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.string.chars).performClick();
		((TextView) dialog.findViewById(1234)).setText("600001");
		dialog.findViewById(R.id.ok).performClick();
		FileJobs.idle(200);
		FileJobs.until(200, () -> editor.offset > 600000 && editor.textBuilder.toString().equals(editor.getText().toString()));
		long start = editor.offset - editor.base;
		assertTrue(start < 600000);
		assertEquals(600000 - start, editor.getSelectionStart());
		assertEquals(text.substring(600000, 600010), editor.getText().toString().substring(editor.getSelectionStart(), editor.getSelectionStart() + 10));
		// Go to a line: the window around line 40001 loads, the caret on its start.
		activity.showGoToDialog(editor);
		Dialog lines = ShadowDialog.getLatestDialog();
		lines.findViewById(R.string.lines).performClick();
		((TextView) lines.findViewById(1234)).setText("40001");
		lines.findViewById(R.id.ok).performClick();
		FileJobs.idle(200);
		int lineStart = text.indexOf("item 40000 ");
		FileJobs.until(200, () -> editor.offset > lineStart && editor.textBuilder.toString().equals(editor.getText().toString()));
		String shown = editor.getText().toString();
		assertEquals(text.substring(lineStart, lineStart + 11), shown.substring(editor.getSelectionStart(), editor.getSelectionStart() + 11));
	}

	/** The next-window button moves a windowed file's loaded window forward by one buffer. */
	@Test
	public void nextButtonLoadsFollowingWindow() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 1200000; i++)
			text.append("line " + i + " of the next-window file\n");
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditNext/big.txt"), text.toString());
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		MiEditor editor = activity.currentEditor;
		assertFalse(editor.fullView);
		long offset = editor.offset;
		activity.overflowButton2.performClick();
		FileJobs.idle(200);
		assertEquals(offset + editor.buffer.length, editor.offset);
		assertEquals(text.substring(editor.buffer.length, editor.buffer.length + 100), editor.textBuilder.substring(0, 100));
	}

	/** Saving an edit in the windowed view replaces the loaded window in the file and keeps the rest. */
	@Test
	public void saveReplacesEditedWindow() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 1200000; i++)
			text.append("entry " + i + " of the saved file\n");
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditSave/big.txt"), text.toString());
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		MiEditor editor = activity.currentEditor;
		assertFalse(editor.fullView);
		editor.getText().replace(0, 5, "EDITED");
		assertTrue(editor.hasUndoHistory());
		activity.saveButton.performClick();
		String expected = "EDITED" + text.substring(5);
		FileJobs.until(300, () -> file.length() == expected.length());
		assertEquals(expected, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	/**
	 * Replace all in a windowed file rewrites the file chunk by chunk: a match at a chunk's end is
	 * replaced once, one across a border is found, and an empty replacement deletes the matches.
	 */
	@Test
	public void replaceAllInWindowedFileReplacesEachMatchOnce() throws Exception {
		StringBuilder text = new StringBuilder();
		// 16 chars a unit: each chunk (a power of two long) ends right after a "hello".
		while (text.length() < 1200000)
			text.append("ab\nfillers hello");
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "TextEditReplaceAll/big.txt"), text.toString());
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		assertFalse(activity.currentEditor.fullView);
		String expected = text.toString();
		// Then "[hello]" units are 18 chars: a border falls inside "hello".
		for (String replacement : new String[] {"[hello]", ""}) {
			ListView menu = new ListView(activity);
			menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.menu_replace)}));
			activity.overflowListener.onItemClick(menu, null, 0, 0);
			MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.string.enter_text)).setText("hello");
			((TextView) dialog.findViewById(R.string.replace)).setText(replacement);
			((CheckBox) dialog.findViewById(R.string.replace_all)).setChecked(true);
			dialog.okButton.performClick();
			String replaced = expected = expected.replace("hello", replacement);
			FileJobs.until(300, () -> file.length() == replaced.length() && activity.searchThread != null && !activity.searchThread.isAlive());
			assertEquals(replaced, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			assertEquals(1, file.getParentFile().list().length);
		}
	}

	/** Print from the menu hands the print service the file's text as pages headed by the file's name. */
	@Test
	@Config(shadows = PrintCatcher.class)
	public void printsTextUnderFileName() throws Exception {
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditPrint/list.txt"), "one\ntwo\n");
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		PrintCatcher.adapter = null;
		activity.printDocument(activity.currentEditor);
		PrintDocumentAdapter adapter = PrintCatcher.adapter;
		adapter.onStart();
		PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
		PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
		adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
				laidOut[0] = info;
			}
		}, null);
		assertEquals("list.txt", laidOut[0].getName());
		// Two lines fill part of one page, which is counted.
		assertEquals(1, laidOut[0].getPageCount());
	}

	/** Font size from the menu: the size picked on the slider is saved and the editor shows text at that size. */
	@Test
	public void fontSizeDialogSetsEditorTextSize() throws Exception {
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditFont/big.txt"), "some text\n");
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		ListView menu = new ListView(activity);
		menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.font_size)}));
		activity.overflowListener.onItemClick(menu, null, 0, 0);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.string.enter_key)).setProgress(31);
		dialog.okButton.performClick();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 31, activity.getResources().getDisplayMetrics());
		assertEquals(px, (int) activity.currentEditor.getTextSize());
		assertEquals(String.valueOf(px), TextEditorActivity.getSetting("fontsize", null));
	}

	/** Replace from the menu selects the first match; the replace button replaces it and selects the next. */
	@Test
	public void replaceButtonReplacesSelectedMatch() throws Exception {
		String text = "alpha beta\ngamma beta\n";
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditReplace/words.txt"), text);
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && text.equals(activity.currentEditor.getText().toString()));
		ListView menu = new ListView(activity);
		menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.menu_replace)}));
		activity.overflowListener.onItemClick(menu, null, 0, 0);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.string.enter_text)).setText("beta");
		((TextView) dialog.findViewById(R.string.replace)).setText("delta");
		dialog.okButton.performClick();
		FileJobs.until(200, () -> !dialog.isShowing());
		assertNotNull(activity.searchState);
		assertEquals(6, activity.currentEditor.getSelectionStart());
		activity.saveButton.performClick();
		assertEquals("alpha delta\ngamma beta\n", activity.currentEditor.getText().toString());
		assertEquals(18, activity.currentEditor.getSelectionStart());
	}

	/** Share from the menu saves the text and offers its file, under the file's name, to other apps through the system chooser. */
	@Test
	public void shareOffersSavedFile() throws Exception {
		File file = FileJobs.write(new File(Environment.getExternalStorageDirectory(), "TextEditShare/note.txt"), "to share\n");
		TextEditorActivity activity = FileJobs.view(TextEditorActivity.class, file, "text/plain");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.length() != 0);
		AppImpl.storage.setCustomKey("PERM_SHARE_REM_KEY", "1");
		ListView menu = new ListView(activity);
		menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.menu_share)}));
		activity.overflowListener.onItemClick(menu, null, 0, 0);
		Intent send = sharedIntent(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("note.txt", displayName(activity, send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	/** The intent offered through the system chooser that the screen starts (a first job may ask for the notice permission before it). */
	static Intent sharedIntent(android.app.Activity activity) throws InterruptedException {
		Intent[] chooser = new Intent[1];
		FileJobs.until(200, () -> {
			for (Intent next; chooser[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; )
				chooser[0] = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
			return chooser[0] != null;
		});
		assertNotNull(chooser[0]);
		return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** The name the app's file provider gives a receiving app for uri. */
	static String displayName(android.app.Activity activity, android.net.Uri uri) {
		try (android.database.Cursor row = activity.getContentResolver().query(uri, new String[] {android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			assertTrue(row.moveToFirst());
			return row.getString(0);
		}
	}

	/** The print service: keeps the adapter of the last print job. */
	@Implements(PrintManager.class)
	public static class PrintCatcher {
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			adapter = documentAdapter;
			return null;
		}
	}
}
