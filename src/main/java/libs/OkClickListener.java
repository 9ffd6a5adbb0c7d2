package libs;

import android.view.View;

/**
 * The OK button of the storage-access dialog: it hands the click to the listener that goes on
 * with the grant.
 */
public final class OkClickListener implements View.OnClickListener {
    public final VarargsPredicate listener;
    public final byte kind;

    public OkClickListener(VarargsPredicate listener, byte kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.test();
        }
    }
}
