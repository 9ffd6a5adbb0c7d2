package libs;

import android.view.View;

import com.fenbemex.beta.R;

import java.util.HashSet;

/**
 * The share dialog's confirm button: shares the set as the chosen kind. "Save in temp" copies the
 * files to the temporary folder; the other choice shares a public link when the cloud offers
 * one, else (for a remote location) a link of the remote kind.
 */
public final class ShareListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final HashSet set;
    public final CheckGroup group;
    public final AlgorithmId algorithm;
    public final boolean remote;
    public final byte kind;

    public ShareListener(BrowseDrawerController controller, HashSet set, CheckGroup group, AlgorithmId algorithm,
            boolean remote, byte kind) {
        this.controller = controller;
        this.set = set;
        this.group = group;
        this.algorithm = algorithm;
        this.remote = remote;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        int option = 0;
        if (group.getCheckedRadioButtonId() == R.string.save_in_temp) {
            option = R.string.save_in_temp;
        } else if (algorithm != null && algorithm.isPublic) {
            option = R.string.public_link;
        } else if (remote) {
            option = 1;
        }
        controller.saveOrCopy(set, option >= 1000 ? StringUtils.hash(ResourceStrings.getRaw(option)) : option, true,
                null, false, false, true);
    }
}
