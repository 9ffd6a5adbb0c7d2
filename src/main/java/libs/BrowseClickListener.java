package libs;

import android.view.View;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.io.InputStream;

/**
 * The "browse" buttons of the server account dialog. Kind 0 picks a public key file and puts its
 * text into the key field; kind 1 picks a folder and puts its path into the working-dir field.
 * The same object opens the picker and takes its OK button.
 */
public final class BrowseClickListener implements View.OnClickListener {
    public final ConfigServerActivity activity;
    public final MiEditText edit;
    public final String initial;
    public final byte kind;
    public ChoiceDialog dialog;

    public BrowseClickListener(ConfigServerActivity activity, MiEditText edit, String initial, byte kind) {
        this.activity = activity;
        this.edit = edit;
        this.initial = initial;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (dialog != null && view == dialog.okButton) {
            onPicked();
            return;
        }
        String start = kind == 1 ? String.valueOf(edit.getText()) : ChoiceDialog.getLastPath();
        if (StringUtils2.isEmpty(start)) {
            start = StringUtils2.isEmpty(initial) || kind == 0 ? VolumeRegistry.getExternalPath() : initial;
        }
        dialog = new ChoiceDialog(activity, LocaleHelper.getString(kind == 0 ? R.string.public_key : R.string.working_dir), start, kind == 0, false, null);
        dialog.positiveListener = this;
        dialog.setPositiveButton(R.string.select);
        dialog.showDialog(false);
    }

    /** The folder shown (kind 1) or the checked file's text (kind 0) goes into the field. */
    public final void onPicked() {
        if (kind == 1) {
            edit.setText(dialog.getCurrentPath());
            dialog.dismiss();
            return;
        }
        if (dialog.selected.isEmpty()) {
            return;
        }
        FileEntry7 file = (FileEntry7) dialog.selected.iterator().next();
        InputStream in = null;
        try {
            in = file.openStream(0L);
            edit.setText(new String(IoUtils.readAllBytes(in), "UTF-8").trim());
            dialog.dismiss();
        } catch (Throwable th) {
            ToastUtils.show(activity, StringUtils2.describeError(th), 0, false);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
