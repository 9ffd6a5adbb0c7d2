/*
 * Wraps a context so that requests for the "window" system service return the base WindowManager
 * wrapped with the factory; every other service passes through unchanged.
 */
package libs;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

public final class WindowContextWrapper extends ContextWrapper {
    public final WindowFactory factory;

    public WindowContextWrapper(WindowFactory plugin, Context context) {
        super(context);
        this.factory = plugin;
    }

    @Override
    public final Object getSystemService(String str) {
        if (!"window".equals(str)) {
            return super.getSystemService(str);
        }
        // A new wrapper is built on each request; nothing is cached.
        return new WindowManagerWrapper(this.factory, (WindowManager) getBaseContext().getSystemService(str));
    }
}
