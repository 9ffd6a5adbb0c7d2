package libs;

import android.view.View;
import android.widget.TextView;

/**
 * Click on a dialog's expander row (BaseDialog.addExpander): shows or hides the dialog's
 * collapsible panel (view id 125) and turns the row's arrow to match.
 */
public final class ExpandListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        View panel = view.getRootView().findViewById(125);
        if (panel != null && view instanceof TextView) {
            OperationProgressDialog.updateToggle(panel, (TextView) view, panel.getVisibility() == 0);
        }
    }
}
