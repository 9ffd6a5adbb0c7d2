/*
 * Runs one of two popup dismiss actions chosen by the kind byte: kind 0 resets an editor's
 * highlighted selection, and every other kind tidies a list popup and forwards the dismiss to its
 * callback.
 */
package libs;

import android.widget.ImageView;
import android.widget.PopupWindow;

public final class PopupDismissHandler implements PopupWindow.OnDismissListener {
   public final byte kind;
   public final java.lang.Object target;

   public PopupDismissHandler(java.lang.Object target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onDismiss() {
      byte kind = this.kind;
      java.lang.Object target = this.target;
      switch (kind) {
         case 0:
            EditorView editor = (EditorView)target;
            CodeEditorView textArea = editor.editor;
            // When blinking was paused the selection is left as it is; either way the paused flag
            // is cleared below.
            if (!editor.blinkPaused && textArea.getText() != null) {
               Version2 selection = editor.inputConnection.selection;
               // Both ends set to -1 to mark that no selection range remains.
               selection.major = -1;
               selection.minor = -1;
               textArea.setHighlightRect(false);
               editor.invalidate();
            }

            editor.blinkPaused = false;
            break;
         default:
            ListPopup listPopup = (ListPopup)target;
            android.view.View anchor = listPopup.popup.anchorView;
            // Only an ImageView anchor has its selected state cleared.
            if (anchor instanceof ImageView) {
               anchor.setSelected(false);
            }

            DismissCallback callback = listPopup.onDismissListener;
            // The callback is optional; a null one is skipped.
            if (callback != null) {
               callback.onDismiss();
            }
      }

   }
}
