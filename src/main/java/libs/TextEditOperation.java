/*
 * Records one text edit: its kind, old and new text, start offset, and the cursor positions before
 * and after. mergeWith folds a later adjacent edit into this one, covering consecutive typing,
 * backspacing and changes to composing text. replaceRange removes a range from an EditableText,
 * inserts new text and moves the cursor.
 */
package libs;

import android.text.TextUtils;

public final class TextEditOperation {
    public final ViewOwner owner;
    public java.lang.String oldText;
    public java.lang.String newText;
    /**
     * 0 is insert, 1 is delete and 2 is replace, matching the labels toString prints.
     */
    public int type;
    public int start;
    public final int oldCursor;
    public int newCursor;
    public boolean isComposition;

    public TextEditOperation(EditorView editor, java.lang.String oldText, int start, java.lang.String newText, boolean isComposition) {
        this.owner = editor.owner;
        this.oldText = oldText;
        this.newText = newText;
        // Non-empty new text over empty old text is an insert, and empty new text over non-empty
        // old text is a delete; everything else is a replace, including the case where both are
        // empty.
        if (newText.length() <= 0 || this.oldText.length() != 0) {
            if (this.newText.length() != 0 || this.oldText.length() <= 0) {
                this.type = 2;
            } else {
                this.type = 1;
            }
        } else {
            this.type = 0;
        }
        this.start = start;
        // The before-cursor is the editor's selection start when the edit is constructed, not the
        // edit's start offset.
        this.oldCursor = editor.editor.getSelectionStart();
        this.newCursor = this.newText.length() + start;
        this.isComposition = isComposition;
    }

    public static void replaceRange(EditableText text, int start, int end, java.lang.String replacement, int insertAt, int cursor) {
        // The insert offset is checked against the text as it will be after the deletion. An
        // out-of-range request skips both the removal and the insertion but still moves the
        // cursor.
        if (start >= 0 && start <= end && end <= text.length() && insertAt <= (text.length() - (end - start))) {
            if (start != end) {
                text.replace(start, end, "", 0, 0);
                // Capacity is trimmed when a deletion leaves it more than twice the text length.
                if (text.capacity > text.length() * 2) {
                    text.trimToSize(text.length());
                }
            }
            if (replacement.length() != 0) {
                text.replace(insertAt, insertAt, replacement, 0, replacement.length());
            }
        }
        if (cursor >= 0 && cursor <= text.length()) {
            android.text.Selection.setSelection(text, cursor, cursor);
        }
    }

    public final int getNewEnd() {
        int i = this.start;
        return this.newText.length() + i;
    }

    public final int getOldEnd() {
        int i = this.start;
        return this.oldText.length() + i;
    }

    /**
     * this is the earlier edit and other is the later one. On true, this has absorbed other, so
     * other can be dropped; on false, nothing is changed.
     */
    public final boolean mergeWith(TextEditOperation other) {
        int i2 = this.type;
        if (i2 != 0) {
            if (i2 == 1) {
                // Backspacing: other deletes text that ends where this deletion began, so "c"
                // deleted at 2 followed by "b" deleted at 1 merges into "bc" at 1.
                if (other.type == 1 && this.start == other.getOldEnd()) {
                    this.start = other.start;
                    this.oldText = other.oldText + this.oldText;
                    this.newCursor = other.newCursor;
                    this.isComposition = other.isComposition;
                    return true;
                }
            } else if (i2 == 2) {
                // Typing right at the end of a replacement extends the replacement's new text.
                if (other.type == 0 && getNewEnd() == other.start) {
                    this.newText += other.newText;
                    this.newCursor = other.newCursor;
                    return true;
                }
                if (this.isComposition) {
                    // A deletion inside composing new text cuts that span out: "hello" at 5 with
                    // "ll" deleted at 7 leaves "heo".
                    if (other.type == 1 && this.start <= other.start && getNewEnd() >= other.getOldEnd()) {
                        this.newText = this.newText.substring(0, other.start - this.start).concat(this.newText.substring(other.getOldEnd() - this.start, this.newText.length()));
                        // A replacement whose new text was fully deleted becomes a deletion
                        if (StringUtils2.isEmpty(this.newText)) {
                            this.type = 1;
                        }
                        this.newCursor = other.newCursor;
                        this.isComposition = other.isComposition;
                        return true;
                    }
                    // A later replace of exactly the composing text takes over that replacement's
                    // new text.
                    if (other.type == 2 && this.start == other.start && TextUtils.equals(this.newText, other.oldText)) {
                        this.newText = other.newText;
                        this.newCursor = other.newCursor;
                        this.isComposition = other.isComposition;
                        return true;
                    }
                }
            }
        } else {
            int i4 = other.type;
            if (i4 == 0) {
                // Consecutive typing: "ab" at 0 followed by "c" at 2 becomes "abc" at 0.
                if (getNewEnd() == other.start) {
                    this.newText += other.newText;
                    this.newCursor = other.newCursor;
                    this.isComposition = other.isComposition;
                    return true;
                }
            } else if (this.isComposition && i4 == 2 && this.start <= other.start && getNewEnd() >= other.getOldEnd()) {
                // A replace inside composing inserted text is spliced in: "abc" at 0 with "b" at 1
                // replaced by "x" becomes "axc".
                this.newText = this.newText.substring(0, other.start - this.start) + other.newText + this.newText.substring(other.getOldEnd() - this.start, this.newText.length());
                this.newCursor = other.newCursor;
                this.isComposition = other.isComposition;
                return true;
            }
        }
        return false;
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder builder = new StringBuilder("[mType=");
        int i = this.type;
        java.lang.String suffix = i != 0 ? i != 1 ? i != 2 ? "" : "replace" : "delete" : "insert";
        // mFrozen is always printed as false.
        builder.append(suffix).append(", mOldText=").append(this.oldText).append(", mNewText=").append(this.newText).append(", mStart=").append(this.start).append(", mOldCursorPos=").append(this.oldCursor).append(", mNewCursorPos=").append(this.newCursor).append(", mFrozen=false, mIsComposition=").append(this.isComposition).append("]");
        return builder.toString();
    }
}
