package libs;

import android.app.Activity;
import android.view.ViewGroup;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.beta.R;

import java.util.ArrayList;

/**
 * Takes a key store file as the server's own key (UiTask3 kind 1; nothing constructs that kind
 * yet), as the key dialog of ClickListener2 kind 1 does, but only once the store opens with the
 * given passwords.
 */
public final class CertificateViewer {
	private CertificateViewer() {
	}

	/**
	 * Opens the store with storePassword and its key with keyPassword (a wrong one throws), then
	 * keeps path, key password and store password as the activity's customKey. dialog, when given,
	 * is closed and onImported run afterwards.
	 */
	public static void importKeys(ConfigServerActivity activity, FileEntry7 file, String keyPassword,
			String storePassword, BaseDialog dialog, Runnable onImported) throws Exception {
		final String path = StringUtils2.ensureLeadingSlash(file.path);
		ArtExportTask.serverSslContext(new String[]{path, keyPassword, storePassword});
		activity.customKey = AppUtils3.encryptWithDefault(path + '\n' + keyPassword + '\n' + storePassword);
		if (dialog != null) {
			dialog.dismiss();
		}
		if (onImported != null) {
			onImported.run();
		}
	}
	/**
	 * The key store viewer's "new key" dialog: algorithm, size, signature digest, alias, years of
	 * validity, key password twice and the name fields (ids 111 to 117: CN, OU, O, L, ST, C,
	 * EMAIL). Its OK (DialogButtonListener kind 3) checks them and runs EncryptTask, which adds the
	 * key to storeFile and lists it in tag's alias combo.
	 */
	public static void showCreateKeyDialog(Activity activity, ArrayList aliases, FileEntry7 storeFile, char[] storePassword,
			String storeType, ViewTag tag) {
		MessageDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.add), null, 0);
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.addComboArray(R.string.algorithm, 0, new Object[]{"RSA", "DSA"}, width, false, null, false);
		dialog.addComboArray(R.string.size, 0, new Object[]{"2048", "1024", "3072", "4096"}, width, false, null, false);
		dialog.addComboArray(R.string.signature_algorithm, 0, new Object[]{"SHA256", "SHA1", "SHA384", "SHA512"}, width, false, null, false);
		dialog.addPlainInput(LocaleHelper.getString(R.string.alias), R.string.alias, null);
		dialog.addLimitedInput(R.string.meta_year, 3, width, "25");
		dialog.addSecretInput(R.string.enter_key);
		dialog.addSecretInput(R.string.reenter);
		String[] names = {"CN", "OU", "O", "L", "ST", "C", "EMAIL"};
		for (int i = 0; i < names.length; i++) {
			dialog.addPlainInput(names[i], 111 + i, null);
		}
		dialog.okListener = new DialogButtonListener(activity, aliases, storeFile, storePassword, storeType, tag, dialog, (byte) 3);
		dialog.dismissOnOk = false;
		dialog.showDialog(false);
	}
}
