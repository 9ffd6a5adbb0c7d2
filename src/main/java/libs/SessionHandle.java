package libs;

import com.android.apksig.ApkVerifier;
import com.android.apksig.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;

/**
 * Reads the signer certificates of an APK given as a random-access source, from whichever
 * signature scheme it carries (the v2/v3 signing block included), through apksig.
 */
public final class SessionHandle {
    public final DataSource source;

    public SessionHandle(DataSource source) {
        this.source = source;
    }

    /** The DER encodings of the signer certificates, one after another. */
    public byte[] read() throws Exception {
        ApkVerifier.Result result = new ApkVerifier.Builder(source).build().verify();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (X509Certificate certificate : result.getSignerCertificates()) {
            out.write(certificate.getEncoded());
        }
        return out.toByteArray();
    }
}
