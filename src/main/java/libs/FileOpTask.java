package libs;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

/**
 * The text editor's file operation, run by TextEditorActivity.runFileOperation on the TaskRunner
 * worker while the activity is busy. Operation 3 is the go-to: the window is reloaded in load mode
 * 3 at the target the go-to dialog stored (a character offset, or a line that seekLine finds).
 * Any other operation is a save: the editor's text, taken when the task is made on the UI thread,
 * is written into its file; in windowed mode the window is then reloaded in that load mode (0
 * reloads nothing). closeAfter closes the tab once the save is done. The UI half runs as this
 * Runnable: the undo history is marked saved and the buttons follow it.
 */
public final class FileOpTask implements ResultListener, Runnable {
    public final TextEditorActivity activity;
    public final MiEditor editor;
    public final boolean closeAfter;
    public final int operation;
    public final String text;
    public FileEntry7 saved;
    public boolean failed;

    public FileOpTask(TextEditorActivity activity, MiEditor editor, boolean closeAfter, int operation) {
        this.activity = activity;
        this.editor = editor;
        this.closeAfter = closeAfter;
        this.operation = operation;
        this.text = operation == 3 ? null : editor.getText().toString();
    }

    @Override
    public void onResult(ByteProgressListener listener) {
        try {
            if (operation != 3) {
                saved = activity.saveFile(editor, text, false, editor.charset, editor.lineBreakType, false);
            }
            // updateReader does nothing while the activity is busy, so the reload comes after.
            activity.busy = false;
            if (operation == 3 && editor.pendingLine >= 0) {
                seekLine();
            }
            if (operation == 3 || operation != 0 && !editor.fullView && !closeAfter) {
                editor.busy = false;
                activity.loadChunk(operation, editor, true);
            }
        } catch (Throwable e) {
            failed = true;
            AppLogger.errorThrowable("TextEditorAct", e);
        } finally {
            activity.busy = false;
        }
        activity.runOnUiThread(this);
    }

    /**
     * Go to a line (pendingLine, zero-based): reads the file from its start to that line and sets
     * the window and caret as go to a character does, resultOffset on the line's start and offset
     * 1.3 buffers before it. A line past the end lands on the start of the last line.
     */
    public void seekLine() throws java.io.IOException {
        editor.offset = 0L;
        activity.updateReader(editor, -1L, true);
        final EditorReader reader = editor.reader;
        final char[] buf = editor.buffer;
        long lineStart = 0L;
        int line = 0;
        int read;
        while (line < editor.pendingLine && (read = reader.readCounted(buf, buf.length)) > 0) {
            for (int i = 0; i < read && line < editor.pendingLine; i++) {
                if (buf[i] == '\n') {
                    line++;
                    lineStart = reader.charCount - read + i + 1;
                }
            }
        }
        editor.pendingLine = -1;
        editor.resultOffset = lineStart;
        editor.offset = Math.max(lineStart - (long) (int) (buf.length * 1.3d), 0L);
    }

    @Override
    public void run() {
        if (operation != 3) {
            if (failed) {
                ToastUtils.show(activity, LocaleHelper.getString(R.string.failed), 0, false);
            } else {
                PathWriter history = editor.undoHistory;
                if (history != null) {
                    history.position = history.limit;
                }
                DeviceInfo.added(saved);
                ToastUtils.show(activity, LocaleHelper.getString(R.string.done), 0, false);
                if (closeAfter) {
                    activity.closeTab(editor.getScrollView());
                    return;
                }
            }
        }
        activity.updateButtons(editor);
    }
}
