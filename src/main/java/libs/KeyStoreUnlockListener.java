/*
 * Click handler for a key store unlock dialog. It opens the key store with the stored store
 * password and takes out the private key for the chosen alias, using the key password that was
 * typed in. On success it saves both passwords, encrypted, to app storage, passes the details to
 * callback and dismisses the dialog. Any other outcome shows a failure toast.
 */
package libs;

import android.app.Activity;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.io.InputStream;
import java.security.PrivateKey;
import java.util.HashMap;

public final class KeyStoreUnlockListener implements android.view.View.OnClickListener {
    public final HashMap aliases;
    public final Activity activity;
    public final FileEntry7 keyStoreHolder;
    public final char[] password;
    public final java.lang.String label;
    public final VarargsPredicate callback;
    public final java.lang.String title;
    public final boolean option;
    public final boolean autoClose;
    public final boolean saveLast;
    public final MessageDialog dialogBuilder;

    public KeyStoreUnlockListener(HashMap aliases, Activity activity, FileEntry7 keyStoreHolder, char[] password, java.lang.String label, VarargsPredicate callback, java.lang.String title, boolean option, boolean autoClose, boolean saveLast, MessageDialog dialogBuilder) {
        this.aliases = aliases;
        this.activity = activity;
        this.keyStoreHolder = keyStoreHolder;
        this.password = password;
        this.label = label;
        this.callback = callback;
        this.title = title;
        this.option = option;
        this.autoClose = autoClose;
        this.saveLast = saveLast;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public final void onClick(android.view.View view) {
        MiCombo aliasCombo = (MiCombo) BaseDialog.findSiblingView(view, R.string.alias);
        // With no aliases loaded there is nothing to unlock, so it fails at once.
        if (this.aliases.size() == 0) {
            ToastUtils.show(this.activity, R.string.failed, 0, false);
        } else {
            java.lang.String selectedAlias = StringUtils.itemLabel((ListEntry) aliasCombo.getSelectedItem(), new StringBuilder(), "");
            MiEditText keyPasswordText = (MiEditText) BaseDialog.findSiblingView(view, R.string.enter_key_pass);
            java.lang.String keyPassword = keyPasswordText.getText().toString();
            char[] keyPasswordArray = keyPassword.toCharArray();

            try {
                InputStream stream = this.keyStoreHolder.openStream(0L);
                // A null stream leaves privateKey null, which ends in the failure toast below.
                PrivateKey privateKey = stream == null ? null : (PrivateKey) ImageCrypto.openKeyStore(stream, this.password, this.label).getKey(selectedAlias, keyPasswordArray);
                if (privateKey != null) {
                    java.lang.String ksPass = new java.lang.String(this.password);
                    // The 16-byte encryption key is taken from the start of the UTF-8 bytes of the
                    // hashed salt string.
                    byte encKey[] = AppUtils3.copyOfPrefix(16, StringUtils2.getBytesOrNull("" + StringUtils2.hashString(keyStoreHolder.salt), Charsets2.UTF8));
                    // Stored as four fields joined by "|": the encrypted store password, the
                    // encrypted key password, the salt and the selected alias index.
                    AppImpl.storage.put("KEYSTORE_DATA", AppUtils3.encryptText(ksPass, encKey) + "|" + AppUtils3.encryptText(keyPassword, encKey) + "|" + this.keyStoreHolder.salt + "|" + aliasCombo.getSelectedIndex());
                    // The callback receives the values in a fixed positional order, with literals
                    // false and true in the sixth and seventh slots. Its reader depends on that
                    // order.
                    this.callback.test(new java.lang.Object[]{this.title, this.label, ksPass, selectedAlias, keyPassword, false, true, this.option, this.autoClose, this.saveLast, this.keyStoreHolder, this.dialogBuilder});
                    this.dialogBuilder.dismiss();
                    return;
                }
            } catch (Exception e) {
                AppLogger.errorTagged("Singer", StringUtils2.stackTraceToString(e));
            }

            // Reached when the stream or key is null or an exception was logged.
            ToastUtils.show(this.activity, R.string.failed, 0, false);
        }
    }
}
