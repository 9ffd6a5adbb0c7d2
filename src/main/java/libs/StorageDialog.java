package libs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

/**
 * The add/edit dialog of a network or cloud storage (drawer section 14): address, label, user name,
 * password and the storage's options text ("key=value" lines). A public storage (its links open
 * without a login) shows no user and password. OK hands the values to the callback as
 * (address, label, user, password, options); the dialog closes once the callback stored them.
 */
public final class StorageDialog extends BaseDialog {
    public final VarargsPredicate callback;
    public final MiEditText addressInput;
    public final MiEditText labelInput;
    public final MiEditText userInput;
    public final MiEditText passwordInput;
    public final MiEditText optionsInput;

    public StorageDialog(Context context, boolean editing, ErrorReporter2 uri, AlgorithmId algorithm, String label,
            String user, String password, String options, boolean isPublic, VarargsPredicate callback) {
        super(context, true, true);
        this.callback = callback;
        setContentView(ResourceIds.dialog_alert);
        String title = LocaleHelper.getString(editing ? R.string.edit : R.string.add_storage);
        setDefaultTitle(algorithm != null ? title + " (" + algorithm.label + ")" : title);
        findViewById(R.id.message).setVisibility(View.GONE);
        String address = uri != null ? uri.toString() : algorithm != null ? algorithm + "://" : "";
        addressInput = addInput(R.string.address, LocaleHelper.getString(R.string.address), true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, address, null, null, -1, -1, !editing, -1,
                null, true, false);
        labelInput = addInput(R.string.label, LocaleHelper.getString(R.string.label), true, InputType.TYPE_CLASS_TEXT,
                label, null, null, -1, -1, false, -1, null, true, false);
        if (isPublic) {
            userInput = null;
            passwordInput = null;
        } else {
            userInput = addInput(R.string.username, LocaleHelper.getString(R.string.username), true,
                    InputType.TYPE_CLASS_TEXT, user, null, null, -1, -1, false, -1, null, true, false);
            passwordInput = addInput(R.string.password, LocaleHelper.getString(R.string.password), true,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password, null, null, -1, -1,
                    false, -1, null, true, false);
        }
        optionsInput = addInput(R.string.options, LocaleHelper.getString(R.string.options), true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, options, null, null, -1, -1, false, -1,
                null, true, false);
        setPositiveButton(editing ? R.string.save : R.string.add);
        // OK does not close the dialog by itself: a refused address keeps it open.
        dismissOnOk = false;
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        };
    }

    private static String textOf(EditText input) {
        return input != null ? input.getText().toString().trim() : "";
    }

    public final void save() {
        String address = textOf(addressInput);
        // A bare scheme ("ftp://") names no server.
        int schemeEnd = address.indexOf("://");
        if (BaseDialog.validateNotEmpty(activity, addressInput, R.string.address)) {
            return;
        }
        if (schemeEnd >= 0 && schemeEnd + 3 >= address.length()) {
            addressInput.requestFocus();
            ToastUtils.show(activity, R.string.address, 0, false);
            return;
        }
        if (callback.test(address, textOf(labelInput), textOf(userInput), passwordInput != null
                ? passwordInput.getText().toString() : "", optionsInput.getText().toString())) {
            dismiss();
        } else {
            ToastUtils.show(activity, R.string.failed, 0, false);
        }
    }
}
