/*
 * Thin subclass of WindowInsetsWrapper that passes its host and platform insets to the parent, and
 * also holds one shared wrapper around WindowInsets.CONSUMED.
 */
package libs;

import android.view.WindowInsets;

public final class InsetsWrapper extends WindowInsetsWrapper {
    public static final WindowInsetsCompat CONSUMED_INSETS;

    static {
        final WindowInsetsCompat consumed = WindowInsetsCompat.wrap(null, WindowInsets.CONSUMED);

        CONSUMED_INSETS = consumed;
    }

    public InsetsWrapper(final WindowInsetsCompat host, final WindowInsets insets) {
        super(host, insets);
    }
}
