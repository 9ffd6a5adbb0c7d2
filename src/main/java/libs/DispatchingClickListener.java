/*
 * Handles a click with one of two actions chosen by kind, casting target and extra to whatever
 * that action needs. Kind 0 removes a named server account from a ConfigServerActivity's list and
 * posts a refresh to the UI thread. Any other kind forwards the click to a wrapped listener, then
 * closes the owning activity's popup when reloadOnClick is set.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.ConfigServerActivity;

public final class DispatchingClickListener implements View.OnClickListener {
    public final byte kind;
    public final boolean reloadOnClick;
    public final java.lang.Object target;
    public final java.lang.Object extra;

    public DispatchingClickListener(java.lang.Object target, java.lang.Object extra, boolean reloadOnClick, byte kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.reloadOnClick = reloadOnClick;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ConfigServerActivity configServerActivity = (ConfigServerActivity) target;
                java.lang.String name = (java.lang.String) extra;
                boolean active = ConfigServerActivity.editing;
                // The account is removed by equality against a freshly built entry carrying this
                // name and the reloadOnClick flag, so FileEntry3's comparison decides which stored
                // entry goes.
                configServerActivity.accountList.remove(new FileEntry3(name, "", reloadOnClick, VolumeRegistry.getExternalPath(), false, false, ""));
                configServerActivity.runOnUiThread(new ConfigServerRunnable(configServerActivity, (byte) 1));
                return;
            default:
                BrowseDrawerController browseDrawerController = (BrowseDrawerController) target;
                View.OnClickListener onClickListener = (View.OnClickListener) extra;
                BaseActivity baseActivity = browseDrawerController.activity;
                // The wrapped listener runs first, while the popup may still be showing.
                onClickListener.onClick(view);
                // The popup may be null or already hidden; both cases leave it alone.
                if (!reloadOnClick || baseActivity.popup == null || !baseActivity.popup.isShowing()) {
                    return;
                }
                baseActivity.popup.dismiss();
                return;
        }
    }
}
