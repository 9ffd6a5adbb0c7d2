/*
 * Runs one action on a text editor activity, chosen by the byte code given at construction. Codes
 * 0 and 2 call findAll with false and true. Code 1 saves the text and hands the result to a
 * UI-thread task. Code 3 calls updateReader and then posts a code-5 task. Code 4 flips wrapping,
 * code 5 refreshes the toolbar, and any other code focuses the editor and calls the keyboard
 * toggle with true.
 */
package libs;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

public final class EditorTask3 implements Runnable {
   public final byte code;
   public final MiEditor editor;
   public final TextEditorActivity activity;

   public EditorTask3(TextEditorActivity activity, MiEditor editor, byte code) {
      this.code = code;
      this.activity = activity;
      this.editor = editor;
   }

   public void run() {
      int code = this.code;
      MiEditor editor = this.editor;
      TextEditorActivity activity = this.activity;
      switch (code) {
         case 0: {
            int mode = TextEditorActivity.ZERO;
            activity.findAll(editor, false);
            return;
         }
         case 1: {
            int mode = TextEditorActivity.ZERO;
            try {
               // The save uses the editor's own charset and line-break type; a failure is logged
               // and shown as a toast instead of propagating.
               FileEntry7 file = activity.saveFile(editor, editor.getText().toString(), true, editor.charset, editor.lineBreakType, false);
               activity.runOnUiThread(new UiResultTask(activity, file, (byte)4));
            } catch (Throwable e) {
               AppLogger.errorTagged("TextEditorAct", StringUtils2.describeThrowable(e));
               ToastUtils.showToast(LocaleHelper.getString(R.string.failed));
            }
            return;
         }
         case 2: {
            int mode = TextEditorActivity.ZERO;
            activity.findAll(editor, true);
            return;
         }
         case 3: {
            int mode = TextEditorActivity.ZERO;
            activity.updateReader(editor, -1L, true);
            // Code 5 goes through the activity's handler, so the toolbar refresh runs in a later
            // message after the reader update.
            activity.uiHandler.post(new EditorTask3(activity, editor, (byte)5));
            return;
         }
         case 4: {
            int mode = TextEditorActivity.ZERO;
            MiEditor current = activity.currentEditor;
            // The wrap flag becomes the inverse of the current editor's flag, and the cached line
            // starts are cleared before the width is refitted.
            editor.wrapEnabled = !current.wrapEnabled;
            editor.lineStarts = null;
            activity.saveSettings(current, null);
            TextEditorActivity.fitEditorWidth(editor, true);
            return;
         }
         case 5: {
            int mode = TextEditorActivity.ZERO;
            // Nothing happens if another editor has become current by the time this runs.
            if (editor == activity.currentEditor) {
               activity.postDelayedMessage(400, 30, editor);
               activity.updateToolbar(editor);
            }
            return;
         }
         default: {
            int mode = TextEditorActivity.ZERO;
            if (!editor.isFocused()) {
               editor.requestFocus();
            }
            AppUtils2.toggleKeyboard(activity, editor, true);
            return;
         }
      }
   }
}
