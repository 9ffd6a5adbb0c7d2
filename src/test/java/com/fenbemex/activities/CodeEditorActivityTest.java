package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import libs.CodeEditorView;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.ThemeUtils;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** Reload from the menu reads the changed file again and keeps the caret where it was. */
	@Test
	public void menuReloadKeepsCaret() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditReload/main.js"), "let a = 1;\nlet b = 2;\n");
		CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, "application/javascript");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null && activity.currentEditor.layout.text != null
				&& activity.currentEditor.layout.text.length() > 0);
		CodeEditorView editor = activity.currentEditor;
		// Under line wrap (the text editor's settings stand in while the code editor has none of
		// its own) the caret is placed once a worker has wrapped the text: the load ends there.
		for (int i = 0; i < 100 && editor.props.pendingSelection >= 0; i++) {
			FileJobs.idle(50);
		}
		editor.editorView.onCreateInputConnection(new EditorInfo()).setSelection(14, 14);
		assertEquals(14, editor.getSelectionStart());
		String changed = "let a = 10;\nlet b = 20;\n";
		FileJobs.write(file, changed);
		ListView menu = new ListView(activity);
		menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.menu_reload)}));
		activity.menuListener.onItemClick(menu, null, 0, 0);
		for (int i = 0; i < 100 && !(changed.equals(String.valueOf(editor.layout.text)) && editor.getSelectionStart() == 14); i++) {
			FileJobs.idle(50);
		}
		FileJobs.idle(200);
		assertEquals(changed, String.valueOf(editor.layout.text));
		assertEquals(14, editor.getSelectionStart());
	}

	/**
	 * The editor draws its text in the theme's text colour over the page (no background of its
	 * own), and for a .txt file the keyboard capitalizes sentences, for source it does not.
	 */
	@Test
	public void editorFollowsThemeAndFileKind() throws Exception {
		Object own = ThemeUtils.properties.setProperty("syntax_string", "#FF123456");
		try {
			for (String name : new String[] {"notes.txt", "code.js"}) {
				File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditTheme/" + name), "some words. more words\n");
				CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, "text/plain");
				FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null && activity.currentEditor.layout.text != null);
				CodeEditorView editor = activity.currentEditor;
				assertEquals(0xFF123456, editor.layout.highlightColor);
				assertEquals(0, ((ColorDrawable) editor.getBackground()).getColor());
				EditorInfo info = new EditorInfo();
				editor.editorView.onCreateInputConnection(info);
				assertEquals(name, name.endsWith(".txt") ? EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES : 0, info.inputType & EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);
			}
		} finally {
			// The theme file's own colour, for the tests after this one.
			ThemeUtils.properties.setProperty("syntax_string", (String) own);
		}
	}

	/** Share in the overflow menu saves the text and offers it to other apps under the file's name. */
	@Test
	public void shareOffersFileUnderItsName() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditShare/main.js"), "let shared;\n");
		CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, "application/javascript");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null && activity.currentEditor.layout.text != null
				&& activity.currentEditor.layout.text.length() > 0);
		AppImpl.storage.setCustomKey("PERM_SHARE_REM_KEY", "1");
		activity.findViewById(R.id.overflow).performClick();
		FileJobs.tapMenuItem(activity.popup.popup.listView, R.id.menu_share);
		Intent send = TextEditorActivityTest.sharedIntent(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("main.js", TextEditorActivityTest.displayName(activity, send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	/** Settings > Buttons, "Code editor" saved with Replace (its second row) hidden: the overflow menu leaves Replace out. */
	@Test
	public void overflowMenuLeavesOutHiddenRow() throws Exception {
		String[] before = AppImpl.storage.getMenuOrders().get(R.menu.editor_code_menu);
		try {
			AppImpl.storage.setMenuOrder(R.menu.editor_code_menu, new String[] {"0", "01", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"});
			File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditButtons/main.js"), "let a;\n");
			CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, "application/javascript");
			FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null && activity.currentEditor.layout.text != null);
			activity.findViewById(R.id.overflow).performClick();
			ListView menu = activity.popup.popup.listView;
			assertEquals(R.id.menu_find, ((ListEntry) menu.getAdapter().getItem(0)).itemId);
			assertEquals(R.id.highlight_as, ((ListEntry) menu.getAdapter().getItem(1)).itemId);
		} finally {
			AppImpl.storage.setMenuOrder(R.menu.editor_code_menu, before);
		}
	}

	/**
	 * A password-encrypted OpenPGP file (.gpg, as gpg --symmetric writes it) asks for its key: an armored one opens
	 * decrypted with the right key; a binary one given a wrong key is refused (not-possible toast) and the editor closes.
	 */
	@Test
	public void gpgFileOpensDecryptedWithItsKey() throws Exception {
		String armored = "-----BEGIN PGP MESSAGE-----\n\njA0ECQMCcESUvGISzuNg0lABfMjUUAcfDjrojwRYVJ5c8IlI3Tbnn2S4d2GYGQgA\n"
				+ "AQL7Emuevw5yFsi7iVAmaYRzInhf/zsmkwSOMXg6tVO6nk9jjWHQmmskDXRJNOqa\nUQ==\n=bX9r\n-----END PGP MESSAGE-----\n";
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CodeEditGpg/note.txt.gpg"), armored);
		CodeEditorActivity activity = openWithKey(file, "right-key");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null
				&& activity.currentEditor.layout.text != null && activity.currentEditor.layout.text.length() > 0);
		assertEquals("first line\nsecond line\n", String.valueOf(activity.currentEditor.layout.text));

		File binary = new File(VolumeRegistry.getExternalPath(), "CodeEditGpg/note.gpg");
		Files.write(binary.toPath(), Base64.getDecoder().decode("jA0EBwMCQ7d+GYiv2q9g0lAB/VL5Lh/1kfl31jwY/yuHEqjKL++jU4OXFLl0BOYBelPoaBh"
				+ "G9jqdpvgqC0Acgvjl88XoqrYxaUFhZ2JNkgEX0LWPwA2Gy99J9hnaIbk8Bg=="));
		CodeEditorActivity refused = openWithKey(binary, "wrong-key");
		FileJobs.until(200, refused::isFinishing);
		assertTrue(refused.isFinishing());
		assertEquals(LocaleHelper.getString(R.string.not_possible), ShadowToast.getTextOfLatestToast());
	}

	/** Views the file in the code editor and answers its key prompt with key. */
	private static CodeEditorActivity openWithKey(File file, String key) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, file, "application/pgp-encrypted");
		FileJobs.until(200, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.string.enter_key) != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.string.enter_key)).setText(key);
		ask.findViewById(R.id.ok).performClick();
		return activity;
	}
}

