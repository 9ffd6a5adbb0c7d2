/*
 * Handles item clicks for ConfigServerActivity, with the byte action fixed at construction
 * choosing the response: action 0 reads the clicked entry from the adapter and opens the account
 * dialog, and any other value asks the activity to schedule a refresh.
 */
package libs;

import android.widget.AdapterView;

import com.fenbemex.activities.ConfigServerActivity;

/**
 * One class serves several lists. Action 0 passes the clicked entry's data to showAccountDialog;
 * every other action schedules saving the settings.
 */
public final class ConfigServerItemClickListener implements AdapterView.OnItemClickListener {
    public final ConfigServerActivity activity;
    public final byte action;

    public ConfigServerItemClickListener(ConfigServerActivity activity, final byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, android.view.View view, int position, long id) {
        switch (this.action) {
            case 0: {
                // The list's adapter must hold ListEntry items, otherwise this cast fails.
                final ListEntry info = (ListEntry) parent.getAdapter().getItem(position);
                this.activity.showAccountDialog(info.data);
                return;
            }
            // Actions 1, 2 and any other value all take the same refresh path.
            case 1:
                this.activity.scheduleRefresh();
                return;
            case 2:
                this.activity.scheduleRefresh();
                return;
            default:
                this.activity.scheduleRefresh();
                return;
        }
    }
}
