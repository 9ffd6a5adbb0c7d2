package libs;

import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.util.HashSet;

/**
 * The open button of the dialog for a remote file: opens it the chosen way (a copy saved in the
 * temporary folder, or a direct link). With "remember" checked the choice is used from now on
 * without asking (the setting named key; the radio group keeps the choice itself).
 */
public final class RemoteOpenListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final String key;
    public final HashSet set;
    public final CheckGroup group;
    public final FileEntry7 entry;
    public final boolean choose;

    public RemoteOpenListener(BrowseDrawerController controller, String key, HashSet set, CheckGroup group,
            FileEntry7 entry, boolean choose) {
        this.controller = controller;
        this.key = key;
        this.set = set;
        this.group = group;
        this.entry = entry;
        this.choose = choose;
    }

    @Override
    public void onClick(View view) {
        CheckBox remember = (CheckBox) view.getRootView().findViewById(R.string.remember);
        if (remember != null && remember.isChecked()) {
            AppImpl.storage.putString(key, "1");
        }
        int option = group.getCheckedRadioButtonId();
        // The choice goes on as the hash of its resource name, as the remembered radio value does.
        controller.saveOrCopy(set, option >= 1000 ? StringUtils.hash(ResourceStrings.getRaw(option)) : option, false,
                entry, choose, true, false);
    }
}
