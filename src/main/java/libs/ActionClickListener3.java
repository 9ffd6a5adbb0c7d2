/*
 * Dispatches a click to one of three actions picked by a type code fixed at construction, casting
 * the stored target to whatever that action expects.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;

import java.util.LinkedHashSet;

public final class ActionClickListener3
implements View.OnClickListener
{
    public final byte type;
    public final Object target;

    public ActionClickListener3(Object target, byte type)
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        byte type = this.type;
        Object target = this.target;
        // Code 0 shows the grid's empty placeholder only when it has no items and disables the
        // clicked view, code 1 starts an APK check over the set, and any other code forwards the
        // click to an ActionHandler target.
        switch (type) {
            case 0:
                {
                    BrowseGridView xt = (BrowseGridView) target;
                    ThreadGroup group = BrowseActivity.browseThreads;
                    xt.setEmptyVisible(xt.getCount() == 0);
                    view.setEnabled(false);
                    return;
                }
            case 1:
                PreferenceActivity.startApkCheck((LinkedHashSet) target);
                return;
            default:
                ((ActionHandler) target).onClick(view);
                return;
        }
    }
}
