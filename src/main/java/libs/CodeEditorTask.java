/*
 * A Runnable that performs one of several fixed actions on a CodeEditorActivity, chosen by the
 * mode byte set at construction. Modes 0 to 5 cover pager layout, toasts, editor refresh, settings
 * save and save-button state; any other mode finishes the activity with an error.
 */
package libs;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.beta.R;

public final class CodeEditorTask implements Runnable {

    public final byte mode;
    public final CodeEditorActivity target;

    public CodeEditorTask(CodeEditorActivity target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                try {
                    CodeEditorPagerAdapter pagerAdapter = target.getPagerAdapter();
                    // Two pages share the width only when multi-pane mode, landscape orientation
                    // and more than one view all hold together; any other case uses 1.
                    int preferredPageWidth = pagerAdapter.activity.multiPane && pagerAdapter.activity.landscape
                            && pagerAdapter.views.size() > 1 ? 2 : 1;
                    // notifyDataSetChanged runs only when the divisor actually changes, so
                    // repeated runs with the same layout do not rebuild the pager.
                    if (preferredPageWidth != pagerAdapter.pageWidthDivisor) {
                        pagerAdapter.pageWidthDivisor = preferredPageWidth;
                        pagerAdapter.notifyDataSetChanged();
                    }
                } catch (Throwable th) {
                    AppLogger.errorFormat("CodeEditorAct", "U", StringUtils2.toStackTrace(th));
                }
                break;
            case 1:
                ToastUtils.show(target, R.string.failed, 0, false);
                break;
            case 2:
                // When no editor is open, this mode does nothing.
                if (target.currentEditor != null) {
                    target.currentEditor.refreshLayout();
                    break;
                }
                break;
            case 3:
                // The current editor is saved with null as the second argument.
                target.saveSettings(target.currentEditor, null);
                break;
            case 4:
                target.saveButton.setEnabled(true);
                // 255 is the top of Drawable.setAlpha's 0–255 range, which restores the icon to
                // full opacity along with enabling the button.
                target.saveButton.getDrawable().setAlpha(255);
                break;
            case 5:
                // Pending toasts are cancelled first, so the "not exists" message is shown at once
                // instead of waiting in a queue.
                ToastUtils.cancelAll();
                ToastUtils.show(target, R.string.not_exists, 0, false);
                break;
            default:
                target.finishWithError();
                break;
        }
    }

}
