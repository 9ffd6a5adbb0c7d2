/*
 * Wraps one of two deferred UI actions in a Runnable, with the constructor that built it deciding
 * which one runs and recording that choice in kind. Kind 0 passes a copy request to
 * BrowseActivity.handleCopyIntent; the request is a token set, a string and an Intent. Kind 1
 * builds a MessageDialog titled settings_updates that shows value and the editable text. It adds a
 * download button and its click listener only under the conditions checked below, then shows the
 * dialog. All fields are final, so run works only with the values given to the constructor.
 */
package libs;

import android.content.Intent;
import android.text.Editable;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ActivityTask2 implements Runnable {
    public final byte kind;
    public final BaseActivity activity;
    public final boolean foreground;
    public final Object target;
    public final HashSet token;
    public final String value;
    public ActivityTask2(final BaseActivity activity, final String value, final boolean b, final LinkedHashSet token, final Editable target) {
        // Kind 1 sends run to the default branch, which casts token back to LinkedHashSet and
        // target to Editable. This constructor's parameter types make both casts hold.
        this.kind=(byte)1;
        this.activity=activity;
        this.value=value;
        this.foreground=b;
        this.token=token;
        this.target=target;
    }
    @Override
    public final void run() {
        switch(this.kind) {
            case (byte)0:
                final BrowseActivity activity = (BrowseActivity)this.activity;
                final Intent intent = (Intent)this.target;
                final HashSet token = this.token;
                final boolean foreground = this.foreground;
                final String value = this.value;
                final ThreadGroup browseThreads = BrowseActivity.browseThreads;
                if(!foreground) {
                    activity.handleCopyIntent(token, value, intent);
                    return;
                }
                activity.handleCopyIntent(token, value, intent);
                return;
            default:
                final Set set = (LinkedHashSet)this.token;
                final BaseActivity activity2 = this.activity;
                final Editable editable = (Editable)this.target;
                final boolean checkingUpdates = PreferenceActivity.checkingUpdates;
                final MessageDialog messageDialog = new MessageDialog(activity2, LocaleHelper.getString(R.string.settings_updates), StringBuilders.join("\n", this.value), 0);
                // For example, with foreground false and a set of two entries, the OK button shows
                // with the download label. With foreground true, or with an empty set, the button
                // is hidden.
                if(this.foreground || set.size()<=0)
                    messageDialog.setOkVisible(false);
                else {
                    messageDialog.setOkTextRes(R.string.download);
                    messageDialog.setOkVisible(true);
                }
                messageDialog.addPlainText(R.string.data, editable);
                // The listener receives the set and is attached whenever foreground is false,
                // regardless of the set's size checked above.
                if(!this.foreground)
                    messageDialog.positiveListener=new ActionClickListener3(set, (byte)1);
                messageDialog.setOnDismissListener(new DismissListener((byte)2));
                messageDialog.show();
                return;
        }
    }
    public ActivityTask2(final BrowseActivity activity, final boolean b, final HashSet token, final String value, final Intent target) {
        // Kind 0 selects the first branch in run, which casts activity to BrowseActivity and
        // target to Intent; this constructor's parameter types match both casts.
        this.kind=(byte)0;
        this.activity=activity;
        this.foreground=b;
        this.token=token;
        this.value=value;
        this.target=target;
    }
}
