/*
 * Carries out one editor UI action, chosen by the byte given at construction: reloading the
 * current editor, showing a not-exists or failure toast, laying out the tab pager again, or
 * refitting the editor width. Action 3 queues action 4 on the editor when wrapping is on.
 */
package libs;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

public final class EditorTask2 implements Runnable {

    public final TextEditorActivity activity;
    public final byte action;

    public EditorTask2(TextEditorActivity textEditorActivity, byte action) {
        this.action = action;
        activity = textEditorActivity;
    }

    @Override
    public final void run() {
        int mode = action;
        TextEditorActivity activity = this.activity;
        int zero = TextEditorActivity.ZERO;
        switch (mode) {
            case 0:
                activity.updateReader(activity.currentEditor, -1L, true);
                return;
            case 1:
            case 2:
                ToastUtils.cancel();
                ToastUtils.show(activity, R.string.not_exists, 0, false);
                return;
            case 3:
                try {
                    TextEditorPagerAdapter pagerAdapter = activity.getTabAdapter();
                    boolean twoColumns;
                    // Two columns only when the activity is multi-pane and holds more than one
                    // page; notifyDataSetChanged runs only when the count changes.
                    if (!pagerAdapter.activity.multiPane || pagerAdapter.pages.size() <= 1) {
                        twoColumns = false;
                    } else {
                        twoColumns = true;
                    }
                    int columns = twoColumns ? 2 : 1;
                    if (columns != pagerAdapter.columns) {
                        pagerAdapter.columns = columns;
                        pagerAdapter.notifyDataSetChanged();
                    }
                    activity.getWindow().clearFlags(16);
                } catch (Throwable th) {
                    // A failure in the pager update is only logged under TextEditorAct, and the
                    // wrap check below still runs.
                    AppLogger.errorFormat("TextEditorAct", "U", StringUtils2.toLogString(th));
                }
                MiEditor editor = activity.currentEditor;
                if (editor != null && editor.wrapEnabled) {
                    // A wrapped editor follows the page width, so it is fitted again, queued on the
                    // editor as action 4 instead of running inline.
                    editor.post(new EditorTask2(activity, (byte) 4));
                    return;
                }
                return;
            case 4:
                TextEditorActivity.fitEditorWidth(activity.currentEditor, false);
                return;
            default:
                // Any action outside 0 to 4 shows the generic failure toast.
                ToastUtils.show(activity, R.string.failed, 0, false);
        }
    }
}
