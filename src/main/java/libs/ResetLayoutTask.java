package libs;

/**
 * Posted to the editor's handler when a background reflow of an EditorLayout ends (TaskRunnable2):
 * kind 1 lets the layout draw its rows again and has the editor view measure and draw the new
 * line breaks.
 */
public final class ResetLayoutTask implements Runnable {
    public final EditorLayout layout;
    public final byte kind;

    public ResetLayoutTask(EditorLayout layout, byte kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final void run() {
        layout.detached = false;
        EditorView view = layout.view;
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }
}
