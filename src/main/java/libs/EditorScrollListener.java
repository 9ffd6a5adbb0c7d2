/*
 * Reacts to scrolling of a MiEditor by stamping the invalidate time, cancelling the activity's
 * pending update and dropping cached line starts after vertical moves. It then either schedules a
 * save and refresh or redraws at once. When nothing is selected and fullView is off, it checks
 * whether the scroll reached the start or the end edge. If it did, it either shows a save prompt
 * when undo history exists, or sets the editor's offset and starts a load in a background thread.
 */
package libs;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

public final class EditorScrollListener implements Marker5 {
    public final TextEditorActivity activity;
    public final MiEditor editor;

    public EditorScrollListener(TextEditorActivity textEditorActivity, MiEditor miEditor) {
        this.activity = textEditorActivity;
        this.editor = miEditor;
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.editor.lastInvalidateTime = System.currentTimeMillis();
        this.activity.cancelUpdate();
        if (scrollY != oldScrollY) {
            this.editor.lineStarts = null;
        }
        // With no horizontal change the save and refresh are deferred; a horizontal change redraws
        // now with lastInvalidateTime cleared.
        if (oldScrollX == scrollX) {
            this.activity.scheduleSave(this.editor);
            this.activity.refreshLater(this.editor);
        } else {
            this.editor.lastInvalidateTime = 0;
            this.editor.invalidate();
        }
        if (!this.editor.hasSelection() && !this.editor.fullView) {
            ScrollInfo scrollInfo = this.editor.getScrollView().scrollInfo;
            // 1: reached the start, 2: reached the end
            int i6 = 0;
            // The horizontal edge test applies only with a usable scrollInfo and a horizontal
            // change; otherwise a vertical change is tested in the same way.
            if (scrollInfo != null && !scrollInfo.busy && scrollInfo.enabled && scrollX != oldScrollX) {
                if (this.editor.getScrollView().getHScrollX() == 0 && this.editor.offset > this.editor.base) {
                    // Example: offset 5000, base 2000 and buffer length 500 give
                    // 2500, which is clamped at 0.
                    this.activity.cachedLength = Math.max(0L, (this.editor.offset - this.editor.base) - this.editor.buffer.length);
                    i6 = 1;
                } else if (!this.editor.wrapEnabled && this.editor.getRight() == this.editor.getScrollView().getWidth() + this.editor.getScrollView().getHScrollX()) {
                    this.activity.cachedLength = this.editor.offset;
                    i6 = 2;
                }
            } else if (scrollY != oldScrollY) {
                if (this.editor.getScrollView().getScrollY() == 0 && this.editor.offset > this.editor.base) {
                    this.activity.cachedLength = Math.max(0L, (this.editor.offset - this.editor.base) - this.editor.buffer.length);
                    i6 = 1;
                } else if (!this.editor.wrapEnabled && this.editor.getBottom() == this.editor.getScrollView().getHeight() + this.editor.getScrollView().getScrollY()) {
                    this.activity.cachedLength = this.editor.offset;
                    i6 = 2;
                }
            }
            if (i6 == 0) {
                return;
            }
            // With unsaved edits the load waits behind a save prompt that gets cachedLength and
            // the edge code.
            if (this.editor.hasUndoHistory()) {
                this.activity.showSavePrompt(this.editor, false, this.activity.cachedLength, i6, R.string.save);
                return;
            }
            MiEditor miEditor = this.editor;
            // offset takes the new value before the background load starts.
            miEditor.offset = this.activity.cachedLength;
            new InterruptibleThread(new ActionTask4(this.activity, this.editor, i6, (byte) 6)).start();
        }
    }
}
