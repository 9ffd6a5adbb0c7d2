package libs;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports a finished save on the UI thread. For the SQLite editor (DispatchRunnable3 kind 7) the
 * result flag goes to onImportFinished, with flag closing the screen after a success. For the code
 * editor (ActionCallback3 kind 0) the saved file becomes the editor's file, the save button comes
 * back, and flag closes the editor (the "save before closing" answer).
 */
public final class SaveResultTask implements Runnable {
    public final Object activity;
    public final CodeEditorView editor;
    public final AtomicBoolean result;
    public final FileEntry7 uploaded;
    public final FileEntry7 saved;
    public final boolean flag;
    public final byte kind;

    public SaveResultTask(SQLiteEditorActivity activity, AtomicBoolean result, boolean flag, byte kind) {
        this.activity = activity;
        this.editor = null;
        this.result = result;
        this.uploaded = null;
        this.saved = null;
        this.flag = flag;
        this.kind = kind;
    }

    public SaveResultTask(CodeEditorActivity activity, CodeEditorView editor, FileEntry7 uploaded, FileEntry7 saved, boolean flag, byte kind) {
        this.activity = activity;
        this.editor = editor;
        this.result = null;
        this.uploaded = uploaded;
        this.saved = saved;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity instanceof SQLiteEditorActivity) {
            // A missing result (the logging itself failed) counts as a failure.
            ((SQLiteEditorActivity) activity).onImportFinished(result != null ? result : new AtomicBoolean(false), flag);
            return;
        }
        CodeEditorActivity codeActivity = (CodeEditorActivity) activity;
        FileEntry7 file = uploaded != null ? uploaded : saved;
        // A save made while a selection is active only wrote a temp file: the editor keeps its file.
        if (file != null && !editor.selectionActive) {
            editor.modified = false;
            CodeEditorActivity.updateFileState(editor, file, codeActivity.getIntent());
            ToastUtils.show(codeActivity, R.string.done, 0, false);
        }
        new CodeEditorTask(codeActivity, (byte) 4).run();
        if (flag) {
            codeActivity.closeEditor(editor);
        } else {
            codeActivity.updateButtons(editor);
        }
    }
}
