package libs;

import android.app.Activity;

import com.fenbemex.beta.R;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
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
        activity.runOnUiThread(() -> new MessageDialog(activity, title, text.toString().trim(), 0).show());
    }

    public static void appendLine(StringBuilder text, int labelId, String value) {
        text.append(LocaleHelper.getString(labelId)).append(": ").append(value).append('\n');
    }
}
