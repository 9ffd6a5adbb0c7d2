package libs;

import com.fenbemex.activities.ConfigServerActivity;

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
}
