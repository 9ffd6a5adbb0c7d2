package libs;

import android.view.WindowInsets;

public final class InsetsWrapper extends WindowInsetsBase {
    public static final ViewInsets CONSUMED_INSETS;

    static {
        // One shared wrapper for the platform's consumed insets, built once with a null host.
        final ViewInsets consumed = ViewInsets.wrap(null, WindowInsets.CONSUMED);

        CONSUMED_INSETS = consumed;
    }

    public InsetsWrapper(final ViewInsets host, final WindowInsets insets) {
        super(host, insets);
    }
}
