/*
 * Connects the soft keyboard to a code editor. Text and extraction queries read the editor's
 * buffer through textView, while cursor-relative queries use the offsets held in the selection
 * field rather than the editor's own selection. batchEditDepth counts nested batch edits: while it
 * is above zero no selection update is sent to the InputMethodManager, and only its return to zero
 * clears the undo filter's merge flags. After closeConnection the depth is -1, so later begin and
 * end pairs no longer hit exactly 1 or 0.
 */
package libs;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.MetaKeyKeyListener;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.SurroundingText;

public final class EditorInputConnection extends BaseInputConnection {
    public final EditorView hostView;
    public final UndoInputFilter inputState;
    public final CodeEditorView textView;
    /**
     * Nesting depth of batch edits: 0 when idle, positive inside an edit, -1 once the connection
     * is closed.
     */
    public int batchEditDepth;
    public final InputMethodManager inputMethodManager;

    /**
     * Offsets read by the cursor queries; major and minor may be in either order, and each query
     * orders them itself.
     */
    public final Version2 selection = new Version2();

    public EditorInputConnection(EditorView host, Context context, CodeEditorView editor) {
        // Passing true tells BaseInputConnection to treat this as a full editor working on the
        // editable from getEditable.
        super(host, true);
        hostView = host;
        // The batch edit methods below toggle this filter's merge and pending flags.
        inputState = new UndoInputFilter(host);
        textView = editor;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public final boolean fillExtractedText(ExtractedText et) {
        final CodeEditorView ce = textView;
        final TextBuffer buffer = ce.getText();
        if (buffer == null) {
            return false;
        }
        final int bufferContentLength = buffer.length();

        // Reports the whole buffer rather than a partial change, so a 5000-character buffer is
        // copied in full on every call.
        et.partialEndOffset = -1;
        et.partialStartOffset = -1;
        et.text = TextUtils.substring(buffer, 0, bufferContentLength);
        et.flags = 0;
        if (MetaKeyKeyListener.getMetaState(ce.getText(), MetaKeyKeyListener.META_SELECTING) != 0) {
            et.flags |= ExtractedText.FLAG_SELECTING;
        }
        et.startOffset = 0;
        // Uses the editor's own selection, unlike the cursor queries, which read the selection
        // field.
        et.selectionStart = ce.getSelectionStart();
        et.selectionEnd = ce.getSelectionEnd();

        return true;
    }

    public final void hideSoftInput() {
        final InputMethodManager imm = inputMethodManager;
        if (imm != null) {
            final View v = hostView;
            if (imm.isActive(v)) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @Override
    public final boolean beginBatchEdit() {
        // Only the outermost begin, depth 0 to 1, enables merging, so nested batches continue the
        // same undo merge.
        if (++batchEditDepth == 1) {
            inputState.mergeAllowed = true;
        }
        return true;
    }

    public final void showSoftInput() {
        final EditorView v = hostView;
        if (!v.softInputEnabled) {
            return;
        }
        final InputMethodManager imm = inputMethodManager;
        if (imm != null) {
            // viewClicked is sent only where DeviceInfo reports support and no skip.
            if (DeviceInfo.supportsViewClicked() && !DeviceInfo.skipsViewClicked()) {
                imm.viewClicked(v);
            }
            imm.showSoftInput(v, 0);
        }
    }

    @Override
    public final boolean clearMetaKeyStates(int states) {
        final CodeEditorView ce = textView;
        if (ce.getText() == null) {
            return false;
        }
        final EditorView v = hostView;
        final MetaKeyKeyListener m = v.keyListener;
        if (m != null) {
            // Errors from the key listener are swallowed, and the method still reports success.
            try {
                m.clearMetaKeyState(v, ce.getText(), states);
            } catch (Throwable e) {
            }
        }
        return true;
    }

    @Override
    public final void closeConnection() {
        // The base close runs only where DeviceInfo allows it, while the local batch depth is
        // unwound in every case.
        if (DeviceInfo.supportsCloseConnection()) {
            super.closeConnection();
        }
        synchronized (this) {
            // Ends each open batch so the final end clears the undo flags and sends a selection
            // update, then pins the depth at -1.
            while (batchEditDepth > 0) {
                endBatchEdit();
            }
            batchEditDepth = -1;
        }
    }

    @Override
    public final boolean commitCompletion(CompletionInfo text) {
        // Inserts no completion text; the bracket only runs the getClass call and, at depth 0,
        // triggers a selection update.
        beginBatchEdit();
        textView.getClass();
        endBatchEdit();
        return true;
    }

    public final void notifySelectionUpdate() {
        final InputMethodManager imm = inputMethodManager;
        if (imm != null) {
            final CodeEditorView ce = textView;
            if (ce.getText() == null) {
                return;
            }
            // Do not update selection while in batch edit
            if (batchEditDepth > 0) {
                return;
            }
            final int composingSpanStart = BaseInputConnection.getComposingSpanStart(ce.getText());
            final int composingSpanEnd = BaseInputConnection.getComposingSpanEnd(ce.getText());
            final Version2 sel = selection;
            imm.updateSelection(hostView, sel.major, sel.minor, composingSpanStart, composingSpanEnd);
        }
    }

    @Override
    public final boolean endBatchEdit() {
        batchEditDepth--;
        // Depth at or below zero sends a selection update, including negative depths after close;
        // only exactly zero clears the merge and pending undo flags.
        if (batchEditDepth <= 0) {
            notifySelectionUpdate();
        }
        if (batchEditDepth == 0) {
            inputState.mergeAllowed = false;
            inputState.pendingUndo = false;
        }
        return true;
    }

    @Override
    public final int getCursorCapsMode(int reqModes) {
        final Editable content = textView.getText();
        if (content == null) {
            return 0;
        }
        int a = 0;
        final Version2 sel = selection;
        final int b = sel.major, c = sel.minor;
        // Caps mode is asked at the start of the selection, e.g. a selection of (10, 4) uses
        // offset 4.
        final int off = b > c ? c : b;
        a = TextUtils.getCapsMode(content, off, reqModes);
        return a;
    }

    @Override
    public final Editable getEditable() {
        return textView.getText();
    }

    @Override
    public final ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        ExtractedText result = null;
        if (textView.getText() != null) {
            try {
                result = new ExtractedText();
                if (!fillExtractedText(result)) {
                    result = null;
                }
            } catch (Throwable e) {
                AppLogger.errorTagged("EXTRACT_TXT", StringUtils2.describeError(e));
                result = null;
            }
        }
        return result;
    }

    @Override
    public final CharSequence getSelectedText(int flags) {
        final Editable content = textView.getText();
        if (content == null) {
            return null;
        }
        int a = 0;
        int b = 0;
        final Version2 sel = selection;
        a = sel.major;
        b = sel.minor;

        // Orders the pair so (8, 3) returns the text from 3 to 8; an empty or negative selection
        // returns null.
        if (a > b) {
            int tmp = a;
            a = b;
            b = tmp;
        }
        if (a != b && a >= 0) {
            return TextUtils.substring(content, a, b);
        } else {
            return null;
        }
    }

    @Override
    public final SurroundingText getSurroundingText(int beforeLength, int afterLength, int flags) {
        // On supported devices the result is built from the three cursor queries, and null from
        // either side query gives null.
        if (DeviceInfo.supportsSurroundingText()) {
            if (beforeLength < 0 || afterLength < 0) {
                ErrorThrower.throwIllegalArgument();
                return null;
            } else {
                textView.getText();
                final CharSequence before = getTextBeforeCursor(beforeLength, flags);
                if (before == null) {
                    return null;
                } else {
                    final CharSequence after = getTextAfterCursor(afterLength, flags);
                    if (after == null) {
                        return null;
                    } else {
                        CharSequence selected = getSelectedText(flags);
                        if (selected == null) {
                            selected = "";
                        }
                        final CharSequence text = TextUtils.concat(before, selected, after);
                        final int surroundB = before.length();
                        // The selection ends up right after the before text, e.g. 20 characters
                        // before and a 5-character selection give 20 and 25.
                        final int selectionB = before.length() + selected.length();
                        return new SurroundingText(text, surroundB, selectionB, -1);
                    }
                }
            }
        } else {
            return super.getSurroundingText(beforeLength, afterLength, flags);
        }
    }

    @Override
    public final CharSequence getTextAfterCursor(int n, int flags) {
        final TextBuffer content = textView.getText();
        if (content == null) {
            return null;
        }
        int crsr = 0;
        final Version2 sel = selection;
        final int b = sel.major, c = sel.minor;
        // Reads from the later selection end, clamped to 0, and shortens n at the buffer's end,
        // e.g. cursor 95 in a 100-character buffer with n 10 returns 5 characters.
        crsr = b > c ? b : c;
        crsr = crsr < 0 ? 0 : crsr;
        final int l = crsr + n > content.length() ? content.length() - crsr : n;
        return TextUtils.substring(content, crsr, crsr + l);
    }

    @Override
    public final CharSequence getTextBeforeCursor(int n, int flags) {
        final Editable content = textView.getText();
        if (content == null) {
            return null;
        }
        int crsr = 0;
        final Version2 sel = selection;
        final int b = sel.major, c = sel.minor;
        // Reads up to the earlier selection end; at 0 or below it returns an empty string, and n
        // is capped so cursor 3 with n 10 returns the first 3 characters.
        crsr = b > c ? c : b;
        if (crsr <= 0) {
            return "";
        }
        if (n > crsr) {
            n = crsr;
        }
        return TextUtils.substring(content, crsr - n, crsr);
    }
}
