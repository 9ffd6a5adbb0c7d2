package libs;

import android.view.View;

import com.fenbemex.activities.CodeEditorActivity;

import java.util.ArrayList;

/**
 * The code editor's charset list: the picked charset ("Auto" = detect it) is saved as the editor's
 * encoding setting and the file is read again with it. The list stays open, so another charset can
 * be tried on the same text.
 */
public final class CharsetSelectListener extends AbstractBase {
    public final CodeEditorActivity activity;
    public final ArrayList items;
    public final CodeEditorView editor;
    public final byte kind;

    public CharsetSelectListener(CodeEditorActivity activity, ArrayList items, CodeEditorView editor, byte kind) {
        this.activity = activity;
        this.items = items;
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(View view, int position) {
        CharsetEntry picked = (CharsetEntry) ((ListEntry) items.get(position)).getDataAt(0);
        if (editor == null || editor.busy) {
            return;
        }
        // An empty name is the stored form of "Auto".
        activity.saveSettings(editor, picked.charset == null ? "" : picked.charset);
        // detectCharset samples the file when the pick is Auto, so it runs off the UI thread; the
        // text is then loaded again with the new charset.
        new InterruptibleThread(() -> {
            activity.detectCharset(editor);
            activity.runOnUiThread(() -> activity.startLoading(editor));
        }).start();
    }
}
