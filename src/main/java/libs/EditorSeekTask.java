package libs;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

/**
 * The text editor's load-bar reload of a windowed file, run on a worker thread once SeekBarListener
 * saw the bar released (kind 1, the only kind it posts): the reader is reopened at the file start,
 * skipped one buffer at a time until the bytes read reach the target, and the window is loaded
 * from there (loadChunk mode 2) and handed to the editor.
 */
public final class EditorSeekTask implements Runnable {
    public final SeekBarListener listener;
    public final MiEditor editor;
    public final long target;
    public final byte kind;

    public EditorSeekTask(SeekBarListener listener, MiEditor editor, long target, byte kind) {
        this.listener = listener;
        this.editor = editor;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final TextEditorActivity activity = (TextEditorActivity) listener.activity;
        final MiEditor editor = this.editor;
        try {
            // Offset 0 with -1 reopens the reader and skips nothing.
            editor.offset = 0L;
            activity.updateReader(editor, -1L, true);
            final EditorReader reader = editor.reader;
            // loadedBytes counts the bytes the reader has taken from the file; a short skip means
            // the end of the file.
            while (editor.loadedBytes < target && !Thread.currentThread().isInterrupted()) {
                if (reader.skipChars(editor.buffer.length, editor.buffer.length) < editor.buffer.length) {
                    break;
                }
            }
            editor.offset = reader.charCount;
            editor.endReached = false;
            // A finished load leaves busy set, so it is cleared as FileOpTask does.
            editor.busy = false;
            activity.loadChunk(2, editor, true);
        } catch (Throwable t) {
            AppLogger.errorWithThrowable("TextEditorAct", "SEEK", t);
            ToastUtils.showMessage(R.string.not_possible);
        }
    }
}
