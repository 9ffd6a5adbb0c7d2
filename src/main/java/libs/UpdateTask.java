package libs;

import com.fenbemex.activities.CodeEditorActivity;

import java.util.Locale;

/**
 * Shows the code editor's caret and selection numbers in its details bar; MultiCallback kind 4
 * sets them and posts this with a short delay, so a burst of changes writes the bar once. left
 * and top are the caret's line and column, width the line count, height and right the selection's
 * start and end, bottom the selected characters and margin the text's length.
 */
public final class UpdateTask implements Runnable {
    public final CodeEditorActivity owner;
    public int left;
    public int top;
    public int width;
    public int height;
    public int right;
    public int bottom;
    public int margin;

    public UpdateTask(CodeEditorActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.detailsView != null) {
            owner.detailsView.setText(String.format(Locale.ROOT, "\u25b2Ln %d:%d|%d Sel %d:%d Ch %d|%d",
                    left, top, width, height, right, bottom, margin));
        }
        if (owner.currentEditor != null) {
            owner.updateButtons(owner.currentEditor);
        }
    }
}
