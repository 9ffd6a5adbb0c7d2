/*
 * Holds either a gap buffer of ints or the selection state of a code editor, depending on which
 * constructor built it. In buffer mode the target is an int[2] holding the offset start and the
 * delta. set moves the gap to the position with moveGap, grows the array when the gap is empty,
 * and writes the value into the first gap slot. moveGap shifts values across the gap and rebases
 * them against the delta. In editor mode, onSelectionChanged caches the selection, places the
 * handles and stores a line range in Complete and the line fields, while clearHighlight and
 * applyPendingSelection reset or apply selection state; calling a method of the other mode fails
 * its cast with ClassCastException.
 */
package libs;

import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;

public final class Collapsible {

    /**
     * In buffer mode this is the array capacity; in editor mode onSelectionChanged reuses it for
     * the line number of the selection end.
     */
    public int feedMeasure;
    /**
     * Index where the gap begins in buffer mode; the start line number in editor mode.
     */
    public int gapStart;
    /**
     * Number of free slots in the gap in buffer mode; in editor mode, the text offset where the
     * end line starts.
     */
    public int gapLength;

    /** Either an int[2] of {offset start, offset delta} for the gap buffer, or the editor view. */
    public final Object target;
    /**
     * In buffer mode, the backing array with the gap; in editor mode, {startLine, endLine,
     * selectionStart, selectionEnd}, or null when the selection did not change.
     */
    public int[] Complete;

    /**
     * Starts empty with offset start 0 and delta 0; the array stays null until the first set grows
     * it.
     */
    public Collapsible() {
        this.target = new int[] { 0, 0 };
        feedMeasure = 0;
        gapStart = 0;
        gapLength = 0;
        Complete = null;
    }

    /**
     * Editor mode leaves the int fields at 0 and Complete null until onSelectionChanged fills
     * them.
     */
    public Collapsible(CodeEditorView editor) {
        target = editor;
    }

public void set(final int position, final int value) {
    final int[] offsets = (int[])this.target;
    // After this call gapStart equals position, so n below always resolves to position itself.
    this.moveGap(position);
    int gap = gapLength;
    if (gap == 0) {
        // The size requested is the current capacity plus one; DeviceInfo.arraySize decides the
        // real capacity, and capacity - feedMeasure becomes the new gap.
        final int capacity = DeviceInfo.arraySize(feedMeasure - gap + 1);
        final int[] complete = new int[capacity];
        final int gapStart = this.gapStart;
        // Number of elements after the gap; they go to the end of the new array, so the added room
        // opens up at gapStart. With feedMeasure 8 and gapStart 3, five elements land at capacity
        // - 5.
        final int selectHandle = this.feedMeasure - (gap + gapStart);
        final int[] keyboardExtraKeys = this.Complete;
        // On the first growth the array is null, so nothing is copied.
        if (keyboardExtraKeys != null) {
            System.arraycopy(keyboardExtraKeys, 0, complete, 0, gapStart);
            System.arraycopy(this.Complete, feedMeasure - selectHandle, complete, capacity - selectHandle, selectHandle);
        }
        final int currentIndex = offsets[0];
        // The offset start is a physical index, so when it lies in the moved tail it shifts by the
        // growth, and it is clamped so it never drops below gapStart.
        if (currentIndex >= gapStart) {
            offsets[0] = currentIndex + (capacity - feedMeasure);
            if (offsets[0] < gapStart) offsets[0] =gapStart;
        }
        gap = (gapLength += capacity - feedMeasure);
        feedMeasure = capacity;
        this.Complete = complete;
    }
    // Consumes one gap slot: the gap now starts one past position and shrinks by one.
    final int gapStart2 = ++gapStart;
    int n = (gapLength = gap - 1);
    if (position >= gapStart2) 
        n += position;
    else
        n = position;
    // Values at or after the offset start are stored relative to the delta
    final int stored;
    // With offsets {5, 10}, the value 13 written at index 7 is stored as 3, while at index 2 it is
    // stored as 13.
    if (n >= offsets[0]) stored = value - offsets[1];
    else {
        stored = value;
    }
    Complete[n] = stored;
}



    /**
     * Moves the gap so that it starts at the given position, shifting the stored values
     * and keeping them relative to the offset delta.
     */
    public void moveGap(final int position) {
        final int[] offsets = (int[])this.target;
        final int current = this.gapStart;
        if (position == current) return;
        // When the gap moves right, the elements from the old gap end up to position + gapLength
        // are copied down in ascending order, since each destination lies below its source.
        if (position > current) {
            final int source = this.gapStart + gapLength;
            final int count = position + gapLength - source;
            final int[] complete = this.Complete;
            int k = source;
            while (k < source + count) {
                final int dest = k - source + this.gapStart;
                int value = complete[k];
                int offsetStart = offsets[0];
                // Each value becomes absolute when its source slot is at or after the offset
                // start, then relative again if its new slot is. With offsets {5, 10}, a stored 3
                // moved from slot 8 to slot 4 becomes 13.
                if (k >= offsetStart) {
                    value += offsets[1];
                }
                if (dest >= offsetStart) {
                    value -= offsets[1];
                }
                complete[dest] = value;
                ++k;
            }
        }
        else {
            // When the gap moves left, the elements in [position, gapStart) move to just before
            // the gap end, copied from the highest index down so an overlapping destination never
            // overwrites an unread source. With gapStart 6, gapLength 3 and position 4, slot 5
            // goes to 8, then 4 to 7.
            final int count = current - position;
            final int[] complete2 = Complete;
            int gapEnd = gapLength + this.gapStart;
            int k = position + count - 1;
            while (k >= position) {
                final int dest = k - position + gapEnd - count;
                int value = complete2[k];
                int offsetStart = offsets[0];
                if (k >= offsetStart) {
                    value += offsets[1];
                }
                if (dest >= offsetStart) {
                    value -= offsets[1];
                }
                complete2[dest] = value;
                --k;
            }
        }
        this.gapStart = position;
    }
    
    /**
     * Remove highlight state.
     */
    public void clearHighlight() {
        final CodeEditorView editor = (CodeEditorView)this.target;
		final EditorLayout layout = editor.layout;
        layout.highlightY = -1f;
        layout.highlightLine = -1;
        editor.updatePadding();
        editor.editorView.invalidate();
        final EditorView view = editor.editorView;
        final Version2 selection = view.inputConnection.selection;
        // Setting the cached selection to -1 makes the next onSelectionChanged see any real
        // selection (offsets of 0 or more) as changed, so it redoes the handle and highlight work.
        selection.major = -1;
        selection.minor = -1;
        view.editor.setHighlightRect(false);
        view.requestLayout();
        view.invalidate();
    }
    
    /**
     * Handle selection start/end changes.
     *
     * @param tag Selection span tag (or null for regular cursor movement)
     */
    public void onSelectionChanged(final Object tag) {
        final CodeEditorView editor = (CodeEditorView)this.target;
		final EditorView cursorRect = editor.editorView;
        // With a span tag, only underline spans, and suggestion spans where the device supports
        // them, cause a redraw; other spans are ignored.
        if (tag != null) {
            if (!(tag instanceof UnderlineSpan) && (!DeviceInfo.hasSuggestionSpans() || !(tag instanceof SuggestionSpan))) {
                return;
            }
            editor.editorView.invalidate();
            return;
        }
        else {
            if (cursorRect.popup != null) {
                cursorRect.popup.dismiss();
            }
            if (editor.getText() == null) {
                return;
            }
            final SelectionHandles handles = cursorRect.selectionHandles;
            final EditorInputConnection inputConnection = cursorRect.inputConnection;
            final CodeEditorView mEditor = cursorRect.editor;
            final int selectionStart = mEditor.getSelectionStart();
            final int selectionEnd = mEditor.getSelectionEnd();
            int[] Complete = null;
            int[] lineRange;
            if (selectionStart >= 0 && selectionEnd >= 0) {
                final Version2 selection = inputConnection.selection;
                // Skips all handle and notification work when the selection matches the cached
                // one, unless a configuration change forces a refresh.
                if (selection.major != selectionStart || selection.minor != selectionEnd || cursorRect.configChanged) {
                    selection.major = selectionStart;
                    selection.minor = selectionEnd;
                    cursorRect.configChanged = false;
                    // Direction is judged against the previous end, which is updated right after.
                    cursorRect.movingForward = (selectionEnd > cursorRect.lastSelectionEnd);
                    cursorRect.lastSelectionEnd = selectionEnd;
                    final int startLine = mEditor.getLayout().getLineForOffset(selectionStart);
                    final float startX = mEditor.getLayout().getPrimaryHorizontal(startLine, selectionStart);
                    final float startY = mEditor.getLayout().getLineTop(startLine);
                    int endLine;
                    // A caret reuses the start line and coordinates as its end.
                    if (selectionStart != selectionEnd) {
                        endLine = mEditor.getLayout().getLineForOffset(selectionEnd);
                    }
                    else {
                        endLine = startLine;
                    }
                    float endX;
                    if (selectionStart != selectionEnd) {
                        endX = mEditor.getLayout().getPrimaryHorizontal(endLine, selectionEnd);
                    }
                    else {
                        endX = startX;
                    }
                    float endY;
                    if (selectionStart != selectionEnd) {
                        endY = mEditor.getLayout().getLineTop(endLine);
                    }
                    else {
                        endY = startY;
                    }
                    if (selectionEnd > selectionStart) {
                        final float scrollX = cursorRect.scrollX;
                        final float scrollY = cursorRect.scrollY;
                        // Handle positions are layout coordinates plus the view's scroll; handle 1
                        // gets the start and handle 3 the end, while the insertion handle shows
                        // only when handle 2 is active.
                        handles.setHandlePosition(scrollX + startX, scrollY + startY, 1);
                        handles.setHandlePosition(scrollX + endX, scrollY + endY, 3);
                        cursorRect.requestFocus();
                    }
                    else {
                        cursorRect.touchPoint.set(cursorRect.scrollX + endX, cursorRect.scrollY + endY);
                        cursorRect.dragSelector.setActive(false);
                    }
                    cursorRect.setInsertionVisible(handles.activeHandle == 2);
                    cursorRect.scheduleBlink();
                    cursorRect.updateGestureExclusion();
                    inputConnection.notifySelectionUpdate();
                    if (selectionEnd > selectionStart) {
                        cursorRect.postLongPressCheck(startX, startY);
                    }
                    lineRange = new int[] { startLine, endLine, selectionStart, selectionEnd };
                }
                else {
                    lineRange = null;
                }
            }
            else {
                lineRange = null;
            }
            // The range, or null when nothing changed, overwrites Complete, so in editor mode that
            // field reflects only the last call.
            Complete = (this.Complete = lineRange);
            editor.updateVisibleLines();
            if (Complete != null) {
                editor.setHighlightRect(Complete[3] > Complete[2]);
                if (editor.infoListener != null) {
                    // The line fields are recomputed only when a listener wants them; an end line
                    // number of 0 or below skips the update.
                    this.feedMeasure = editor.layout.getLineNumber(this.Complete[1]);
                    if (this.feedMeasure > 0) {
                        this.gapStart = editor.layout.getLineNumber(this.Complete[0]);
                        this.gapLength = editor.getText().getLineStart(this.feedMeasure);
                        final Marker positionMarker = editor.infoListener;
                        final int feedMeasure = this.feedMeasure;
                        // The column passed on is max - lineStart + 1: an end offset of 25 on a
                        // line starting at 20 gives 6.
                        final int max = Math.max(this.Complete[3], this.Complete[2]);
                        final int gapLength = this.gapLength;
                        int capacity;
                        if (this.Complete[3] > this.Complete[2]) {
                            capacity = this.feedMeasure - this.gapStart + 1;
                        }
                        else {
                            capacity = 0;
                        }
                        ((MultiCallback) positionMarker).scheduleUpdate(feedMeasure, max - gapLength + 1,
                        Math.max(0, this.Complete[3] - this.Complete[2]),
                        capacity, editor.getLineCount(),
                        Math.max(this.Complete[2], this.Complete[3]),
                        editor.getTextLength());
                    }
                }
            }
            return;
        }
    }
    
    /**
     * Apply the pending selection.
     */
    public void applyPendingSelection() {
        final CodeEditorView editor = (CodeEditorView)this.target;
		editor.updatePadding();
        editor.updateVisibleLines();
        // Integer.MAX_VALUE asks for the end of the text, so a length of 120 selects 120; a
        // negative value is clamped to 0 below.
        if (editor.props.pendingSelection == Integer.MAX_VALUE) {
            editor.props.pendingSelection = editor.getTextLength();
        }
        editor.setSelectionAndInvalidate(Math.max(0, editor.props.pendingSelection));
        // Reset to -1 after use; a repeated call before a new request would therefore select
        // offset 0.
        editor.props.pendingSelection = -1;
        // Flags the view so its next pass treats the selection as changed.
        editor.editorView.selectionChanged = true;
    }

}
