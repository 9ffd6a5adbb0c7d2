/*
 * Turns a ResultListener callback into one call to IntentHelper.openEntry. The eleven values
 * captured at construction are passed into that call, and showError picks which of two argument
 * sets is used.
 */
package libs;

import android.app.Activity;

import java.util.Set;

public final class ActivityActionHandler implements ResultListener
{
    public final boolean showError;
    public final Activity activity;
    public final boolean mergeFlag;
    public final boolean closeOnFinish;
    public final boolean keepOpen;
    public final FileEntry7 resultHolder;
    public final Set items;
    public final boolean retryEnabled;
    public final int requestCode;
    public final boolean skipEmpty;
    public final boolean notifyOnly;

    /**
     * The arguments do not follow the field order: flag1 is showError, flag2 is mergeFlag, flag3
     * is keepOpen, flag4 is closeOnFinish, flag5 is skipEmpty, flag6 is notifyOnly, and the last
     * boolean is retryEnabled.
     */
    public ActivityActionHandler(boolean flag1, Activity activity1, boolean flag2, Set set, FileEntry7 resultHolder, boolean flag3, boolean flag4, boolean flag5, boolean flag6, int i1, boolean receiver)
    {
        showError = flag1;
        activity = activity1;
        mergeFlag = flag2;
        items = set;
        this.resultHolder = resultHolder;
        keepOpen = flag3;
        closeOnFinish = flag4;
        skipEmpty = flag5;
        notifyOnly = flag6;
        requestCode = i1;
        retryEnabled = receiver;
    }

    @Override
    public final void onResult(ByteProgressListener listener)
    {
        // With showError set, openEntry gets true in its sixth slot, false in the retry slot, and
        // the incoming listener. Otherwise it gets false, retryEnabled and a null listener, so
        // retryEnabled only matters when showError is false.
        if (showError)
        {
            IntentHelper.openEntry(activity, mergeFlag, items, resultHolder, keepOpen, true, false, closeOnFinish, skipEmpty, notifyOnly, listener, requestCode);
            return;
        }
        IntentHelper.openEntry(activity, mergeFlag, items, resultHolder, keepOpen, false, retryEnabled, closeOnFinish, skipEmpty, notifyOnly, null, requestCode);
    }
}
