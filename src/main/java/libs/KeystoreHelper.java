package libs;

import android.view.ViewGroup;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

import java.security.KeyStore;
import java.util.LinkedHashMap;

/**
 * The add menu's "keystore": asks the store type, a file name and a password (twice); its OK
 * (DialogClickHandler2 kind 10) writes an empty store of that type in folder (name.p12 or
 * name.bks) and opens it in the key store viewer, where keys are added. Edit on a key store file
 * asks its password and opens the same viewer.
 */
public final class KeystoreHelper {
    private KeystoreHelper() {
    }

    public static void showKeystoreDialog(BrowseActivity activity, String folder, KeystoreDialogCallback callback) {
        MessageDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.keystore), null, 0);
        activity.trackDialog(dialog);
        dialog.addComboArray(R.string.key_type, 0, new Object[]{"PKCS12", "BKS"}, ViewGroup.LayoutParams.MATCH_PARENT, false, null, false);
        String name = LocaleHelper.getString(R.string.new_file_name);
        dialog.addInputTo(R.string.enter_name, 1, name, null, 0, name.length(), true, true);
        dialog.addInput(R.string.enter_key, LocaleHelper.getString(R.string.enter_key), true, 129,
                null, null, null, -1, -1, false, -1, null, false, false);
        dialog.addInput(R.string.reenter, LocaleHelper.getString(R.string.reenter), true, 129,
                null, null, null, -1, -1, false, -1, null, false, false);
        dialog.positiveListener = new DialogClickHandler2(activity, folder, callback, dialog, (byte) 10);
        dialog.setPositiveButton(R.string.add);
        dialog.dismissOnOk = false;
        dialog.canceledOnTouch = false;
        dialog.show();
    }

    /**
     * Edit on a key store file: asks its store password; the OK (DialogClickHandler2 kind 9) opens
     * the store and shows it in the key store viewer, or keeps the dialog on a wrong password.
     */
    public static void showPasswordDialog(BrowseActivity activity, FileEntry7 storeFile) {
        MessageDialog dialog = new MessageDialog(activity, storeFile.getName(), null, 0);
        activity.trackDialog(dialog);
        dialog.addInput(R.string.enter_pass, LocaleHelper.getString(R.string.enter_pass), true, 129,
                null, null, null, -1, -1, true, -1, null, false, false);
        PairConsumer opened = (password, store) -> {
            if (store == null) {
                return;
            }
            try {
                SigningUtils.showCertificateActions(activity, storeFile, ((String) password).toCharArray(), null,
                        ((KeyStore) store).getType(), new LinkedHashMap());
            } catch (Exception e) {
                AppLogger.errorTagged("Singer", StringUtils2.stackTrace(e));
                ToastUtils.show(activity, R.string.failed, 0, false);
            }
        };
        dialog.positiveListener = new DialogClickHandler2(opened, dialog, activity, storeFile, (byte) 9);
        dialog.dismissOnOk = false;
        dialog.show();
    }
}
