package libs;

import android.widget.EditText;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * The add menu's "keystore": asks a file name and a password (twice) and writes an empty keystore
 * under that name in folder, a BKS store for a .bks name and PKCS12 otherwise. Keys go into it
 * later from the keystore's own screen.
 */
public final class KeystoreHelper {
    private KeystoreHelper() {
    }

    public static void showKeystoreDialog(BrowseActivity activity, String folder, KeystoreDialogCallback callback) {
        MessageDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.keystore), null, 0);
        activity.trackDialog(dialog);
        String name = ErrorUtils.appendInt(R.string.new_file_name, ".p12", new StringBuilder());
        dialog.addInputTo(R.string.enter_name, 1, name, null, 0, name.length() - 4, true, true);
        EditText keyInput = dialog.addInput(R.string.enter_key, LocaleHelper.getString(R.string.enter_key), true, 129,
                null, null, null, -1, -1, false, -1, null, false, false);
        EditText againInput = dialog.addInput(R.string.reenter, LocaleHelper.getString(R.string.reenter), true, 129,
                null, null, null, -1, -1, false, -1, null, false, false);
        dialog.positiveListener = view -> {
            EditText nameInput = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
            if (BaseDialog.validateNotEmpty(activity, nameInput, R.string.enter_name)
                    || BaseDialog.validateNotEmpty(activity, keyInput, R.string.enter_key)) {
                return;
            }
            String password = keyInput.getText().toString();
            if (!password.equals(againInput.getText().toString())) {
                againInput.requestFocus();
                ToastUtils.show(R.string.key_not_matched);
                return;
            }
            dialog.dismiss();
            String path = StringUtils.join(folder, nameInput.getText().toString().trim());
            new WorkerThread(() -> {
                File file = new File(path);
                if (file.exists()) {
                    ToastUtils.show(R.string.file_exists);
                    return;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    KeyStore store = KeyStore.getInstance(path.toLowerCase(java.util.Locale.ROOT).endsWith(".bks") ? "BKS" : "PKCS12");
                    store.load(null, password.toCharArray());
                    store.store(out, password.toCharArray());
                } catch (Throwable e) {
                    Logger3.error("HUB", StringUtils.stackTrace(e));
                    file.delete();
                    ToastUtils.show(R.string.failed);
                    return;
                }
                activity.runOnUiThread(() -> callback.onCreated(path));
            }).start();
        };
        dialog.setPositiveButton(R.string.add);
        dialog.dismissOnOk = false;
        dialog.canceledOnTouch = false;
        dialog.show();
    }
}
