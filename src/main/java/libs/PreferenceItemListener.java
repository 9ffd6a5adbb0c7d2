package libs;

import android.view.View;

import com.fenbemex.activities.PreferenceActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Rows of the settings screen's list dialogs, by kind: 0 makes the picked language (data[1], its
 * code) the app's language, 1 opens the page of an installed add-on (data[1], its package) and 2
 * that of an add-on offered for install (data[0]).
 */
public final class PreferenceItemListener extends AbstractBase {
    public final PreferenceActivity activity;
    public final List items;
    public final byte kind;

    public PreferenceItemListener(PreferenceActivity activity, List items, byte kind) {
        this.activity = activity;
        this.items = items;
        this.kind = kind;
    }

    public PreferenceItemListener(PreferenceActivity activity, ListEntry[] items, byte kind) {
        this(activity, Arrays.asList(items), kind);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        ListEntry entry = (ListEntry) items.get(position);
        switch (kind) {
            case 0:
                PreferenceActivity.saveDefaultLocale((String) entry.getDataAt(1));
                activity.finishWithFlag();
                return;
            case 1:
                PreferenceActivity.openAddonPage(activity, (String) entry.getDataAt(1));
                return;
            default:
                PreferenceActivity.openAddonPage(activity, (String) entry.getDataAt(0));
        }
    }
}
