/*
 * Routes clicks for an ActionBarController by mode: mode 0 clears the find box and hides the clear
 * button, any other mode forwards the view's id and the view to onClickAction with false.
 */
package libs;

import android.view.View;

public final class ClickActionListener implements View.OnClickListener {
    public final byte mode;
    public final ActionBarController target;

    public ClickActionListener(ActionBarController panel, byte mode) {
        this.mode = mode;
        this.target = panel;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                if (this.target.findBox != null) {
                    this.target.findBox.setText("");
                }
                // 8 is View.GONE; the button is hidden even when findBox is null.
                this.target.clearButton.setVisibility(8);
                return;
            default:
                this.target.onClickAction(view.getId(), view, false);
                return;
        }
    }
}
