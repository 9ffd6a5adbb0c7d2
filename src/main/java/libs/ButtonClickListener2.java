/*
 * Click handler that reports a fixed choice, passing the callback a one-element array holding
 * FALSE for flag 0 and TRUE for any other flag.
 */
package libs;

import android.view.View;

public final class ButtonClickListener2 implements View.OnClickListener {
    public final Consumer2 callback;
    public final byte flag;

    public ButtonClickListener2(Consumer2 consumer, byte flag) {
        this.flag = flag;
        this.callback = consumer;
    }

    @Override
    public final void onClick(View v) {
        // Both branches disable the view before calling back; only the Boolean passed differs.
        switch (this.flag) {
            case 0:
                v.setEnabled(false);
                this.callback.accept(new java.lang.Object[]{Boolean.FALSE});
                break;
            default:
                v.setEnabled(false);
                this.callback.accept(new java.lang.Object[]{Boolean.TRUE});
                break;
        }
    }
}
