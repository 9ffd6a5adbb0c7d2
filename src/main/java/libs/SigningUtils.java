package libs;

import android.app.Activity;

import com.fenbemex.beta.R;

import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Certificates of key stores and signed files shown to the user.
 */
public final class SigningUtils {

    /**
     * Shows each certificate of the chain in one dialog: for X.509 certificates the subject,
     * issuer, serial number, validity, signature algorithm and SHA-256 and SHA-1 fingerprints;
     * for other kinds their type and fingerprints. A null entry is skipped.
     */
    public static void showCertificateInfo(Activity activity, List certificates, String title) {
        StringBuilder text = new StringBuilder();
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        for (Object item : certificates) {
            if (!(item instanceof Certificate)) {
                continue;
            }
            Certificate certificate = (Certificate) item;
            if (text.length() > 0) {
                text.append("\n\n");
            }
            if (certificate instanceof X509Certificate) {
                X509Certificate x509 = (X509Certificate) certificate;
                appendLine(text, R.string.cert_subject, x509.getSubjectX500Principal().getName());
                appendLine(text, R.string.cert_issuer, x509.getIssuerX500Principal().getName());
                appendLine(text, R.string.cert_serial, x509.getSerialNumber().toString(16).toUpperCase());
                appendLine(text, R.string.cert_valid_from, dateFormat.format(x509.getNotBefore()));
                appendLine(text, R.string.cert_valid_until, dateFormat.format(x509.getNotAfter()));
                appendLine(text, R.string.algorithm, x509.getSigAlgName());
                appendLine(text, R.string.version, String.valueOf(x509.getVersion()));
            } else {
                appendLine(text, R.string.algorithm, certificate.getType());
            }
            try {
                byte[] encoded = certificate.getEncoded();
                appendLine(text, R.string.cert_fingerprint, "SHA-256 " + MapHelper.toHexString(MessageDigest.getInstance("SHA-256").digest(encoded)));
                appendLine(text, R.string.cert_fingerprint, "SHA-1 " + MapHelper.toHexString(MessageDigest.getInstance("SHA-1").digest(encoded)));
            } catch (Exception e) {
                AppLogger.errorTagged("SigningUtils", StringUtils2.stackTrace(e));
            }
        }
        activity.runOnUiThread(() -> new MessageDialog(activity, title, text.toString().trim(), 0).showDialog(false));
    }

    public static void appendLine(StringBuilder text, int labelId, String value) {
        text.append(LocaleHelper.getString(labelId)).append(": ").append(value).append('\n');
    }

    /**
     * Writes the key store to path, replacing the file. codec is the caller's store writer
     * context; the store's own type decides the format.
     */
    public static void storeKeyStore(DualModeCodec codec, String path, KeyStore keyStore, char[] password) throws Exception {
        OutputStream out = EncryptionChecker.get(path).openOutput(0L, path);
        try {
            keyStore.store(out, password);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** The aliases of a key store's entries (the map's keys) as combo rows, in the map's order. */
    public static ArrayList toKeyItems(HashMap entries) {
        ArrayList items = new ArrayList();
        int id = 0;
        for (Object alias : entries.keySet()) {
            items.add(new ListEntry(id++, String.valueOf(alias)));
        }
        return items;
    }

    /**
     * Copies the entry alias of the key store file into a new PKCS12 file beside it (alias.p12,
     * numbered when taken), protected by the key password. A wrong password or a failure shows a
     * toast and returns false.
     */
    public static boolean exportKeyEntry(Activity activity, FileEntry7 storeFile, String alias, char[] storePassword, char[] keyPassword, String storeType) {
        try {
            KeyStore store = ImageCrypto.openKeyStore(storeFile.openStream(0L), storePassword, storeType);
            Key key = store.getKey(alias, keyPassword);
            KeyStore out = KeyStore.getInstance("PKCS12");
            out.load(null, keyPassword);
            if (key != null) {
                out.setKeyEntry(alias, key, keyPassword, store.getCertificateChain(alias));
            } else if (store.getCertificate(alias) != null) {
                out.setCertificateEntry(alias, store.getCertificate(alias));
            } else {
                ToastUtils.show(activity, R.string.no_item, 0, false);
                return false;
            }
            String folder = storeFile.getParentPath();
            String path = StringUtils2.joinPath(folder, alias + ".p12");
            for (int i = 1; EncryptionChecker.get(path).exists(path); i++) {
                path = StringUtils2.joinPath(folder, alias + " (" + i + ").p12");
            }
            storeKeyStore(null, path, out, keyPassword);
            ToastUtils.show(activity, path, 0, false);
            return true;
        } catch (java.security.UnrecoverableKeyException e) {
            ToastUtils.show(activity, R.string.wrong_key, 0, false);
            return false;
        } catch (Exception e) {
            AppLogger.errorTagged("Singer", StringUtils2.stackTrace(e));
            ToastUtils.show(activity, R.string.failed, 0, false);
            return false;
        }
    }

    /** Writes a new empty key store of type (such as "PKCS12" or "BKS") to path under password. */
    public static void saveKeyStoreQuietly(DualModeCodec codec, String path, char[] password, String type) throws Exception {
        KeyStore store = KeyStore.getInstance(type);
        store.load(null, password);
        storeKeyStore(codec, path, store, password);
    }

    /**
     * Opens the key store file with password (type null: told by its name, else the platform's);
     * a wrong password or a bad file throws. Then done runs and listener gets (password, store).
     */
    public static void loadKeyStore(Activity activity, FileEntry7 storeFile, String password, String type, PairConsumer listener, Runnable done) throws Exception {
        String storeType = type != null ? type : ImageCrypto.resolveKeyStoreType(storeFile.getName(), null);
        KeyStore store = ImageCrypto.openKeyStore(storeFile.openStream(0L), password.toCharArray(), storeType != null ? storeType : KeyStore.getDefaultType());
        if (done != null) {
            done.run();
        }
        listener.accept(password, store);
    }

    /**
     * The key store viewer: the aliases of the store file (entries, when empty, is filled from the
     * file: alias to certificate) in an alias combo, with buttons that show the selected entry's
     * certificate, add a new key, delete the selected entry and export it to a PKCS12 file.
     */
    public static void showCertificateActions(Activity activity, FileEntry7 storeFile, char[] storePassword, char[] keyPassword, String type, java.util.LinkedHashMap entries) throws Exception {
        KeyStore store = ImageCrypto.openKeyStore(storeFile.openStream(0L), storePassword, type);
        if (entries.isEmpty()) {
            for (java.util.Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                entries.put(alias, store.getCertificate(alias));
            }
        }
        MessageDialog dialog = new MessageDialog(activity, storeFile.getName(), null, 0);
        dialog.addComboList(R.string.alias, 0, toKeyItems(entries), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.startRow();
        dialog.addButtonRes(R.string.view, new CertClickListener(entries, activity, (byte) 0));
        dialog.addButtonRes(R.string.add, new ItemActionClickListener(activity, entries, storeFile, storePassword, type, (byte) 0));
        dialog.addButtonRes(R.string.delete, new ItemActionClickListener(entries, activity, storeFile, storePassword, type));
        dialog.addButtonRes(R.string.export, new DialogClickHandler3(activity, keyPassword, storeFile.getName(), storeFile, storePassword, type, (byte) 2));
        dialog.show();
    }
}
