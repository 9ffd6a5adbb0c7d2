package libs;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Small Android helpers for the text editor: intent extras, the Ctrl key and error wrapping.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static boolean hasExtra(Intent intent, String name) {
        return intent != null && intent.hasExtra(name);
    }

    public static boolean isCtrlPressed(KeyEvent event) {
        return event != null && (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0;
    }

    /** The throwable itself when unchecked, else wrapped so it can be thrown on. */
    public static RuntimeException wrapException(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }
}
