package libs;

import android.view.View;

/**
 * Takes a long click so that it does nothing else (no context menu, no second click).
 */
public final class LongClickConsumer implements View.OnLongClickListener {
    public final byte kind;

    public LongClickConsumer(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
