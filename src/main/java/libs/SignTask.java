package libs;

import com.android.apksig.ApkSigner;
import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sign job (action 13 of BrowseDrawerController.executeTask): signs each local APK, JAR or ZIP
 * of the job with the key SigningOptionsListener picked, with apksig, into the job's folder as
 * "name_signed.ext" (a free name). The key is read from the app's assets (see SigningKeys); a
 * missing key ends the job with a "key missing" toast and log. A non-APK gets the V1 (JAR)
 * signature only. The job leaves the queue when done and the grid refreshes.
 */
public final class SignTask implements Runnable {
    public final TaskExecutor executor;
    public final Properties properties;
    public final ArchiveJob job;
    public final String path;
    public final AbstractFileSystem fileSystem;
    public final byte kind;
    /** Set by SigningOptionsListener before the task runs. */
    public volatile String keyName;
    public volatile boolean v1, v2, v3;

    public SignTask(TaskExecutor executor, Properties properties, ArchiveJob job, String path,
            AbstractFileSystem fileSystem, byte kind) {
        this.executor = executor;
        this.properties = properties;
        this.job = job;
        this.path = path;
        this.fileSystem = fileSystem;
        this.kind = kind;
    }

    @Override
    public void run() {
        int signed = 0;
        int failed = 0;
        try {
            PrivateKey key;
            X509Certificate cert;
            String base = "keys/" + keyName.toLowerCase(Locale.ROOT);
            try (InputStream keyIn = AppContext.appContext.getAssets().open(base + ".pk8");
                    InputStream certIn = AppContext.appContext.getAssets().open(base + ".x509.pem")) {
                key = JarSigner.readPrivateKey(keyIn);
                cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certIn);
            } catch (java.io.IOException e) {
                Logger3.error("SIGN", "Key missing > " + base + ": " + StringUtils.getMessage(e));
                ToastUtils.show(ResourceStrings.format(R.string.key_missing, ResourceStrings.locale, keyName));
                return;
            } catch (java.security.GeneralSecurityException e) {
                Logger3.error("SIGN", "Bad key > " + base + ": " + StringUtils.getMessage(e));
                ToastUtils.show(R.string.failed);
                return;
            }
            ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("CERT", key,
                    Collections.singletonList(cert)).build();
            for (Object item : ArchiveJob.getItems(job)) {
                FileEntry7 entry = (FileEntry7) item;
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                String target = null;
                try {
                    String ext = entry.getExtension() != null ? entry.getExtension() : "";
                    boolean apk = "apk".equalsIgnoreCase(ext);
                    String name = entry.getName();
                    String stem = ext.length() > 0 ? name.substring(0, name.length() - ext.length() - 1) : name;
                    target = fileSystem.getUniquePath(false, StringUtils2.joinPath(path, stem + "_signed"
                            + (ext.length() > 0 ? "." + ext : "")), "", new AtomicInteger(1), false, true);
                    ApkSigner.Builder builder = new ApkSigner.Builder(Collections.singletonList(signer))
                            .setInputApk(new File(entry.getPath()))
                            .setOutputApk(new File(target))
                            .setV1SigningEnabled(v1 || !apk)
                            .setV2SigningEnabled(apk && v2)
                            .setV3SigningEnabled(apk && v3);
                    if (!apk) {
                        // A plain JAR/ZIP has no manifest to read the minimum SDK from.
                        builder.setMinSdkVersion(1);
                    }
                    builder.build().sign();
                    signed++;
                } catch (Throwable e) {
                    Logger3.error("SIGN", entry.getPath() + " > " + StringUtils.getMessage(e));
                    if (target != null) {
                        // A file that fails to sign leaves no output.
                        new File(target).delete();
                    }
                    failed++;
                }
            }
        } finally {
            AppImpl.cacheManager.removeTask(job);
            final int done = signed;
            final int errors = failed;
            executor.grid.post(new Runnable() {
                @Override
                public void run() {
                    if (errors > 0 || done > 0) {
                        ToastUtils.show(errors > 0 ? R.string.failed
                                : (Object) ResourceStrings.format(R.string.signed_x_files, ResourceStrings.locale, done));
                    }
                    ((BrowseDrawerController) executor.owner).refreshGrid(executor.grid, true);
                }
            });
        }
    }
}
