package libs;

import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

/**
 * Save button of the server account dialog: the fields become a FileEntry3 (name, password,
 * forceDir, workingDir, readOnly, showHidden, publicKey, the order loadAccounts reads), which
 * replaces the edited account or is added; the list is then stored and shown again. An HTTP
 * password is stored as AbstractHttpServer.encodeCredentials when it was typed.
 */
public final class SaveDialogListener implements View.OnClickListener {
    public final ConfigServerActivity activity;
    public final MiEditText nameEdit, passwordEdit, workingDirEdit, publicKeyEdit;
    public final CheckBox forceDirBox, readOnlyBox, showHiddenBox;
    public final boolean isEdit;
    public final String oldName;
    public final boolean oldForceDir;
    public final MessageDialog dialog;

    public SaveDialogListener(ConfigServerActivity activity, MiEditText nameEdit, MiEditText passwordEdit, CheckBox forceDirBox, MiEditText workingDirEdit, CheckBox readOnlyBox,
                              CheckBox showHiddenBox, MiEditText publicKeyEdit, boolean isEdit, String oldName, boolean oldForceDir, MessageDialog dialog) {
        this.activity = activity;
        this.nameEdit = nameEdit;
        this.passwordEdit = passwordEdit;
        this.forceDirBox = forceDirBox;
        this.workingDirEdit = workingDirEdit;
        this.readOnlyBox = readOnlyBox;
        this.showHiddenBox = showHiddenBox;
        this.publicKeyEdit = publicKeyEdit;
        this.isEdit = isEdit;
        this.oldName = oldName;
        this.oldForceDir = oldForceDir;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (BaseDialog.validateNotEmpty(activity, nameEdit, R.string.enter_name)
                || BaseDialog.validateNotEmpty(activity, workingDirEdit, R.string.working_dir)) {
            return;
        }
        String name = nameEdit.getText().toString().trim();
        String workingDir = StringUtils2.ensureLeadingSlash(workingDirEdit.getText().toString().trim());
        String publicKey = publicKeyEdit != null ? publicKeyEdit.getText().toString().trim() : "";
        String password = passwordEdit.getText().toString();
        // HTTP keeps the digest HA1 of a typed password; an untouched field still holds it.
        if (activity.serverType == 1 && password.length() > 0 && (ConfigServerActivity.editing || !isEdit)) {
            password = AbstractHttpServer.encodeCredentials(name, password);
        }
        FileEntry3 account = new FileEntry3(name, password, forceDirBox.isChecked(), workingDir,
                readOnlyBox.isChecked(), showHiddenBox.isChecked(), publicKey);
        int index = -1;
        if (isEdit) {
            index = activity.accountList.indexOf(new FileEntry3(oldName, "", oldForceDir, workingDir, false, false, ""));
        }
        // Another account of the same name may not be overwritten.
        int same = activity.accountList.indexOf(account);
        if (same >= 0 && same != index) {
            ToastUtils.show(activity, LocaleHelper.getString(R.string.username) + ": " + name, 0, false);
            return;
        }
        if (index >= 0) {
            activity.accountList.set(index, account);
        } else {
            activity.accountList.add(account);
        }
        activity.saveAccounts();
        activity.populateAccounts();
        dialog.dismiss();
    }
}
