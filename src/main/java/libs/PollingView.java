/*
 * Handles touches on the code editor's extra key bar. The shift, ctrl and alt keys act on both
 * press and release: each sets its flag, sends a key event through handleKey and adjusts the key
 * bar scroller's intercep field. Any other key becomes repeatView and fires through
 * repeatRunnable, which is posted on the main handler with a 400 ms delay and also run directly on
 * release. handleKey turns each key label into a sendKeyEvent call that carries the current
 * modifier flags, inserts bracket and quote pairs with the cursor between them, and types any
 * other label as text.
 */
package libs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.beta.R;

public final class PollingView implements View.OnTouchListener {
    /**
     * Modifier flags, set while the matching key is held and passed with every key event that
     * handleKey sends.
     */
    public boolean shiftDown = false;
    public boolean ctrlDown = false;
    public boolean altDown = false;
    public final CodeEditorActivity editor;
    public final Handler handler;
    // Key action, posted with a delay while a key is held
    public final ActionRunnable6 repeatRunnable;
    /**
     * The key whose press started the pending delayed run, or null. While it is set, presses on
     * other non-modifier keys are not consumed.
     */
    public View repeatView;

    public PollingView(CodeEditorActivity editor) {
        this.editor = editor;
        handler = AppUtils4.mainHandler();
        repeatRunnable = new ActionRunnable6(this, (byte) (3));
    }

    /**
     * Reads the touched key's label and acts on currentEditor. It returns false when there is no
     * editor, or when text must be inserted but the editor is not editable; otherwise it returns
     * the result of sendKeyEvent or of the insertion.
     */
    public final boolean handleKey(TextView source) {
        if ((source != null) && (editor.currentEditor != null)) {
            CharSequence keyChars = source.getText();
            final CodeEditorView edit = editor.currentEditor;
            String keyText = keyChars + "";
            switch (keyText) {
                case "pgup": {
                    return edit.sendKeyEvent(0x0000005c, 0, shiftDown, ctrlDown, altDown);
                }
                case "pgdn": {
                    return edit.sendKeyEvent(0x0000005d, 0, shiftDown, ctrlDown, altDown);
                }
                case "ctrl": {
                    // A modifier label sends its code with 0 as the second argument while its flag
                    // is set and 1 once the flag is cleared; onTouch sets the flag before calling
                    // here, so a press sends 0 and a release sends 1.
                    return edit.sendKeyEvent(113, ctrlDown ? 0 : 1, shiftDown, ctrlDown, altDown);
                }
                case "alt": {
                    return edit.sendKeyEvent(57, altDown ? 0 : 1, shiftDown, ctrlDown, altDown);
                }
                case "\u2b06": {
                    return edit.sendKeyEvent(59, shiftDown ? 0 : 1, shiftDown, ctrlDown, altDown);
                }
                case "\u21a0": {
                    return edit.sendKeyEvent(61, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u23b5": {
                    return edit.sendKeyEvent(62, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u219e": {
                    // Sends the same code as the label two cases above, but with shift forced on
                    // whatever shiftDown holds.
                    return edit.sendKeyEvent(61, 0, true, ctrlDown, altDown);
                }
                case "\u21b2": {
                    return edit.sendKeyEvent(66, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u25c1": {
                    return edit.sendKeyEvent(21, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u25b3": {
                    return edit.sendKeyEvent(19, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u25bd": {
                    return edit.sendKeyEvent(20, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u25b7": {
                    return edit.sendKeyEvent(22, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u21e4": {
                    return edit.sendKeyEvent(122, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u21e5": {
                    return edit.sendKeyEvent(123, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u2326": {
                    return edit.sendKeyEvent(112, 0, shiftDown, ctrlDown, altDown);
                }
                case "\u232b": {
                    return edit.sendKeyEvent(67, 0, shiftDown, ctrlDown, altDown);
                }
                case "()":
                case "<>":
                case "[]":
                case "{}":
                case "''":
                case "\"\"": {
                    // Insert the pair and put the cursor between its characters
                    CodeEditorView pairEditor = editor.currentEditor;
                    boolean handled = false;
                    if (pairEditor != null && pairEditor.props.editable) {
                        if (pairEditor.getText() != null && pairEditor.props.editable) {
                            pairEditor.getText().replace(pairEditor.getSelectionStart(), pairEditor.getSelectionEnd(), keyText);
                        }
                        handled = true;
                    }
                    if (handled) {
                        // The two-character replace leaves the cursor after the pair, so stepping
                        // back one lands between them; e.g. if the cursor ends at 7 after
                        // inserting () at 5, it moves to 6.
                        edit.setSelectionAndInvalidate(edit.getSelectionEnd() - 1);
                    }
                    return handled;
                }
                default: {
                    // Any other label, such as a single symbol key, is typed literally over the
                    // current selection.
                    CodeEditorView textEditor = editor.currentEditor;
                    if (textEditor != null && textEditor.props.editable) {
                        if (textEditor.getText() != null && textEditor.props.editable) {
                            textEditor.getText().replace(textEditor.getSelectionStart(), textEditor.getSelectionEnd(), keyText);
                        }
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(final View pollView, MotionEvent event) {
        // Returns true for events it consumed; a second non-modifier key pressed while one is
        // pending falls through to false.
        int action = event.getActionMasked();
        switch (action) {
            // Action 0 is the down action, 1 up and 3 cancel, as MotionEvent defines them.
            case 0: {
                if (pollView.getId() == R.id.ch_shift) {
                    pollView.setPressed(true);
                    shiftDown = true;
                    handleKey((TextView) pollView);
                    ViewUtils.vibrate(20);
                    // intercep is raised on each modifier press and lowered on that key's up or
                    // cancel below, so every press must be paired with a release for the value to
                    // return to where it started.
                    editor.keyBarScroll.intercep++;
                    return true;
                } else if (pollView.getId() == R.id.ch_ctrl) {
                    pollView.setPressed(true);
                    ctrlDown = true;
                    handleKey((TextView) pollView);
                    ViewUtils.vibrate(20);
                    editor.keyBarScroll.intercep++;
                    return true;
                } else if (pollView.getId() == R.id.ch_alt) {
                    pollView.setPressed(true);
                    altDown = true;
                    handleKey((TextView) pollView);
                    ViewUtils.vibrate(20);
                    editor.keyBarScroll.intercep++;
                    return true;
                } else if (repeatView == null) {
                    pollView.setPressed(true);
                    // Any earlier post is removed first so that only one delayed run is queued;
                    // after 400 ms the runnable fires while the key is still held.
                    handler.removeCallbacks(repeatRunnable);
                    handler.postDelayed(repeatRunnable, 400L);
                    repeatView = pollView;
                    return true;
                }
                break;
            }
            case 1:
            case 3: {
                if (pollView.getId() == R.id.ch_shift) {
                    pollView.setPressed(false);
                    shiftDown = false;
                    handleKey((TextView) pollView);
                    editor.keyBarScroll.intercep--;
                    return true;
                } else if (pollView.getId() == R.id.ch_ctrl) {
                    pollView.setPressed(false);
                    ctrlDown = false;
                    handleKey((TextView) pollView);
                    editor.keyBarScroll.intercep--;
                    return true;
                } else if (pollView.getId() == R.id.ch_alt) {
                    pollView.setPressed(false);
                    altDown = false;
                    handleKey((TextView) pollView);
                    editor.keyBarScroll.intercep--;
                    return true;
                } else if (repeatView != null) {
                    handler.removeCallbacks(repeatRunnable);
                    // Only a real lift runs the key action at once, so a tap released before the
                    // delay still acts; a cancel just drops the pending post.
                    if (event.getAction() == 1) {
                        repeatRunnable.run();
                    }
                    pollView.setPressed(false);
                    repeatView = null;
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
