package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;

/**
 * The key store viewer's "new key": makes a key pair of the chosen algorithm and size with a
 * self-signed certificate (signature algorithm, years of validity, the distinguished name from the
 * name fields in CN, OU, O, L, ST, C, EMAIL order), adds it to the store file under alias with the
 * key password and writes the store back. The viewer's alias list (tag.extras, shown in the alias
 * combo beside tag.view) then lists the new alias and the dialog closes.
 */
public final class EncryptTask implements ResultListener {
	public final String algorithm;
	public final int keySize;
	public final String alias;
	public final String signatureAlgorithm;
	public final int years;
	public final ArrayList<String> names;
	public final FileEntry7 storeFile;
	public final char[] storePassword;
	public final char[] keyPassword;
	public final String storeType;
	public final Activity activity;
	public final ViewTag tag;
	public final MessageDialog dialog;

	public EncryptTask(String algorithm, int keySize, String alias, String signatureAlgorithm, int years, ArrayList<String> names,
			FileEntry7 storeFile, char[] storePassword, char[] keyPassword, String storeType, Activity activity, ViewTag tag,
			MessageDialog dialog) {
		this.algorithm = algorithm;
		this.keySize = keySize;
		this.alias = alias;
		this.signatureAlgorithm = signatureAlgorithm;
		this.years = years;
		this.names = names;
		this.storeFile = storeFile;
		this.storePassword = storePassword;
		this.keyPassword = keyPassword;
		this.storeType = storeType;
		this.activity = activity;
		this.tag = tag;
		this.dialog = dialog;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		try {
			final KeyCertPair pair = ImageCrypto.createSelfSignedCert(algorithm, keySize, signatureAlgorithm, years,
					ImageCrypto.buildDistinguishedName(names.toArray(new String[0])));
			KeyStore store = ImageCrypto.openKeyStore(storeFile.openStream(0L), storePassword, storeType);
			store.setKeyEntry(alias, pair.privateKey, keyPassword, new Certificate[]{pair.certificate});
			SigningUtils.storeKeyStore(null, storeFile.path, store, storePassword);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tag.extras.put(alias, pair.certificate);
					MiCombo combo = (MiCombo) BaseDialog.findSiblingView(tag.view, R.string.alias);
					if (combo != null) {
						combo.setItemList(SigningUtils.toKeyItems(tag.extras), null);
						combo.setSelection(new ArrayList<>(tag.extras.keySet()).indexOf(alias));
					}
					dialog.dismiss();
					ToastUtils.show(R.string.done);
				}
			});
		} catch (Throwable e) {
			AppLogger.errorTagged("Singer", StringUtils2.stackTrace(e));
			ToastUtils.show(R.string.failed);
		}
	}
}
