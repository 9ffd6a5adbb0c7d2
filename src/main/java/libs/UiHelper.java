/*
 * Static wrappers that force-kill a process and turn off the default focus highlight on a view
 * group or ParentView.
 */
package libs;

import android.view.ViewGroup;

public abstract class UiHelper {

    public static void destroy(Process process) {
        process.destroyForcibly();
    }

    public static void disableFocusHighlight(ViewGroup viewGroup) {
        viewGroup.setDefaultFocusHighlightEnabled(false);
    }

    public static void disableFocusHighlight(ParentView parentView) {
        parentView.setDefaultFocusHighlightEnabled(false);
    }
}
