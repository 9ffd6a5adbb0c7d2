package libs;

import android.content.Intent;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.RunActivity;
import com.fenbemex.beta.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Background jobs of the server config screen. Kind 0 shows the certificates of the saved key
 * store (custom_key: path, key password, store password); kind 3 pins a home-screen shortcut that
 * toggles this server through RunActivity's ACTION_SERVER.
 */
public final class ServerActionTask implements Runnable {
    public final ConfigServerActivity activity;
    public final byte kind;

    public ServerActionTask(ConfigServerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            Intent intent = new Intent(activity, RunActivity.class);
            intent.setAction("com.fenbemex.ACTION_SERVER");
            intent.putExtra("type", ConfigServerActivity.getServerTypeName(activity.serverType));
            intent.putExtra("path", "");
            ShortcutHelper.addShortcutCopyDups(activity, intent, String.valueOf(activity.getTitle()), null);
            return;
        }
        String[] key = ConfigServerActivity.parseSavedState(activity.customKey);
        if (key == null || StringUtils2.isEmpty(key[0])) {
            ToastUtils.show(activity, R.string.no_item, 0, false);
            return;
        }
        InputStream in = null;
        try {
            String lower = key[0].toLowerCase();
            KeyStore store = KeyStore.getInstance(lower.endsWith(".p12") || lower.endsWith(".pfx") ? "PKCS12" : KeyStore.getDefaultType());
            in = new FileInputStream(key[0]);
            store.load(in, key[2].toCharArray());
            ArrayList chain = new ArrayList();
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (store.getCertificateChain(alias) != null) {
                    chain.addAll(Arrays.asList(store.getCertificateChain(alias)));
                } else if (store.getCertificate(alias) != null) {
                    chain.add(store.getCertificate(alias));
                }
            }
            SigningUtils.showCertificateInfo(activity, chain, LocaleHelper.getString(R.string.certificate));
        } catch (Throwable th) {
            AppLogger.errorTagged("ServersConfig", StringUtils2.stackTrace(th));
            ToastUtils.show(activity, R.string.wrong_key, 0, false);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
